/*
 * Tracks file-transfer conversations and owns one download worker and one upload worker, which
 * share a network sender and a temp path. Conversations are stored in idMap under a
 * path-plus-remote-name key, and idFileNameMap maps each local ID to that key. Workers register
 * new conversations through ICallBack, which calls add(); add() also registers this handler in the
 * ConversationManager singleton. stop() flags both workers, and reStartPoint() re-queues
 * unfinished transfers and clears the flags. Removals drop both map entries, cancel the task in
 * the download worker, and reset the snapshot list once that worker reports complete.
 */
package com.evvato.filetransfer.transfer;

import android.util.Log;

import com.evvato.filetransfer.aidl.FileTransferMessage;
import com.evvato.filetransfer.bean.ConversationMessage;
import com.evvato.filetransfer.consts.CommandConst;
import com.evvato.filetransfer.packagehead.PackHeadUtil;
import com.evvato.filetransfer.utils.StringUtil;
import com.evvato.filetransfer.utils.TaskControl;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ConversationHandler {

    /**
     * key : localFilePath + remoteName
     * value : ConversationMessage
     */
    private Map<String, ConversationMessage> idMap = Collections
            .synchronizedMap(new TreeMap<>());
    //通过localID得到localFilePath + remoteName
    private Map<Integer, String> idFileNameMap = Collections.synchronizedMap(new TreeMap<>());
    private DownloadProcess dProcess;
    private UploadThread uProcess = null;
    private TransferSendToNet transferSendToNet;

    /**
     * add() increments this on each registered conversation, a tracked pause or reduceResouce
     * decrements it, and reset() and reStartPoint() return it to its default.
     */
    private TaskControl taskControl = new TaskControl();

    /**
     * Leaves both workers and the sender null. getFileSnapList then returns null and sendData
     * returns false.
     */
    public ConversationHandler() {
        dProcess = null;
    }

    public ConversationHandler(TransferSendToNet sendFun, String tmpPath) {
        transferSendToNet = sendFun;
        dProcess = new DownloadProcess(sendFun, tmpPath);
        uProcess = new UploadThread(sendFun, tmpPath);
        // Both workers report new conversations through this one callback, so conversations from
        // both end up in the same maps.
        ICallBack callBack = new ICallBack() {
            @Override
            public void addConversation(ConversationMessage conversation) {
                // 添加一个会话
                add(conversation);
            }
        };
        // The callbacks are attached before either worker thread starts.
        dProcess.setCallBack(callBack);
        uProcess.setCallBack(callBack);

        //开启上传下载线程
        dProcess.start();
        uProcess.start();
    }

    public boolean iscontainKey(String localFilePath, String fileName) {
        return idMap.containsKey(createKey(localFilePath, fileName));
    }

    public boolean iscontainKey(int localID) {
        String key = idFileNameMap.get(localID);
        return StringUtil.isNull(key) ? false : idMap.containsKey(key);
    }

    public ConversationMessage getValue(String localFilePath, String fileName) {
        return idMap.get(createKey(localFilePath, fileName));
    }

    public ConversationMessage getValue(int localID) {
        String key = idFileNameMap.get(localID);
        // A localID that was never added, or was removed, gives null.
        return StringUtil.isNull(key) ? null : idMap.get(key);
    }

    public void add(ConversationMessage conversation) {
        String localFilePath = conversation.getLocalFilePath();
        String fileName = conversation.getRemoteName();
        // Keys are plain concatenation, e.g. "/sd/dl/" + "a.bin" gives "/sd/dl/a.bin". A second
        // conversation with the same key replaces the first in idMap, and the first one's localID
        // entry still points at that key.
        idMap.put(createKey(localFilePath, fileName), conversation);
        idFileNameMap.put(conversation.getLocalID(), createKey(localFilePath, fileName));
        taskControl.add();
        // This registration lets ConversationManager route lookups and removals by local ID back
        // to this handler.
        ConversationManager.getInstance().add(conversation.getLocalID(), this);
    }

    public void remove(String localFilePath, String fileName) {
        try {
            ConversationMessage conversation = idMap.remove(createKey(
                    localFilePath, fileName));
            if (null != conversation) {
                // 不放在同步块内执行
                idFileNameMap.remove(conversation.getLocalID());
                // Tells the download worker to drop its task too. reset() then clears the snapshot
                // list only if that worker reports isComplete().
                dProcess.remove(localFilePath, fileName);
                reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(int localID) {
        try {
            // For a localID with no entry, the key is null and TreeMap.remove(null) throws
            // NullPointerException. The outer catch prints it, and nothing else changes.
            String key = idFileNameMap.get(localID);
            if (idMap == null) {
                return;
            }
            ConversationMessage conversation = idMap.remove(key);
            if (null != conversation) {
                // 不放在同步块内执行
                try {
                    idFileNameMap.remove(conversation.getLocalID());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dProcess.remove(conversation.getLocalFilePath(),
                        conversation.getRemoteName());
                reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes stop() after a reconnect. Unfinished downloads are re-queued from their breakpoint.
     * Downloads and uploads are collected and queued only after both maps and the download worker
     * are reset: the download worker may take a task at once, and must not find the old one.
     */
    public void reStartPoint() {
        List<ConversationMessage> downLst = new ArrayList<>();
        List<ConversationMessage> upLst = new ArrayList<>();
        if (idMap.size() > 0) {
            Log.i("test", "这里执行了没RECONN_SUCCESS  idMap.size() > 0");
            for (Map.Entry<String, ConversationMessage> entry : idMap.entrySet()) {
                ConversationMessage conversation = entry.getValue();
                String fileName = conversation.getRemoteName();
                String localFilePath = conversation.getLocalFilePath();
                boolean isDownLoad = conversation.isDownload();
                boolean isComplete = conversation.isComplete();
                // Entries without a name or path, and complete entries, are skipped here. The
                // clear below then discards them, so they are not tracked after a restart.
                if (null == fileName || null == localFilePath) {
                    continue;
                }
                if (isComplete) {
                    continue;
                }
                if (isDownLoad) {
                    // 清除缓存
                    DataCacheProcess.getProcess().removeCache(localFilePath);
                    downLst.add(conversation);
                } else {
                    upLst.add(conversation);
                }
            }
            idMap.clear();
            idFileNameMap.clear();
            dProcess.reset();
            for (ConversationMessage conversation : downLst) {
                dProcess.addDownLoadTask_Point(conversation.getRemoteName(), conversation.getLocalFilePath());
            }
            for (ConversationMessage conversation : upLst) {
                // 添加进任务队列
                Log.i("上传测试", "断网后 开启 上传 任务"
                        + conversation.getLocalFilePath());
                uProcess.addUploadTask_Point(
                        conversation.getLocalFilePath(),
                        conversation.getRemoteName());
                Log.i("上传测试", "11111111111断网后 开启 上传 任务"
                        + conversation.getLocalFilePath());
            }
        }
        // The flags are cleared even when nothing was tracked, so this call always ends the
        // suspension set by stop().
        dProcess.setExceptionFlag(false);
        uProcess.setExceptionFlag(false);
        // 清除判断标志
        taskControl.defaultValue();
    }

    private String createKey(String localFilePath, String fileName) {
        return localFilePath + fileName;
    }

    public void addDownloadTask(String fileName, String localPath) {
        Log.i("xiazai", "dProcess  addTask");
        dProcess.addDownLoadTask(fileName, localPath);
    }

    public void addUploadTask(String localFilePath, String fileName) {
        Log.i("shangchuang", "uProcess  addTask");
        uProcess.addUploadTask(localFilePath, fileName);
    }

    /**
     * Returns 1 when a tracked conversation was closed and a pause command sent. Returns 0 when
     * the task was only cancelled in the download worker.
     */
    public int pauseTask(String fileName, String localFilePath) {
        // The branch depends only on whether this path and name are tracked; isDownload is not
        // checked. Any tracked conversation, download or upload, is closed in this branch.
        if (iscontainKey(localFilePath, fileName)) {
            Log.i("FileTransfer", "暂停一个任务 fileName  " + fileName
                    + "   localFilePath  " + localFilePath);
            // 属于上传任务 ,直接关闭文件 , 发送关闭消息
            ConversationMessage snap = getValue(localFilePath, fileName);
            // The IDs are read before remove() so they are still available for the pause header.
            int localConversationID = snap.getLocalID();
            int remoteConversationID = snap.getRemoteID();
            RandomAccessFile raf = snap.getDataRAF();
            if (null != raf) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Marking the conversation complete first means reStartPoint skips it if it still sees
            // the entry.
            snap.setComplete(true);
            // 发送一条关闭请求
            remove(localFilePath, fileName);
            // 清除缓存
            DataCacheProcess.getProcess().removeCache(localFilePath);
            // 关闭上传的命令
            byte[] data = PackHeadUtil.createPackHead(
                    CommandConst.CMD_PAUSE_REMIT_FILE, localConversationID,
                    remoteConversationID, 0, 0);
            // The header just built puts this side's local ID in the first ID slot and the peer's
            // ID in the second, with zero offset and size.
            transferSendToNet.sendTo(data);
            taskControl.reduce();
            return 1;
        } else {
            // 属于下载任务 , 取消当前下载操作
            boolean isOK = dProcess.remove(localFilePath, fileName);
            reset();
            // When the download worker had no such task, this waits up to 200 ms on this handler's
            // monitor, then removes by path and name. If the conversation is still not tracked,
            // that removal changes nothing.
            if (!isOK) {
                Log.i("wo cuo l", "wo cuo le 我错了");
                // 执行失败, 可能对象已执行
                synchronized (this) {
                    try {
                        wait(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                remove(localFilePath, fileName);
            }
            // 删除异常的下载任务
            ExceptionTaskManager.getManager().remove(localFilePath);
            return 0;
        }
    }

    // 回收被占用资源
    public void reduceResouce() {
        // Decrements TaskControl in the same way a tracked pause does.
        if (null != taskControl) {
            taskControl.reduce();
        }
    }

    public List<FileTransferMessage> getFileSnapList() {
        if (null != dProcess) {
            return dProcess.getFileSnapList();
        }
        return null;
    }

    private void reset() {
        // The snapshot list and the TaskControl state are reset only once the download worker
        // reports isComplete(); otherwise nothing changes.
        if (dProcess.isComplete()) {
            dProcess.clearSnapList();
            // 清除标志
            taskControl.defaultValue();
        }
    }

    public boolean sendData(byte[] data) {
        if (null != transferSendToNet) {
            // Returns false when the handler was built without a sender; otherwise returns the
            // sender's own result.
            return transferSendToNet.sendTo(data);
        }
        return false;
    }

    /**
     * Suspends both workers but leaves the maps intact, so reStartPoint can re-queue the
     * unfinished entries later.
     */
    public void stop() {
        // 使下载控制器处于挂起的状态
        dProcess.setExceptionFlag(true);
        uProcess.setExceptionFlag(true);
    }

    public void exit() {
        // Iterates over a copy of the values, so the cache removals do not run against the live
        // synchronized view.
        for (ConversationMessage conversation : new ArrayList<>(idMap.values())) {
            DataCacheProcess.getProcess().removeCache(conversation.getLocalFilePath());
        }
        idMap.clear();
        idFileNameMap.clear();
        // The workers are ended only after the maps have been cleared.
        dProcess.exit();
        uProcess.exit();
    }

    /**
     * Implemented in the two-argument constructor. Each worker calls addConversation to register a
     * conversation with this handler.
     */
    interface ICallBack {
        /**
         * 增加一条会话信息
         */
        void addConversation(ConversationMessage conversation);
    }
}
