/*
 * Runs a download dispatcher thread for one connection. Callers queue tasks of remote name and
 * local path. While exceptionFlag is false, the thread takes the tasks one at a time, checks the
 * local file, opens a conversation under a fresh local ID and sends the peer a file request.
 * downloadMap tracks local paths already started; repeats and failed checks are only reported
 * through NotifyManager and recorded in the FileSnap list. setCallBack must be called before any
 * task is taken, because each new conversation is registered through it.
 */
package com.evvato.filetransfer.transfer;

import android.util.Log;

import com.evvato.filetransfer.aidl.FileTransferMessage;
import com.evvato.filetransfer.bean.ConversationMessage;
import com.evvato.filetransfer.bean.DownloadMessage;
import com.evvato.filetransfer.consts.CommandConst;
import com.evvato.filetransfer.consts.TransferStateNotifyConst;
import com.evvato.filetransfer.packagehead.PackHeadUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 功能:下载文件，下载线程，
 * 
 */
public class DownloadProcess extends Thread {

    private String connectId;

    private ConversationHandler.ICallBack callBack;   //与会话回调

    private TransferSendToNet net; //网络接口

    /**
     * Maps local path to remote name for each task whose conversation was opened. It is emptied by
     * exit() and reset(), and remove() drops single entries.
     */
    private Map<String, String> downloadMap = Collections.synchronizedMap(new TreeMap<String, String>());

    /** 本地文件,远端文件名 */
    private LinkedBlockingDeque<DownloadMessage> downloadList = new LinkedBlockingDeque<DownloadMessage>(); //将要加入到会话的 队列 ,本地文件加入到队列中

    /**
     * Sentinel local path queued by exit(). A task carrying it ends the inner loop.
     */
    private final static String EXITDATA = ".--Object-先生--.";

    /**
     * Replaced by a new ID from IDUtil for each task that is sent.
     */
    private int localID = 0;

    /**
     * Never changed in this class, so every file request goes out with remote ID 0.
     */
    private int remoteID = 0;

    /**
     * Cleared by exit(). The outer loop checks it about every 100 ms.
     */
    private volatile boolean flag = true;// main loop

    /**
     * Tasks are processed only while this is false. It starts true, so setExceptionFlag(false)
     * must be called before any queued task is taken, and the sentinel sets it back to true.
     */
    private volatile boolean exceptionFlag = true; // 为false时处理下载队列  //第一标志

    private FileSnap fileSnap = new FileSnap();  //文件快照

    public DownloadProcess(TransferSendToNet net, String connectId) {
        this.net = net;
        this.connectId = connectId;
    }

