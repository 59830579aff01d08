package com.evvato.filetransfer.bean;

/**
 * A queued download: the remote file name and the local path it goes to. Two messages are equal
 * when both fields are.
 */
public class DownloadMessage {
	private String remoteFileName;
	private String localFilePath;

	public DownloadMessage() {
	}

	public DownloadMessage(String remoteFileName, String localFilePath) {
		this.remoteFileName = remoteFileName;
		this.localFilePath = localFilePath;
	}

	public String getRemoteFileName() {
		return remoteFileName;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadMessage)) {
			return false;
		}
		DownloadMessage other = (DownloadMessage) o;
		return equal(remoteFileName, other.remoteFileName) && equal(localFilePath, other.localFilePath);
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		return (remoteFileName == null ? 0 : remoteFileName.hashCode()) * 31
				+ (localFilePath == null ? 0 : localFilePath.hashCode());
	}
}
