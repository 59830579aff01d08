/*
 * Callback reporting byte progress of an upload or download, identified by conversation key and
 * local ID, with a success flag.
 */
package com.evvato.filetransfer.notify;

public interface IFileProgressNotify {

	void fileProgress(
			String conversationKey,
			int localConversationID,
			String fileName,
			String localFilePath,
			long length,
			long doneLength,
			boolean isUpload,
			boolean isSuccess);
}
