/*
 * Wraps one remote transfer object as a download client. Each download is keyed by fileName + "&&"
 * + localFilePath, and the map holds one FileTransferBroadCastRecevice per key, which passes
 * progress broadcasts to its attached listeners. downloadFile creates and registers that receiver
 * before asking the remote side to download, so a repeat request for the same key only adds a
 * listener. removeDownloadProgress, stopDownload, stopAllDownload and removeMission drop entries,
 * and the receiver itself calls removeMission when a download leaves the in-progress states.
 * Connection-state changes for the object's id go to the INetState set through registFileState.
 */
package com.evvato.filetransfer.mutil;

import android.content.Context;
import android.os.RemoteException;

import com.meltevan.newlog.Wlog;
import com.evvato.filetransfer.aidl.FileTransferMessage;
import com.evvato.filetransfer.aidl.ITransferObjAidl;
import com.evvato.filetransfer.consts.FileStateBroadcastReceiver;
import com.evvato.filetransfer.consts.IDownloadProgress;
import com.evvato.filetransfer.consts.IFileService;
import com.evvato.netlogic.mutil.INetState;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileService implements IFileService {
	/**
	 * Example key: "a.bin" and "/sdcard/a.bin" give "a.bin&&/sdcard/a.bin". downloadFile,
	 * stopAllDownload and removeMission synchronize on this map.
	 */
	private Map<String, FileTransferBroadCastRecevice> downloadMap;
	private Context context;
	private ITransferObjAidl iTransferObjAidl;
	private ThisFileStateBroadcastReceiver fileStateBroadcastReceiver;

	protected FileService(Context context, ITransferObjAidl iTransferObjAidl) {
		this.context = context;
		this.iTransferObjAidl = iTransferObjAidl;
		this.downloadMap = new HashMap<String, FileTransferBroadCastRecevice>();
		try {
			this.fileStateBroadcastReceiver = new ThisFileStateBroadcastReceiver();
			// The receiver field is assigned before getId runs, so if getId throws,
			// registFileState can still set a listener, but nothing is registered to call it.
			fileStateBroadcastReceiver.regist(context,
					this.iTransferObjAidl.getId());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void registFileState(INetState netstate) {
		// State changes that arrive before this call go to the default listener, which ignores
		// them.
		this.fileStateBroadcastReceiver.netstate = netstate;
	}

	private class ThisFileStateBroadcastReceiver extends FileStateBroadcastReceiver {
		/**
		 * A no-op default, so onStateChange has a listener to call even before registFileState.
		 */
		INetState netstate = new INetState() {

			@Override
			public void netStateChange(int state, int reCount, int waitTime) {
			}
		};

		@Override
		public void onStateChange(int state, int reCount, int waitTime) {
			netstate.netStateChange(state, reCount, waitTime);
		}
	}

	@Override
	public boolean downloadFile(String fileName, String localFilePath,
			IDownloadProgress progress) {
		try {
			synchronized (this.downloadMap) {
				// Only the first request for a key builds a receiver and starts the remote
				// download; later requests attach their listener to the running one.
				if (this.downloadMap.get(fileName + "&&" + localFilePath) == null) {
					FileTransferBroadCastRecevice transferBroadCastRecevice = new FileTransferBroadCastRecevice(
							this, getID());
					transferBroadCastRecevice.attach(progress);
					// The entry is stored and the receiver registered before the remote call, so
					// broadcasts sent as soon as the download starts already have a listener.
					this.downloadMap.put(fileName + "&&" + localFilePath,
							transferBroadCastRecevice);
					transferBroadCastRecevice.regist(context, fileName,
							localFilePath);
					iTransferObjAidl.downloadFile(fileName, localFilePath);
				} else {
					this.downloadMap.get(fileName + "&&" + localFilePath)
							.attach(progress);
				}
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
			// The download did not start: its receiver and entry go, so it can be asked for again.
			FileTransferBroadCastRecevice failed = this.downloadMap.remove(fileName + "&&" + localFilePath);
			if (failed != null) {
				failed.clear();
			}
			return false;
		}catch (NullPointerException e1){
			e1.printStackTrace();
		}
		// True unless the remote call threw a RemoteException.
		return true;
	}

	/**
	 * getId is called twice, once for the log and once for the result; a RemoteException yields
	 * "", which then becomes part of the receiver's action string.
	 */
	private String getID() {
		try {
			Wlog.i("aidl", "aidl ID:" + iTransferObjAidl.getId());
			return iTransferObjAidl.getId();
		} catch (RemoteException e) {
			return "";
		}
	}
	
	/**
	 * Returns false when there is no transfer object or the remote call fails; otherwise it
	 * returns the remote answer.
	 */
	public boolean connectIsSuccess() {
		boolean b=true;
		if(null!=iTransferObjAidl){
			try {
				b=iTransferObjAidl.connectIsSuccess();
			} catch (RemoteException e) {
				b =false;
			}
			return b;
		}else {
			return false;
		}
	}

	@Override
	public void removeDownloadProgress(String fileName, String localFilePath,
			IDownloadProgress progress) {
		if(iTransferObjAidl==null){
			return;
		}
		try {
			Wlog.i("aidl", "aidl移除 " + fileName + localFilePath);
			// An unknown key gives null, and the NullPointerException that follows is swallowed,
			// so the call does nothing.
			FileTransferBroadCastRecevice transferBroadCastRecevice = this.downloadMap
					.get(fileName + "&&" + localFilePath);
			transferBroadCastRecevice.remove(progress);
			// The remote transfer is paused and the receiver torn down only when its last listener
			// leaves; while others remain, the download keeps running.
			if (transferBroadCastRecevice.isEmpty()) {
				transferBroadCastRecevice.clear();
				iTransferObjAidl.pauseTransferFile(fileName, localFilePath);
				this.downloadMap.remove(fileName + "&&" + localFilePath);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NullPointerException e1){
			
		}
	}

	@Override
	public void stopDownload(String fileName, String localFilePath) {
		if(iTransferObjAidl==null){
			return;
		}
		try {
			
			try {
				// The pause is sent even with no local entry. A RemoteException here jumps past
				// the map removal, while a NullPointerException does not.
				iTransferObjAidl.pauseTransferFile(fileName, localFilePath);
			}catch (NullPointerException e1) {}
			FileTransferBroadCastRecevice transferBroadCastRecevice = this.downloadMap
					.remove(fileName + "&&" + localFilePath);
			if (transferBroadCastRecevice != null) {
				transferBroadCastRecevice.clear();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void stopAllDownload() {
		if (iTransferObjAidl == null) {
			return;
		}
		try {
			synchronized (this.downloadMap) {
				for (Map.Entry<String, FileTransferBroadCastRecevice> item : this.downloadMap
						.entrySet()) {
					// Splitting recovers the fileName and localFilePath joined in downloadFile.
					String[] key = item.getKey().split("&&");
					try {
						iTransferObjAidl.pauseTransferFile(key[0], key[1]);
						FileTransferBroadCastRecevice transferBroadCastRecevice = item
								.getValue();
						if (transferBroadCastRecevice != null) {
							transferBroadCastRecevice.clear();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}catch (NullPointerException e) {}
				}
			}
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
			// After a ConcurrentModificationException the whole pass restarts from the first
			// entry.
			stopAllDownload();
		}
		// The map is emptied directly, without going through removeMission.
		this.downloadMap.clear();
	}

	@Override
	public void updateFileTime(String fileName) {
		if(iTransferObjAidl==null){
			return;
		}
		try {
			this.iTransferObjAidl.updateFileTime(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setNetLimited(boolean isLimited, int limited) {
		try {
			// A remote failure and a null transfer object are both ignored without output.
			this.iTransferObjAidl.setNetLimited(isLimited, limited);
		}catch (RemoteException e) {
		}catch (NullPointerException e) {
		}
	}

	@Override
	public void removeMission(String fileName, String localFilePath) {
		// Called from a receiver's handler thread when its download ends; unRegist stops that
		// receiver's looper and clears its listeners.
		synchronized (this.downloadMap) {
			FileTransferBroadCastRecevice transferBroadCastRecevice = this.downloadMap
					.remove(fileName + "&&" + localFilePath);
			if (transferBroadCastRecevice != null) {
				transferBroadCastRecevice.unRegist();
			}
		}
	}

	public void close() {
		try {
			// Only the state receiver is unregistered here; the per-download receivers in
			// downloadMap are left as they are.
			this.fileStateBroadcastReceiver.unRegist();
			this.iTransferObjAidl.closed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<FileTransferMessage> getFileTransferMessages() {
		try {
			return iTransferObjAidl.getTransferManagerList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, including a null transfer object, yields an empty list.
		return new ArrayList<FileTransferMessage>();
	}

}
