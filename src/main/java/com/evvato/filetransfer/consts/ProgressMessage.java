/*
 * Mutable holder for one transfer's progress, carrying the same values as
 * IDownloadProgress.fileProgress except the state code. toString renders all six fields on one
 * line.
 */
package com.evvato.filetransfer.consts;

/**
 * 
 * @功能: 传输进度
 */
public class ProgressMessage {
	
	/**
	 * Stores all six values as given, with no checks; completeLength is not compared with
	 * fileSize.
	 */
	public ProgressMessage(String fileName, String localFilePath,
			long completeLength, long fileSize, boolean isMD5,
			boolean isDownload) {
		super();
		this.fileName = fileName;
		this.localFilePath = localFilePath;
		this.completeLength = completeLength;
		this.fileSize = fileSize;
		this.isMD5 = isMD5;
		this.isDownload = isDownload;
	}
	
	@Override
	public String toString() {
		return "ProgressMessage [fileName=" + fileName + ", localFilePath="
				+ localFilePath + ", completeLength=" + completeLength
				+ ", fileSize=" + fileSize + ", isMD5=" + isMD5
				+ ", isDownload=" + isDownload + "]";
	}
	
	/**
	 * Leaves the strings null, both lengths 0 and both flags false until the setters fill them.
	 */
	public ProgressMessage() {
		super();
	}

	// 文件名
	private String fileName;
	// 本地文件路径
	private String localFilePath;
	// 已完成长度
	private long completeLength;
	// 文件总长度
	private long fileSize;
	// 是否已上传MD5文件
	private boolean isMD5;
	// 是否正在上传/下载
	private boolean isDownload;
	
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getLocalFilePath() {
		return localFilePath;
	}
	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}
	public long getCompleteLength() {
		return completeLength;
	}
	public void setCompleteLength(long completeLength) {
		this.completeLength = completeLength;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public boolean isMD5() {
		return isMD5;
	}
	public void setMD5(boolean isMD5) {
		this.isMD5 = isMD5;
	}
	public boolean isDownload() {
		return isDownload;
	}
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
	

}
