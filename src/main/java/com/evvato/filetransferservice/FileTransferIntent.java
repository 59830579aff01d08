/*
 * Builds the broadcast Intent for one file-transfer progress event, packing the transfer figures
 * as extras under an action unique to that connection and file.
 */
package com.evvato.filetransferservice;

import android.content.Intent;

public class FileTransferIntent {
	public final static String FILEACTION = "com.evvato.FileTransferService";

	public static Intent toFileIntent(String connID, int state, String fileName,
			String localFilePath, long completeLength, long fileLength, 
			boolean isMD5, boolean isDl) {
		Intent intent = new Intent();
		// No separator follows FILEACTION, so connID 7, file a.mp4 and path /sdcard/a.mp4 give
		// com.evvato.FileTransferService7.a.mp4./sdcard/a.mp4, and a receiver must register that
		// exact action to hear about one file.
		String action = FILEACTION+connID+"."+fileName + "."
				+ localFilePath;
		intent.setAction(action);
		intent.putExtra("state", state);
		intent.putExtra("fileName", fileName);
		intent.putExtra("localFilePath", localFilePath);
		intent.putExtra("completeLength", completeLength);
		intent.putExtra("fileLength", fileLength);
		intent.putExtra("isMD5", isMD5);
		intent.putExtra("isDownload", isDl);
		return intent;
	}

}