    public void run() {
        while (flag) {
            try {
                // The thread polls instead of waiting, so changes to both flags are seen within
                // about 100 ms.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                continue;
            }

            while (!exceptionFlag) { //第一标志    --重点--没有任务就处于等待状态  
                DownloadMessage downInfo = null;
                try {
                    // Blocks while the queue is empty, so the inner loop waits here for a task or
                    // the exit sentinel.
                    downInfo = downloadList.takeFirst();//从队列中删除 
                    Log.i("xiazai ", "downloadList.takeFirst" + downloadList.size());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }

                String localFilePath = downInfo.getLocalFilePath();
                String remoteFileName = downInfo.getRemoteFileName();

                if (localFilePath.equals(EXITDATA)) {
                    Log.i("exit", "DownloadThread  释放了"); //释放列表，清空队列和表
                    // Setting the flag to true keeps the inner loop from re-entering. The outer
                    // loop then ends, because exit() has already cleared flag.
                    setExceptionFlag(true);
                    break;
                }

                Log.i("xiazai ", "checkFile before" + downloadList.size());
                boolean checkFile = new CreateFile().checkFile(localFilePath, remoteFileName);//校验本地文件
                // A failed local check is reported as DOWNLOAD_FILE_CREATE_EXCEPTION and the task
                // is skipped.
                if (!checkFile) {
                    Log.i("xiazai ", "!checkFile" + downloadList.size());
                    isDir(localFilePath, remoteFileName);
                    continue;//跳出当前循环的当次循环
                } else {
                    Log.i("xiazai ", "checkFile after" + downloadList.size());
                }
                // downloadMap is keyed by local path. A second task for the same path is reported
                // as DOWNLOADING_FILE_YET instead of opening another conversation.
                if (!downloadMap.containsKey(localFilePath)) { 
                    Log.i("xiazai ", "download" + downloadList.size());
                    downloadMap.put(localFilePath, remoteFileName);

                    localID = IDUtil.createID();

                    ConversationMessage conversationMessage = new ConversationMessage(connectId, localID, 0, false, true, localFilePath, remoteFileName, new FileTransferMessage());

                    // The conversation is registered before the request is sent.
                    callBack.addConversation(conversationMessage); // 加入会话

                    FileTransferMessage fileMsg = conversationMessage.getMessage();

                    // Builds a CMD_REQUEST_UPLOAD_FILE header with offset 0 and length 1440. The
                    // body is the remote name ending in a NUL byte, encoded as GBK, and
                    // composePack joins the header and body.
                    byte[] packet = PackHeadUtil.createPackHead(CommandConst.CMD_REQUEST_UPLOAD_FILE, localID, remoteID, 0, 1440);
                    String s = remoteFileName + "\0";
                    try {
                        byte[] gbkMsg = PackHeadUtil.composePack(packet, s.getBytes("gbk"));
                        net.sendTo(gbkMsg); //将数据发送给网络

                        conversationMessage.setRun(true); //设置可以自由运行


                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                        // On an encoding or send failure the task is skipped with no notice, and
                        // its path stays in downloadMap.
                        continue;
                    } catch (IOException e) { //会话异常
                        e.printStackTrace();
                        continue;
                    }

                    NotifyManager.getNotifyManager().getDBnotify(connectId);

                    // A task is marked ready and added to the snapshot only after a successful
                    // send.
                    notifyReadyDownload(fileMsg, localFilePath, remoteFileName); //readyDownload
                } else {
                    downloadYET(localFilePath, remoteFileName);//downloadYET
                }
            }
        }
    }

    /**
     * 就绪状态
     * 
     * @param msg
     * @param localFilePath
     * @param remoteFileName
     */
    private void notifyReadyDownload(FileTransferMessage msg, String localFilePath, String remoteFileName) {
        msg.setState(TransferStateNotifyConst.READY_DOWNLOAD_FILE);
        msg.setFileName(remoteFileName);
        msg.setLocalFilePath(localFilePath);
        msg.setIsRun((byte) 1);
        fileSnap.add2SnapList(msg);
        NotifyManager.notifyProgress(connectId, TransferStateNotifyConst.READY_DOWNLOAD_FILE, remoteFileName, localFilePath, 0, 0, false, true); //显示的任务数据
        
        
        Log.i("", "send CMD_REQUEST_UPLOAD_FILE一个任务准备下载 downLoadFileName" + remoteFileName + " localFilePath_Download " + localFilePath);
    }

    /**
     * Reports a task whose local path is already in downloadMap. No conversation is opened for it.
     */
    private void downloadYET(String localFilePath, String remoteFileName) {
        FileTransferMessage fileMsg;
        Log.i("", "remoteFileName " + "----DOWNLOADING_FILE_YET----" + " " + remoteFileName + "   localFilePath   -----" + localFilePath);
        fileMsg = new FileTransferMessage();
        fileMsg.setState(TransferStateNotifyConst.DOWNLOADING_FILE_YET);//已在下载中
        fileMsg.setLocalFilePath(localFilePath);
        fileMsg.setFileName(remoteFileName);
        fileSnap.add2SnapList(fileMsg);
        NotifyManager.notifyProgress(connectId, TransferStateNotifyConst.DOWNLOADING_FILE_YET, remoteFileName, localFilePath, 0, 0, false, true);
    }

