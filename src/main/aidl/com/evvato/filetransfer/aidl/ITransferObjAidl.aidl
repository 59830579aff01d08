package com.evvato.filetransfer.aidl;

import com.evvato.filetransfer.aidl.FileTransferMessage;

interface ITransferObjAidl {
	void downloadFile(String fileName, String localFilePath);

	void uploadFile(String localFilePath);

	int pauseTransferFile(String fileName, String localPath);

	List<FileTransferMessage> getTransferManagerList();

	void updateFileTime(String localPath);

	void setNetLimited(boolean limited, int netValue);

	void closed();

	String getId();

	boolean connectIsSuccess();
}
