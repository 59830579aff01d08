/*
 * Callback reporting an upload's byte progress by local ID, with a flag for resumed uploads.
 */
package com.evvato.filetransfer.notify;

public interface IFileUploadNotify {

	void uploadFileProgress(
			int localID,
			String localFile,
			long length,
			long doneLength,
			boolean isResume);
}
