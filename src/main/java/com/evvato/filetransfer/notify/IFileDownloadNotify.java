/*
 * Callback reporting a download's byte progress and success, keyed by local ID.
 */
package com.evvato.filetransfer.notify;

public interface IFileDownloadNotify {

	void downloadFileProgress(
			int localID,
			String fileName,
			String localFilePath,
			long length,
			long doneLength,
			boolean isSuccess);
}
