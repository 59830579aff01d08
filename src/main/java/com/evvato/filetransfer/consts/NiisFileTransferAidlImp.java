/*
 * Client-side singleton for a remote file-transfer service in another package, reached through the
 * IService binder. bindService or _bindService must run first, because they store the context that
 * rebinding and receiver registration use; most methods do nothing or return early while the
 * binder is null. Each download is keyed by file name, "&&" and local path. downloadMap holds one
 * broadcast receiver per key that passes progress to its attached listeners, and suspendManager
 * tracks the same keys for redownload. A state receiver for the service's connection id restarts
 * every mapped download when the connection becomes usable again after the service died.
 */
package com.evvato.filetransfer.consts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.meltevan.newlog.Wlog;
import com.evvato.IntentUtils;
import com.evvato.filetransfer.aidl.FileTransferMessage;
import com.evvato.filetransfer.aidl.IService;
import com.evvato.filetransfer.mutil.FileTransferBroadCastRecevice;
import com.evvato.net.constant.ConnStateConstant;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NiisFileTransferAidlImp implements IFileService {

	/** Binder Action */
	public static final String ACTION_NIISFILETRANSFER = "com.evvato.NiisFileTransferService";

	/**
	 * Created by the first getInstance call and set back to null by unBindService, so the next
	 * getInstance builds a fresh object.
	 */
	private static NiisFileTransferAidlImp instance;
	
	/** 可用状态1：可用，0：不可用，-1：未初始化 */
	private int able = -1;

	private NiisFileTransferAidlImp() {

	}

	public static NiisFileTransferAidlImp getInstance() {

		if (instance == null) {
			instance = new NiisFileTransferAidlImp();
		}

		return instance;
	}

	private IService mIService;

	/**
	 * Set when the binder disconnects and cleared by the first usable state broadcast after that;
	 * only then are the mapped downloads restarted.
	 */
	private boolean crash = false;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			crash = true;
			mIService = null;
			// A null context means unBindService has already run, so no rebind is attempted.
			if(context!=null){
				_bindService(context);
				
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mIService = IService.Stub.asInterface(service);
			// The state receiver listens under the id the new binder reports; getID falls back to
			// an empty id if that call fails.
			fileStateBroadcastReceiver.regist(context, getID());
		}
	};
	
	/**
	 * Caches the result in able: a connection or reconnection counts as usable, and any other
	 * state marks the service unusable.
	 */
	private boolean checkUse(int state) {
		
		if (state == ConnStateConstant.CONN_SUCCESS
                || state == ConnStateConstant.RECONN_SUCCESS) {

			able = 1;
			return true;
		}

		able = 0;
		return false;
	}
	
	private Context context;
	
	/**
	 * Binds with the implicit package-and-action intent. _bindService instead prefers the explicit
	 * intent from IntentUtils.getExplicitIntent and turns any exception into false.
	 */
	public boolean bindService(Context context) {

		Intent intent = new Intent();
		intent.setPackage(PKGNAME);
		intent.setAction(ACTION_NIISFILETRANSFER);
		this.context = context;
		return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * 绑定文件传输上传下载服务
	 * @方法：_bindService(Context context)
	 * @功能：
	 * @返回值：boolean true: 成功 false:失败
	 */
	public boolean _bindService(Context context) {
		try {
			Intent intent = new Intent();
			intent.setPackage(PKGNAME);
			intent.setAction(ACTION_NIISFILETRANSFER);
			this.context = context;
			Intent explicitIntent = IntentUtils.getExplicitIntent(context, intent);
			if (explicitIntent != null) {
				return context.bindService(explicitIntent, connection,
						Context.BIND_AUTO_CREATE);
			}
			return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 下载状态广播监听器, 服务崩溃后网络恢复时重新发起所有下载
	private FileStateBroadcastReceiver fileStateBroadcastReceiver = new FileStateBroadcastReceiver() {
		
		@Override
		public void onStateChange(int state, int reCount, int waitTime) {
			
			// checkUse runs first, so able is updated on every broadcast, even when no crash is
			// pending.
			if (checkUse(state)&&crash) {
				
				crash = false;
				synchronized (downloadMap) {
					for (Map.Entry<String, FileTransferBroadCastRecevice> entry : downloadMap.entrySet()) {
						String key = entry.getKey();
						// The key splits at the first "&&": "a.txt&&/sdcard/a.txt" gives the file
						// name "a.txt" and the path "/sdcard/a.txt".
						String fileName = key.substring(0,key.indexOf("&&"));
						String filePath = key.substring(key.indexOf("&&")+2, key.length());
						try {
							// The service came back under a new connection id; the file's listeners
							// hear its progress there.
							context.registerReceiver(entry.getValue(), new IntentFilter(
									FileTransferBroadCastRecevice.FILEACTION + getID() + "." + fileName + "." + filePath),
									"com.permission.MyBroadcast", null);
							mIService.downloadFile(fileName, filePath);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
		}
		
	};

	@Override
	public boolean downloadFile(String fileName, String localFilePath,
			IDownloadProgress progress) {

		try {
			
			// While unbound, the call only starts binding and returns false; the caller has to ask
			// again once connected.
			if (mIService == null) {
				_bindService(context);
				return false;
			}
			synchronized (downloadMap) {
				// A first request for a key creates and registers a receiver, records the key as
				// running and starts the remote download. A repeat request only attaches another
				// listener and makes no new remote call.
				if(downloadMap.get(fileName+"&&"+localFilePath) == null){
					FileTransferBroadCastRecevice fileTransferBroadCastRecevice = new FileTransferBroadCastRecevice(this, this.getID());
					fileTransferBroadCastRecevice.attach(progress);
					downloadMap.put(fileName + "&&" + localFilePath, fileTransferBroadCastRecevice);
					suspendManager.addDownload(fileName+"&&"+localFilePath);
					// The receiver is registered before the remote call, so broadcasts sent as
					// soon as the download starts are not lost.
					fileTransferBroadCastRecevice.regist(context, fileName, localFilePath);
					mIService.downloadFile(fileName, localFilePath);
				}else {
					downloadMap.get(fileName+"&&"+localFilePath).attach(progress);
				}
			}

		} catch (RemoteException e) {
			e.printStackTrace();
			// The download did not start: its receiver and key go, so it can be asked for again.
			FileTransferBroadCastRecevice failed = downloadMap.remove(fileName + "&&" + localFilePath);
			suspendManager.removeDownload(fileName + "&&" + localFilePath);
			if (failed != null) {
				failed.clear();
			}
			return false;
		}catch (NullPointerException e) {
			
		}
		return true;
	}

	/**
	 * Keys are file name, "&&" and local path. The methods that insert into the map or iterate
	 * over it synchronize on the map itself.
	 */
	private Map<String,FileTransferBroadCastRecevice> downloadMap = new HashMap<String, FileTransferBroadCastRecevice>();
	
	@Override
	public void removeDownloadProgress(String fileName, String localFilePath,IDownloadProgress progress) {
		
		if(mIService == null) {
			return;
		}
		try {
			Wlog.i("aidl", "移除监听 "+fileName+localFilePath);
			FileTransferBroadCastRecevice fileTransferBroadCastRecevice = downloadMap.get(fileName + "&&" + localFilePath);
			// If there is no entry for the key, get returns null and the caught
			// NullPointerException turns the call into a no-op. Once the last listener is removed,
			// the remote transfer is paused and the key is dropped from both the map and
			// suspendManager.
			fileTransferBroadCastRecevice.remove(progress);
			if(fileTransferBroadCastRecevice.isEmpty()){
				fileTransferBroadCastRecevice.clear();
				mIService.pauseTransferFile(fileName, localFilePath);
				downloadMap.remove(fileName + "&&" + localFilePath);
				suspendManager.removeDownload(fileName + "&&" + localFilePath);
			}
			
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
		}
		
	}

	@Override
	public void stopDownload(String fileName, String localFilePath) {
		
		if(mIService == null) {
			return;
		}
		try {
			try {
				// The remote pause is sent first. A RemoteException from it skips the local
				// cleanup of the map entry, the suspended key and the receiver.
				mIService.pauseTransferFile(fileName, localFilePath);
			} catch (NullPointerException e) {}
			FileTransferBroadCastRecevice fileTransferBroadCastRecevice = downloadMap.remove(fileName + "&&"
					+ localFilePath);
			suspendManager.removeDownload(fileName + "&&" + localFilePath);
			if (fileTransferBroadCastRecevice != null) {
				fileTransferBroadCastRecevice.clear();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文件传输（上传或下载） 网络连接
	 * @方法：connectIsSuccess()
	 * @功能：
	 * @返回值：boolean
	 */
	public boolean connectIsSuccess() {
		
		
		// able caches the answer. At -1 the service is asked once, 1 or 0 is stored, and a
		// recursive call returns it: for example, able -1 and a true reply set able to 1, and the
		// second pass returns true. A failed call returns false and leaves able at -1, so the
		// service is asked again next time.
		if(able == 0) {
			return false;
		} else if(able == 1) {
			
			return true;
		}
		
		try {
			if(mIService.connectIsSuccess()){
				
				able = 1;
			} else {
				
				able = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return connectIsSuccess();
	}
	
	/**
	 * 断网后挂起的任务, 等待重连后重新下载
	 */
	private SuspendManager<String> suspendManager = new SuspendManager<String>() {
		
		@Override
		public void reDownload(List<String> downloadList) {
			
			// Each key is split on "&&" into file name and path; a RemoteException for one key is
			// ignored and the loop continues.
			for(String key : downloadList){
				
				String[] ks = key.split("&&");
				try {
					mIService.downloadFile(ks[0], ks[1]);
				} catch (RemoteException e) {
				}
			}
		}
	};
	
	/**
	 * Pauses every remote transfer but keeps downloadMap and its listeners, then moves the running
	 * keys to the suspended list for redownload. While the service is gone there is nothing to
	 * pause; the downloads restart when it comes back.
	 */
	public void suspendDownload() {
		
		Wlog.i("aidl", "挂起任务 ");
		if (mIService == null) {
			return;
		}
		synchronized (downloadMap) {
			for(String key : downloadMap.keySet()){
				String[] ks = key.split("&&");
				try {
					mIService.pauseTransferFile(ks[0], ks[1]);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		suspendManager.suspend();
	}
	
	/**关闭所有下载连接*/
	public void stopAllDownload() {
		
		if (mIService == null) {
			return;
		}
		try {
			synchronized (downloadMap) {
				// Each key is removed from the suspend lists, its remote transfer is paused and
				// its receiver is cleared; the map itself is emptied after the loop.
				for(Map.Entry<String, FileTransferBroadCastRecevice> entry : downloadMap.entrySet()){
					String key = entry.getKey();
					String[] ks = key.split("&&");
					suspendManager.removeDownload(key);
					
					try {
						mIService.pauseTransferFile(ks[0], ks[1]);
						FileTransferBroadCastRecevice fileTransferBroadCastRecevice = entry.getValue();
						if(fileTransferBroadCastRecevice!=null){
							fileTransferBroadCastRecevice.clear();
							
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {}
				}
				
			}
		} catch (ConcurrentModificationException e) {
			// The whole pass restarts from the first entry.
			e.printStackTrace();
			stopAllDownload();
		}
		
		downloadMap.clear();
	}

	@Override
	public void updateFileTime(String fileName) {
		
		if(mIService == null) {
			return;
		}
		try {
			mIService.updateFileTime(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setNetLimited(boolean isLimited, int kb) {
		try {
			// While unbound, the NullPointerException is swallowed and the limit is not applied.
			mIService.setNetLimited(isLimited,kb);
		} catch (RemoteException e) {
		}catch (NullPointerException e) {
		}
	}

	/**
	 * The service reports an upload's progress and end under no file name and the file's path, so
	 * the listener's receiver is registered for those. It stays out of downloadMap: the download
	 * controls do not apply to it.
	 */
	public boolean uploadFile(String filePath,
			IDownloadProgress progress) {
		try {
			// Returns false only while unbound; a RemoteException is logged and the method still
			// returns true.
			if (mIService == null) {
				_bindService(context);
				return false;
			}
			FileTransferBroadCastRecevice fileTransferBroadCastRecevice = new FileTransferBroadCastRecevice(this, this.getID());
			fileTransferBroadCastRecevice.attach(progress);
			fileTransferBroadCastRecevice.regist(context, null, filePath);
			mIService.uploadFile(filePath);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void removeMission(String fileName, String localFilePath) {
		// Unlike stopDownload, this sends no pause to the service; it only forgets the key and
		// unregisters the receiver.
		synchronized (downloadMap) {
			FileTransferBroadCastRecevice fileTransferBroadCastRecevice = downloadMap.remove(fileName + "&&"
					+ localFilePath);
			suspendManager.removeDownload(fileName+"&&"+localFilePath);
			if (fileTransferBroadCastRecevice != null) {
				fileTransferBroadCastRecevice.unRegist();
			}
		}
	}

	@Override
	public List<FileTransferMessage> getFileTransferMessages() {
		// An empty list is returned while unbound or when the remote call fails.
		if (mIService == null) {
			return new ArrayList<FileTransferMessage>();
		}
		try {
			return mIService.getTransferManagerList();
		} catch (RemoteException e) {
			e.printStackTrace();
			return new ArrayList<FileTransferMessage>();
		}
	}
	
	private String getID() {
		
		try {
			// Any failure, including an unbound service, is logged and yields the empty id.
			return mIService.getConnectId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**解除服务*/
	public void unBindService() {
		
		// Downloads are stopped while the binder is still set, since stopAllDownload returns early
		// without it. Clearing context afterwards keeps onServiceDisconnected from rebinding.
		stopAllDownload();
		if(fileStateBroadcastReceiver != null ){
			fileStateBroadcastReceiver.unRegist();
		}
		if(connection != null && context != null){
				
			context.unbindService(connection);
		}
		context = null;
		instance = null;
	}
}
