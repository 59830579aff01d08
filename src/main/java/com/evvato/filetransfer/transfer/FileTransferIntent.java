package com.evvato.filetransfer.transfer;

import android.content.Intent;

import com.evvato.filetransfer.notify.IFileProgressNotify;

public class FileTransferIntent {
    public static final String FILEACTION = "com.evvato.FileTransferService";


    /**
     * Calls the registered progress listener directly, then builds a per-file broadcast. Id "a",
     * file "f" and path "/p" give the action "com.evvato.FileTransferServicea.f./p", with no dot
     * before the id.
     */
    public static Intent toFileIntent(String id, int state, String fileName, String localFilePath, long completeLength, long fileLength, boolean isMD5, boolean isDownload) {


        IFileProgressNotify notify = NotifyManager.getNotifyManager().getNotify(id);
        if (notify != null) {
            notify.fileProgress(id, state, fileName, localFilePath, completeLength, fileLength,isMD5, isDownload);
        }

        Intent intent = new Intent();

        intent.setAction(FILEACTION + id + "." + fileName+"."+localFilePath);
        intent.putExtra("state", state);
        intent.putExtra("fileName", fileName);
        intent.putExtra("localFilePath", localFilePath);
        intent.putExtra("completeLength", completeLength);
        intent.putExtra("fileLength", fileLength);
        intent.putExtra("isMD5", isMD5);
        intent.putExtra("isDownload", isDownload);

        return intent;
    }

}
