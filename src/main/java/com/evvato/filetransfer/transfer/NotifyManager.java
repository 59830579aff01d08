/*
 * Process-wide registry that maps a connection id to its progress listener and its clean-disk
 * listener, held in two LinkedHashMaps. FileTransfer.open fills both maps, and progress reaches
 * listeners through getNotify or the static notifyProgress. Registering again with the same id
 * replaces the listener, and a null listener can be stored. Lookups for an unknown id return null,
 * which the callers shown check before use.
 */
package com.evvato.filetransfer.transfer;

import com.evvato.filetransfer.notify.ICleanDiskNotify;
import com.evvato.filetransfer.notify.IFileProgressNotify;

import java.util.LinkedHashMap;
import java.util.Map;

public class NotifyManager {

    /**
     * Created eagerly when the class loads, so getNotifyManager never returns null.
     */
    public static NotifyManager manager = new NotifyManager();

    private Map<String, IFileProgressNotify> notifyMap = new LinkedHashMap<>();

    private Map<String, ICleanDiskNotify> dbNotifyMap = new LinkedHashMap<>();


    private NotifyManager() {
    }


    public static NotifyManager getNotifyManager() {

        return manager;
    }


    public void putProgressNotify(String id, IFileProgressNotify notify) {

        notifyMap.put(id, notify);
    }

    public void putClearDiskNotify(String id, ICleanDiskNotify notify) {
        dbNotifyMap.put(id, notify);
    }

    public IFileProgressNotify getNotify(String id) {

        return notifyMap.get(id);
    }

    public ICleanDiskNotify getDBnotify(String id) {

        return dbNotifyMap.get(id);
    }


    /*                                        数据处理段                                                      */


    public static void notifyProgress(String id, int state, String fileName, String localFilePath, long completeLength, long fileLength, boolean isMD5, boolean isDownload) {

        // Does nothing when no listener is registered for the id.
        IFileProgressNotify notify = manager.getNotify(id);
        if (notify != null) {
            notify.fileProgress(id, state, fileName, localFilePath, completeLength, fileLength,isMD5, isDownload);
        }
    }

}
