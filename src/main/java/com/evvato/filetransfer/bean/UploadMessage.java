/*
 * Describes one upload request: the local session id, the local file path, an optional remote name
 * and the FileTransferMessage that goes with it.
 */
package com.evvato.filetransfer.bean;

import com.evvato.filetransfer.aidl.FileTransferMessage;

/**
 * 上传文件时所需上传的文件信息
 */
public class UploadMessage {

	private int localID;
	private String localFilePath;
	private String remoteName;
	/**
	 * Its accessors are named getfMessage and setfMessage after this field.
	 */
	private FileTransferMessage fMessage;

	public UploadMessage() {

	}

	/**
	 * remoteName stays null with this constructor; the four-argument constructor or setRemoteName
	 * sets it.
	 */
	public UploadMessage(int localID, String localFilePath,
			FileTransferMessage fMessage) {

		this.localID = localID;
		this.localFilePath = localFilePath;
		this.fMessage = fMessage;
	}

	public UploadMessage(int localID, String localFilePath, String remoteName,
			FileTransferMessage fMessage) {

		this.localID = localID;
		this.localFilePath = localFilePath;
		this.remoteName = remoteName;
		this.fMessage = fMessage;
	}

	public int getLocalID() {
		return localID;
	}

	public void setLocalID(int localID) {
		this.localID = localID;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public String getRemoteName() {
		return remoteName;
	}

	public void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
	}

	public FileTransferMessage getfMessage() {
		return fMessage;
	}

	public void setfMessage(FileTransferMessage fMessage) {
		this.fMessage = fMessage;
	}
}
