/*
 * Shares FileTransfer connections among bound clients, keyed by host and port, and counts how many
 * clients hold each one. newInstance either reuses the connection registered for an address or
 * builds a new ITransferObjAidlImpl. init then records it in three maps: address key to connID,
 * connID to BinderMessage, and connID to ReferenceNum. A client's closed() lowers the count, and
 * release() by the last holder removes all three entries and closes the transfer. Each
 * FileTransfer reports back to this service, which rebroadcasts state and progress and keeps file
 * times in DBManeger.
 */
package com.evvato.filetransferservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.meltevan.preference.NiisPlayerFilePath;
import com.evvato.filetransfer.aidl.FileTransferMessage;
import com.evvato.filetransfer.aidl.ITransferObjAidl;
import com.evvato.filetransfer.aidl.ITransferServiceAidl;
import com.evvato.filetransfer.notify.ICleanDiskNotify;
import com.evvato.filetransfer.notify.IFileProgressNotify;
import com.evvato.filetransfer.notify.IFileTransferStateNotify;
import com.evvato.filetransfer.transfer.FileTransfer;
import com.evvato.filetransfer.utils.TimeUtils;
import com.evvato.net.bean.ConnMsg;
import com.evvato.net.constant.ConnStateConstant;
import com.evvato.netservice.IpPortUtil;
import com.evvato.netservice.ReferenceNum;
import com.evvato.transfer.db.DBManeger;
import com.evvato.transfer.db.DiskManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MutilFileTransferService extends Service implements IFileTransferStateNotify, IFileProgressNotify, ICleanDiskNotify {
	/**
	 * Wrapped as synchronized maps because AIDL calls arrive on binder pool threads; init puts a
	 * connID into all three maps and release() takes it out of all three.
	 */
	private Map<String, BinderMessage> connID2IBinder = Collections
			.synchronizedMap(new LinkedHashMap<String, BinderMessage>());
	private Map<String, String> ipPort2connID = Collections
			.synchronizedMap(new LinkedHashMap<String, String>());
	private Map<String, ReferenceNum> id2ReferenceNum = Collections
			.synchronizedMap(new LinkedHashMap<String, ReferenceNum>());

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new stub, but the stub holds no state of its own, so all clients share
		// the service-level maps.
		return new TransferServiceAidlImpl();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		Log.d("", "onCreate fileService");
		super.onCreate();
		NiisPlayerFilePath.init(this);
	}

	@Override
	public void transferConnStateChange(String id, int state,
			Object breakPointAfter) {
		int reCount = 0;
		int waitTime = 0;
		// a failed reconnect carries the reconnect info as a ConnMsg
		if (state == ConnStateConstant.RECONN_EXCEPTION
				&& breakPointAfter instanceof ConnMsg) {
			ConnMsg msg = (ConnMsg) breakPointAfter;
			reCount = msg.getReCount();
			waitTime = msg.getWaitTime();
		}

		Intent intent = new Intent("FILETRANSFER_STATE_ACTION"
				+ "." + id);
		intent.putExtra("state", state);
		intent.putExtra("reCount", reCount);
		intent.putExtra("waitTime", waitTime);
		sendBroadcast(intent, "com.permission.MyBroadcast");
		Log.i("状态", "    " + state);
	}

	@Override
	public void onDestroy() {
		Log.d("", "onDestroy  fileService");
		super.onDestroy();
	}

	private class TransferServiceAidlImpl extends ITransferServiceAidl.Stub {

		@Override
		public ITransferObjAidlImpl newInstance(String ip, int port,
                                                boolean newConnect) throws RemoteException {
			// A null or empty ip, or a port of 0 or less, returns null instead of a connection.
			if (ip == null || ip.isEmpty() || port <= 0)
				return null;
			// Without newConnect, an existing connection to the same address is reused; with it, a
			// separate FileTransfer is always made and init points the address key at the new
			// connID.
			if (!newConnect) {
				return MutilFileTransferService.this.getBinder(ip, port, newConnect);
			}
			ITransferObjAidlImpl instance = new ITransferObjAidlImpl();
			instance.connect(ip, port);
			MutilFileTransferService.this.init(instance.getId(), instance, ip, port, newConnect);
			return instance;
		}

	}

	class ITransferObjAidlImpl extends ITransferObjAidl.Stub {
		/**
		 * Null until connect() and again after release(); most methods below check it first.
		 */
		private FileTransfer transfer = null;

		private void connect(String ip, int port) {
			// The service is passed as the state, progress and disk callback, so this one service
			// rebroadcasts every connection's events.
			transfer = new FileTransfer(ip, port, MutilFileTransferService.this,
                    MutilFileTransferService.this, MutilFileTransferService.this);
		}

		@Override
		public void downloadFile(String fileName, String localFilePath)
				throws RemoteException {// 下载
			if (transfer != null)
				transfer.downloadFile(fileName, localFilePath);
		}

		@Override
		public void uploadFile(String localFilePath) throws RemoteException {// 上传
			if (transfer != null)
				transfer.uploadFile(localFilePath);
		}

		@Override
		public int pauseTransferFile(String fileName, String localPath)
				throws RemoteException {// 暂停
			if (transfer != null)
				return transfer.pauseFileTransfer(fileName, localPath);
			// Returns 0 here when there is no transfer, whereas FileTransferService returns -1.
			return 0;
		}

		@Override
		public List<FileTransferMessage> getTransferManagerList()
				throws RemoteException {// 获取上传下载列表
			if (transfer != null)
				return transfer.getFileSnapList();
			return null;
		}

		@Override
		public void updateFileTime(String localPath) throws RemoteException {// 更新文件时间戳
			if (transfer != null)
				transfer.updateFileTime(localPath);
		}

		@Override
		public void setNetLimited(boolean limited, int netValue)
				throws RemoteException {
			if (transfer != null)
				transfer.setNetLimited(limited, netValue);
		}

		@Override
		public void closed() throws RemoteException {
			// Looks up the holder count by this connection's id; if the id is not registered,
			// nothing is released.
			ReferenceNum referenceNum = MutilFileTransferService.this.
					id2ReferenceNum.get(transfer.getId());
			if (referenceNum != null) {
				// Example: if two clients received this instance, add() ran twice; the first
				// closed() only calls reduce(), and release() runs once getResult() reports 1 or
				// less.
				if (referenceNum.getResult() <= 1) {
					release();
				} else {
					referenceNum.reduce();
					MutilFileTransferService.this.id2ReferenceNum.put(transfer.getId(),
							referenceNum);
				}
			}

		}

		/**
		 * Takes the id out of every map before closing, so a later newInstance for the same
		 * address finds no entry and opens a new connection.
		 */
		private void release() {
			if (transfer != null) {
				try {
					MutilFileTransferService.this.id2ReferenceNum.remove(transfer.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				BinderMessage binderMessage = MutilFileTransferService.this.
						connID2IBinder.remove(transfer.getId());
				// The address key is rebuilt from the stored ip and port, because only
				// BinderMessage still records which address this connID came from.
				if(binderMessage!=null){
					try {
						MutilFileTransferService.this.ipPort2connID.
							remove(IpPortUtil.
									makeKey(binderMessage.getIp(),binderMessage.getPort()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				transfer.close();
				transfer = null;
			}
		}

		@Override
		public String getId() throws RemoteException {
			if (transfer != null)
				return transfer.getId();
			return null;
		}

		@Override
		public boolean connectIsSuccess() throws RemoteException {
			if (transfer != null)
				return transfer.connectIsSuccess();
			return false;
		}

	}

	/**
	 * Registers a connection and counts one holder: the first call for a connID creates its
	 * ReferenceNum, and later calls raise it.
	 */
	private void init(String connID, ITransferObjAidlImpl binder, String ip,
                      int port, boolean newConnect) {
		ipPort2connID.put(IpPortUtil.makeKey(ip, port), connID);
		connID2IBinder.put(connID, new BinderMessage(binder, ip, port, newConnect));
		ReferenceNum referenceNum = MutilFileTransferService.this.id2ReferenceNum.get(connID);
		if (referenceNum != null) {
			referenceNum.add();
			MutilFileTransferService.this.id2ReferenceNum.put(connID, referenceNum);
		} else {
			referenceNum = new ReferenceNum();
			referenceNum.add();
			MutilFileTransferService.this.id2ReferenceNum.put(connID, referenceNum);
		}
	}

	private ITransferObjAidlImpl getBinder(String ip, int port,
			boolean newConnect) {
		String key = IpPortUtil.makeKey(ip, port);
		// An unknown address gives a null connID, so the second lookup finds nothing and a new
		// connection is made below.
		String connID = ipPort2connID.get(key);
		BinderMessage bindMsg = connID2IBinder.get(connID);
		// Reuse hands the same binder object to another client and adds one holder, so that client
		// must also call closed() before the transfer is released.
		if (bindMsg != null) {
			ReferenceNum referenceNum = this.id2ReferenceNum.get(connID);
			referenceNum.add();
			this.id2ReferenceNum.put(connID, referenceNum);
			return bindMsg.getInstance();
		}
		ITransferObjAidlImpl instance = new ITransferObjAidlImpl();
		instance.connect(ip, port);
		// getId() is declared to throw RemoteException; if it does, the instance is returned
		// without being registered or counted.
		try {
			MutilFileTransferService.this.init(instance.getId(), instance, ip, port, newConnect);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return instance;
	}

	@Override
	public void fileProgress(String connID, int state, String fileName,
			String localFilePath, long completeLength, long fileLength,
			boolean isMD5, boolean isDl) {
		Intent intent = FileTransferIntent.toFileIntent(connID, state, fileName,
				localFilePath, completeLength, fileLength, isMD5, isDl);
		// Unlike state changes, progress broadcasts are sent without a receiver permission.
		sendBroadcast(intent);
	}

	@Override
	public boolean cleanDisk(String path) {
		DBManeger manager = DBManeger.getDBManeger();
		manager.init(this);
		return DiskManager.cleanDisk(path, manager);
	}

	@Override
	public void add2DB(String filePath) {
		DBManeger manager = DBManeger.getDBManeger();
		manager.init(this);
		// A path that is already found only gets a new time instead of a second insert.
		if (manager.find(filePath).size() > 0) {
			manager.update(filePath, TimeUtils.getTime());
			Log.i("db", "数据库已有同名文件,直接更新时间" + filePath);
			return;
		}
		manager.insert(filePath, TimeUtils.getTime());
		Log.i("db", "入库 " + filePath + "  " + System.currentTimeMillis() + "  "
				+ TimeUtils.getTime());

	}

	@Override
	public void updateFileTime(String filePath) {
		DBManeger manager = DBManeger.getDBManeger();
		manager.init(this);
		manager.update(filePath, TimeUtils.getTime());
	}

}
