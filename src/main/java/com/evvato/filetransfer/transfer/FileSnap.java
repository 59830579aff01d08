/*
 * Collects FileTransferMessage snapshots in insertion order; getSnapList hands out the live list
 * itself, so callers see later adds and clears.
 */
package com.evvato.filetransfer.transfer;

import android.util.Log;

import com.evvato.filetransfer.aidl.FileTransferMessage;

import java.util.ArrayList;
import java.util.List;

public class FileSnap {


    private List<FileTransferMessage> snapList = new ArrayList<>();



    /**
     * 将数据添加  当前快照
     */
    public boolean add2SnapList(FileTransferMessage downloadMessage) {
        // ArrayList.add always returns true.
        return snapList.add(downloadMessage);
    }


    /**
     * 获取当前所有下载  快照
     */
    public List<FileTransferMessage> getSnapList() {
        Log.i("snap", ""+snapList.size());
        return snapList;
    }

    public void clear(){
        snapList.clear();
    }
}
