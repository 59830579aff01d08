/*
 * Holds a queued download's remote name and local target, with value equality so duplicate entries
 * can be found in lists or hash sets.
 */
package com.evvato.filetransfer.bean;

import java.util.Objects;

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

	/**
	 * A change to localFilePath changes equals and hashCode, so an instance must not be changed
	 * while it sits in a hash-based collection.
	 */
	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	@Override
	public boolean equals(Object o) {
		// Objects.equals lets either field be null; two messages with both fields null are equal.
		return o instanceof DownloadMessage && Objects.equals(remoteFileName, ((DownloadMessage) o).remoteFileName)
				&& Objects.equals(localFilePath, ((DownloadMessage) o).localFilePath);
	}

	@Override
	public int hashCode() {
		return Objects.hash(remoteFileName, localFilePath);
	}
}
