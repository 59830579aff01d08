/*
 * Carries the inputs for creating or loading one session's MD5 file. These are two callbacks, the
 * local and remote session ids, the data file path and an MD5FileMessage. All fields are plain
 * references set by the constructor or the setters, and the class invokes neither callback itself.
 */
package com.evvato.filetransfer.bean;

import com.evvato.filetransfer.notify.IMD5CompleteNotify;
import com.evvato.filetransfer.notify.IRecvMD5StateChangeNotify;

/**
 * 进行创建或加载MD5文件的数据存储Bean类
 */
public class TorrentMessage {

	/**
	 * Callback object stored for the MD5 work; nothing here calls it.
	 */
	private IMD5CompleteNotify md5Complete;
	/**
	 * Second callback, of type IRecvMD5StateChangeNotify; it is also only stored.
	 */
	private IRecvMD5StateChangeNotify notifyStateChange;
	private int localConversationID;
	private int remoteConversationID;
	private String localFilePath;
	/**
	 * The accessors getmD5FileMessage and setmD5FileMessage follow this field's spelling.
	 */
	private MD5FileMessage mD5FileMessage;

	public TorrentMessage() {
	}

	/**
	 * Stores every argument as passed; null callbacks and a null MD5FileMessage are accepted.
	 */
	public TorrentMessage(IMD5CompleteNotify md5Complete,
			IRecvMD5StateChangeNotify notifyStateChange,
			int localConversationID, int remoteConversationID,
			String localFilePath, MD5FileMessage mD5FileMessage) {
		this.md5Complete = md5Complete;
		this.notifyStateChange = notifyStateChange;
		this.localConversationID = localConversationID;
		this.remoteConversationID = remoteConversationID;
		this.localFilePath = localFilePath;
		this.mD5FileMessage = mD5FileMessage;
	}

	public IMD5CompleteNotify getMd5Complete() {
		return md5Complete;
	}

	public void setMd5Complete(IMD5CompleteNotify md5Complete) {
		this.md5Complete = md5Complete;
	}

	public IRecvMD5StateChangeNotify getNotifyStateChange() {
		return notifyStateChange;
	}

	public void setNotifyStateChange(
			IRecvMD5StateChangeNotify notifyStateChange) {
		this.notifyStateChange = notifyStateChange;
	}

	public int getLocalConversationID() {
		return localConversationID;
	}

	public void setLocalConversationID(int localConversationID) {
		this.localConversationID = localConversationID;
	}

	public int getRemoteConversationID() {
		return remoteConversationID;
	}

	public void setRemoteConversationID(int remoteConversationID) {
		this.remoteConversationID = remoteConversationID;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public MD5FileMessage getmD5FileMessage() {
		return mD5FileMessage;
	}

	public void setmD5FileMessage(MD5FileMessage mD5FileMessage) {
		this.mD5FileMessage = mD5FileMessage;
	}

}
