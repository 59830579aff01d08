/*
 * Runs one FileTransfer connection to the host and port stored in MeltevanProviderPreference and
 * exposes it to bound clients through the IService binder. Each start command re-reads those
 * preferences and reopens the connection only when the address changed. The transfer calls back
 * into this service for connection state, progress and disk bookkeeping: state and progress are
 * rebroadcast as Intents that only holders of com.permission.MyBroadcast receive, while file times
 * go to DBManeger. onDestroy closes and nulls fileTransfer, and every binder method checks for
 * that null before use.
 */
package com.evvato.filetransferservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.meltevan.preference.NiisPlayerFilePath;
import com.meltevan.preference.MeltevanProviderPreference;
import com.evvato.filetransfer.aidl.FileTransferMessage;
import com.evvato.filetransfer.aidl.IService;
import com.evvato.filetransfer.notify.ICleanDiskNotify;
import com.evvato.filetransfer.notify.IFileProgressNotify;
import com.evvato.filetransfer.notify.IFileTransferStateNotify;
import com.evvato.filetransfer.transfer.FileTransfer;
import com.evvato.filetransfer.utils.TimeUtils;
import com.evvato.net.bean.ConnMsg;
import com.evvato.net.constant.ConnStateConstant;
import com.evvato.transfer.db.DiskManager;

import java.util.List;

public class FileTransferService extends Service implements
		IFileTransferStateNotify, IFileProgressNotify, ICleanDiskNotify {
	/**
	 * Created with the service and opened later by conn(); only onDestroy sets it to null, which
	 * the null checks below guard against.
	 */
	private FileTransfer fileTransfer = new FileTransfer();
	private IBinder binder = new MyBinder();
	/**
	 * Address of the last opened connection; empty and zero until the first open, so the first
	 * start always counts as a change.
	 */
	private String currentIp = "";
	private int currentPort = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on every startService call, so a client can change ftp_ip or ftp_port and start the
		// service again to move the connection.
		openFileTransfer();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		Log.d("", "onCreate fileService");
		super.onCreate();
		NiisPlayerFilePath.init(this);
	}

	private void openFileTransfer() {
		String ip = MeltevanProviderPreference.getMeltevanPreference(this,
				"ftp_ip");
		if (ip == null) {
			return;
		}
		// Falls back to 2121 when ftp_port is missing or not a number, because parseInt then
		// throws and the empty catch keeps the default.
		int port = 2121;
		try {
			port = Integer.parseInt(MeltevanProviderPreference
					.getMeltevanPreference(this, "ftp_port"));
		} catch (Exception e) {

		}
		if (!ip.equals(currentIp) || port != currentPort) {
			if (fileTransfer != null)
				fileTransfer.close();
			Log.d("", "ip或端口改变了" + ip + "  " + port);
			conn(ip, port);
			currentIp = ip;
			currentPort = port;
		} else {
			Log.d("", "ip或端口没有改变" + ip + "  " + port);
			if (fileTransfer == null)
				conn(ip, port);
		}

	}

	private void conn(String ip, int port) {
		fileTransfer.open(ip, port, this, this, this);
	}

	private void download(String fileName, String localPath) {
		Log.d("", "download before" + fileName + "  " + localPath);
		fileTransfer.downloadFile(fileName, localPath);
		Log.d("", "download after" + fileName + "  " + localPath);
	}

	private void upload(String localPath) {
		Log.d("", "upload before " + localPath);
		fileTransfer.uploadFile(localPath);
		Log.d("", "upload after " + localPath);
	}

	private int pauseFile(String fileName, String path) {
		return fileTransfer.pauseFileTransfer(fileName, path);
	}

	private void update(String path) {
		if (fileTransfer != null)
			fileTransfer.updateFileTime(path);
	}

	private List<FileTransferMessage> getList() {
		return fileTransfer.getFileSnapList();
	}

	/**
	 * Binder handed to every client; once onDestroy has cleared fileTransfer, each call does
	 * nothing or returns a default (false, -1 or null).
	 */
	private class MyBinder extends IService.Stub {
		@Override
		public boolean connectIsSuccess() throws RemoteException {
			if (fileTransfer != null)
				return fileTransfer.connectIsSuccess();
			return false;
		}

		@Override
		public void downloadFile(String fileName, String localFilePath)
				throws RemoteException {// 下载
			if (fileTransfer != null)
				download(fileName, localFilePath);
		}

		@Override
		public void uploadFile(String localFilePath) throws RemoteException {// 上传
			if (fileTransfer != null)
				upload(localFilePath);
		}

		@Override
		public int pauseTransferFile(String fileName, String localPath)
				throws RemoteException {// 暂停
			if (fileTransfer != null)
				return pauseFile(fileName, localPath);
			// -1 tells the caller that no transfer exists.
			return -1;
		}

		@Override
		public List<FileTransferMessage> getTransferManagerList()
				throws RemoteException {// 获取上传下载列表
			if (fileTransfer != null)
				return getList();
			return null;
		}

		@Override
		public void updateFileTime(String localPath) throws RemoteException {// 更新文件时间戳
			if (fileTransfer != null)
				update(localPath);
		}

		@Override
		public void setNetLimited(boolean limited, int netValue)
				throws RemoteException {
			if (fileTransfer != null)
				fileTransfer.setNetLimited(limited, netValue);
		}

		@Override
		public String getConnectId() throws RemoteException {
			if (fileTransfer != null)
				return fileTransfer.getId();
			return null;
		}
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

		// The action carries the connection id, so a receiver registers for
		// FILETRANSFER_STATE_ACTION.<id> to follow one connection; reCount and waitTime stay 0 for
		// every other state.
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
		// Closing comes before nulling so the connection is shut down; the null then makes later
		// binder calls return defaults instead of reaching a closed transfer.
		if (fileTransfer != null) {
			fileTransfer.close();
			fileTransfer = null;
		}
		super.onDestroy();
	}

	@Override
	public void fileProgress(String connID, int state, String fileName,
			String localFilePath, long completeLength, long fileLength,
			boolean isMD5, boolean isDl) {
		// Progress reuses the per-file action from FileTransferIntent and, like state changes,
		// reaches only receivers holding com.permission.MyBroadcast.
		Intent intent = FileTransferIntent.toFileIntent(connID, state, fileName,
				localFilePath, completeLength, fileLength, isMD5, isDl);
		sendBroadcast(intent, "com.permission.MyBroadcast");
	}

	@Override
	public boolean cleanDisk(String path) {
		// The manager comes from getDBManeger() and is given this service as its Context before
		// each use.
		com.evvato.transfer.db.DBManeger manager = com.evvato.transfer.db.DBManeger.getDBManeger();
		manager.init(this);
		return DiskManager.cleanDisk(path, manager);
	}

	@Override
	public void add2DB(String filePath) {
		com.evvato.transfer.db.DBManeger manager = com.evvato.transfer.db.DBManeger.getDBManeger();
		manager.init(this);
		// A path that is already found only gets a fresh time, so it is not inserted a second
		// time.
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
		com.evvato.transfer.db.DBManeger manager = com.evvato.transfer.db.DBManeger.getDBManeger();
		manager.init(this);
		manager.update(filePath, TimeUtils.getTime());
	}

}