    /**
     * Returns the states recorded for this connection's tasks, including skipped and duplicate
     * ones.
     */
    public List<FileTransferMessage> getFileSnapList() {
        if (fileSnap != null) {
            return fileSnap.getSnapList();
        }
        return null;
    }

    public void clearSnapList() {
        if (fileSnap != null) {
            fileSnap.clear();
        }
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isExceptionFlag() {
        return exceptionFlag;
    }

    /**
     *  第一标志
     *  
     * 修改第一标志位 
     * @param exceptionFlag
     */
    public void setExceptionFlag(boolean exceptionFlag) {
        Log.i("flag", "setflag " + exceptionFlag);
        this.exceptionFlag = exceptionFlag;
    }

    /**
     * 释放下载线程
     */
    public void exit() {
        // Stops the outer loop, forgets started paths and drops queued tasks.
        setFlag(false);
        downloadMap.clear();
        downloadList.clear();
        DownloadMessage downInfo = new DownloadMessage();
        downInfo.setLocalFilePath(EXITDATA);
        // The marker is queued after the clear, so a worker waiting for a task takes it.
        downloadList.addFirst(downInfo);//释放数据从头部加
    }

    /***
     * 添加下载到 队列中
     * 
     * @param remoteFileName
     * @param localFilePath
     */
    public void addDownLoadTask(String remoteFileName, String localFilePath) {
        try {
            // The deque is unbounded, so putLast does not wait. The task runs after those already
            // queued.
            downloadList.putLast(new DownloadMessage(remoteFileName, localFilePath));
            Log.i("xiazai ", "downloadList.putLast" + downloadList.size()+"   "+exceptionFlag+"    flag "+flag);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void addDownLoadTask_Point(String remoteFileName,
            String localFilePath){
        try {
            // putFirst places the task ahead of every queued one, so it is the next one taken.
            downloadList.putFirst(new DownloadMessage(remoteFileName, localFilePath));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * 取消下载时移除
     * 
     * @param localFilePath
     * @param remoteFileName
     */
    public boolean remove(String localFilePath, String remoteFileName) {
        // Removing the path lets the same local path be downloaded again instead of being reported
        // as DOWNLOADING_FILE_YET.
        if (localFilePath != null) {
            try {
                downloadMap.remove(localFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Tasks are matched through DownloadMessage.equals on both names.
            return downloadList.remove(new DownloadMessage(remoteFileName, localFilePath));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }//4 删除删除的当前的下载任务
    }

    /**
     * 文件夹的问题 ，如果文件是文件夹是不存在的，根据文件路径是不能判断的
     */
    private void isDir(String localFilePath, String remoteFileName) {
        // Reports a task whose local file check failed as DOWNLOAD_FILE_CREATE_EXCEPTION and
        // records it in the snapshot.
        FileTransferMessage fileMsg = new FileTransferMessage();
        fileMsg.setState(TransferStateNotifyConst.DOWNLOAD_FILE_CREATE_EXCEPTION);
        fileMsg.setLocalFilePath(localFilePath);
        fileMsg.setFileName(remoteFileName);
        fileSnap.add2SnapList(fileMsg);
        NotifyManager.notifyProgress(connectId, TransferStateNotifyConst.DOWNLOAD_FILE_CREATE_EXCEPTION, remoteFileName, localFilePath, 0, 0, false, true);
    }

    public boolean isComplete() {
        // Returns true when no started path is tracked, for example before the first task or after
        // reset() or exit().
        if (downloadMap != null && downloadMap.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public void reset() {
        // Forgets only the started paths. Queued tasks and the snapshot are kept.
        downloadMap.clear();
    }

    public void setCallBack(ConversationHandler.ICallBack callBack) {
        this.callBack = callBack;
    }

}
