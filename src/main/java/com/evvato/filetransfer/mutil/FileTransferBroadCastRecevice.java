/*
 * A per-download receiver that passes progress broadcasts to a set of IDownloadProgress listeners.
 * Each instance starts its own looper thread, and onReceive posts each intent there. The handler
 * unpacks the extras, calls every listener, then asks its IFileService to remove the mission once
 * the state is none of the four in-progress states. regist must follow construction to receive
 * anything, and unRegist ends the thread and drops the listeners.
 */
package com.evvato.filetransfer.mutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvato.filetransfer.consts.IDownloadProgress;
import com.evvato.filetransfer.consts.IFileService;
import com.evvato.filetransfer.consts.TransferStateNotifyConst;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileTransferBroadCastRecevice extends BroadcastReceiver {
	private Context context;
	public static final String FILEACTION = "com.evvato.FileTransferService";
	private List<IDownloadProgress> progressList;
	private Handler handler;
	private IFileService fileService;
	private String id;

	public FileTransferBroadCastRecevice(IFileService fileService, String id) {
		// A copy-on-write list lets attach and remove run on other threads while the handler
		// thread iterates, without a ConcurrentModificationException.
		this.progressList = new CopyOnWriteArrayList<IDownloadProgress>();
		this.id = id;
		this.fileService = fileService;
		// The handler lives on a dedicated looper thread, so listener callbacks run there. The
		// constructor returns once that thread has created it.
		final CountDownLatch ready = new CountDownLatch(1);
		new Thread() {
			public void run() {
				Looper.prepare();
				handler = new Handler() {
					public void handleMessage(Message msg) {
						Intent data = (Intent) msg.obj;
						// Missing extras become 0, false or null.
						int state = data.getIntExtra("state",
								0);
						String fileName = data
								.getStringExtra("fileName");
						String localFilePath = data
								.getStringExtra("localFilePath");
						long completeLength = data.getLongExtra(
								"completeLength", 0);
						long fileLength = data.getLongExtra(
								"fileLength", 0);
						boolean isMD5 = data.getBooleanExtra(
								"isMD5", false);
						boolean isDownload = data.getBooleanExtra(
								"isDownload", false);
						for (Iterator<IDownloadProgress> iterator = progressList
								.iterator(); iterator.hasNext();) {
							IDownloadProgress progress = iterator.next();
							progress.fileProgress(state, fileName, localFilePath,
									completeLength, fileLength, isMD5,
									isDownload);
						}
						// Any other state, such as a finish or failure, ends the mission.
						// removeMission then calls unRegist, which quits this looper once this
						// message returns.
						if (state != TransferStateNotifyConst.READY_DOWNLOAD_FILE
								&& state != TransferStateNotifyConst.START_DOWNLOAD_FILE
								&& state != TransferStateNotifyConst.DOWNLOADING_FILE
								&& state != TransferStateNotifyConst.DOWNLOADING_FILE_YET) {
							FileTransferBroadCastRecevice.this.fileService.removeMission(fileName, localFilePath);
						}
					}
				};
				ready.countDown();
				Looper.loop();
			};
		}.start();
		try {
			ready.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The handler is set before the constructor returns, unless its wait was interrupted.
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.obj = intent;
			handler.sendMessage(message);
		}
	}

	public void attach(IDownloadProgress downloadProgress) {
		this.progressList.add(downloadProgress);
	}

	public boolean remove(IDownloadProgress downloadProgress) {
		return this.progressList.remove(downloadProgress);
	}

	public boolean isEmpty() {
		return this.progressList.isEmpty();
	}

	public void clear() {
		unRegist();
	}

	public void regist(Context context, String fileName, String localFilePath) {
		this.context = context;
		IntentFilter intentFilter = new IntentFilter();
		// There is no dot between FILEACTION and id. For example, id "7", file "a.bin" and path
		// "/x/a.bin" give "com.evvato.FileTransferService7.a.bin./x/a.bin".
		intentFilter.addAction(FILEACTION + id + "." + fileName + "."
				+ localFilePath);
		context.registerReceiver(this, intentFilter,
				"com.permission.MyBroadcast", null);
	}

	public void unRegist() {
			// Once the looper quits, the thread ends and later messages sent to this handler are
			// not delivered.
			handler.getLooper().quit();
			this.progressList.clear();
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, so a second unRegist, such as stopDownload followed by removeMission, is
			// ignored here.
			this.context.unregisterReceiver(this);
		} catch (java.lang.IllegalArgumentException e) {
		}
	}
}
