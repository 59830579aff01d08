/*
 * Runs one network connection together with its file-transfer machinery. open registers the
 * caller's notifiers under the processor's id, builds a ConversationHandler that sends through
 * TransferSendToNet, starts the process-wide MD5 worker on the first open, starts a
 * RecvDataProcess and then opens the connection. Incoming bytes pass from dealBackData into
 * RecvDataProcess's queue. State changes stop the handler on errors and resume it on connect or
 * reconnect before the caller's notifier hears of them. Transfer requests go to the handler and do
 * nothing, or return null or -1, while no handler exists.
 */
package com.evvato.filetransfer.transfer;

import android.util.Log;

import com.evvato.filetransfer.aidl.FileTransferMessage;
import com.evvato.filetransfer.filemd5.MD5Thread;
import com.evvato.filetransfer.filemd5.VerifyMD5;
import com.evvato.filetransfer.notify.ICleanDiskNotify;
import com.evvato.filetransfer.notify.IFileProgressNotify;
import com.evvato.filetransfer.notify.IFileTransferStateNotify;
import com.evvato.filetransferservice.FileLog;
import com.evvato.net.constant.ConnStateConstant;
import com.evvato.net.out.IReceiver;
import com.evvato.net.processor.Data_ProcessorImpl;
import com.evvato.net.processor.IData_Processor;

import java.util.List;

public class FileTransfer implements IReceiver {

    private String id;

    private RecvDataProcess recvDataProcess;

    private IData_Processor netProcessor = new Data_ProcessorImpl();

    private IFileTransferStateNotify notify;


    /**
     * The MD5 worker takes from the process-wide VerifyMD5.md5TaskList, as DataCacheProcess serves
     * every connection: one for the process, ended with the cache worker when the last connection
     * closes.
     */
    private static MD5Thread md5Thread;
    /**
     * Number of open calls not yet matched by close, changed only under the FileTransfer class
     * lock.
     */
    private static int openCount = 0;

    /**
     * Leaves every field unset until open is called; until then cHandler is null and transfer
     * calls do nothing.
     */
    public FileTransfer() {
    }

    public FileTransfer(String ip, int port, IFileTransferStateNotify notify, IFileProgressNotify progressNotify) {
        open(ip, port, notify, progressNotify, null);
    }

    public FileTransfer(String ip, int port, IFileTransferStateNotify notify, IFileProgressNotify progressNotify, ICleanDiskNotify dBnotify) {
        open(ip, port, notify, progressNotify, dBnotify);

    }

    /**
     * The processor's id keys the notifiers and the ConversationHandler. The connection opens
     * last: its first state (CONN_SUCCESS) restarts the handler's workers, so the handler must
     * exist by then. dBnotify may be null, as the four-argument constructor passes.
     */
    public void open(String ip, int port, IFileTransferStateNotify notify, IFileProgressNotify progressNotify, ICleanDiskNotify dBnotify) {

        this.notify = notify;
        id = netProcessor.getID();
        NotifyManager.getNotifyManager().putProgressNotify(id, progressNotify);
        NotifyManager.getNotifyManager().putClearDiskNotify(id, dBnotify);
        cHandler = new ConversationHandler(new TransferSendToNet(netProcessor, this), id);

        synchronized (FileTransfer.class) {
            // Post-increment: only the call that finds 0 starts the MD5 worker, and the count
            // becomes 1.
            if (openCount++ == 0) {
                md5Thread = new MD5Thread(VerifyMD5.md5TaskList);
                md5Thread.start();
            }
        }

        recvDataProcess = new RecvDataProcess();
        recvDataProcess.start();
        initNet(ip, port);
    }


    private String initNet(String ip, int port) {
        netProcessor.registerRecv(this);
        netProcessor.registerConnState(this);
        netProcessor.open(ip, port);
        return netProcessor.getID();
    }


    /**
     * -1 until the first stateChange; after that it holds the last style reported.
     */
    private int state = -1;

    private ConversationHandler cHandler = null;


    public List<FileTransferMessage> getFileSnapList() {
        if (cHandler != null) {
            return cHandler.getFileSnapList();
        }
        return null;
    }

    /**
     * 开始下载文件
     *
     * @param remoteFileName
     * @param localFilePath
     */
    public void downloadFile(String remoteFileName, String localFilePath) {
        if (cHandler != null) {
            FileLog.d("cHandler != null dProcess  addTask");
            cHandler.addDownloadTask(remoteFileName, localFilePath);
        }
    }

    /**
     * 开始上传
     *
     * @param localFileName
     */
    public void uploadFile(String localFileName) {
        if (cHandler != null) {
            FileLog.d("添加一个上传任务 " + localFileName);
            // Uploads with an empty remote name.
            cHandler.addUploadTask(localFileName, "");
        }
    }

    public void uploadFile(String localFileName, String remoteFileName) {

        if (cHandler != null) {
            FileLog.d("添加一个上传任务 " + localFileName);
            cHandler.addUploadTask(localFileName, remoteFileName);
        }
    }

    /**
     * 用户暂停
     *
     * @param fileName
     * @param localFilePath
     */
    public int pauseFileTransfer(String fileName, String localFilePath) {
        if (cHandler != null) {
            return cHandler.pauseTask(fileName, localFilePath);
        }
        // -1 means no handler exists yet.
        return -1;
    }


    public void updateFileTime(String localFilePath) {

        if (cHandler != null) {
            // The clean-disk notifier may be null, as the four-argument constructor registers
            // null.
            ICleanDiskNotify dBnotify = NotifyManager.getNotifyManager().getDBnotify(id);
            if (dBnotify != null) {
                dBnotify.updateFileTime(localFilePath);
            }
        }

    }


    @Override
    public void dealBackData(String id, byte[] data) {
        Log.i("dealBackData", "  收到的 数据  dealBackData  数据长度" + data.length);
        if (recvDataProcess != null) {
            // Queues the raw packet with the connection id for the receive thread; this call
            // blocks while that queue is full.
            recvDataProcess.add(data, id);
        } else {
            Log.i("dealBackData", "  (recvDataProcess== null");
        }

    }


    @Override
    public void sendState(String id, int style, byte[] data) {

    }


    @Override
    public void stateChange(String id, int style, Object o) {
        // Error styles pause the handler and success styles resume it; every style is then passed
        // to the notifier and recorded as state, in that order.
        if (style == ConnStateConstant.RECV_EXCEPTION || style == ConnStateConstant.SEND_EXCEPTION
                || style == ConnStateConstant.RECONN_EXCEPTION) {
            connException();
        } else {
            if (style == ConnStateConstant.RECONN_SUCCESS || style == ConnStateConstant.CONN_SUCCESS) {
                reConnSuccess();
            }
        }
        notify.transferConnStateChange(id, style, o);
        setState(style);
        Log.i("状态", " " + style);
    }

    private void connException() {
        Log.i("", "接收异常或发送异常暂停下载跟上传");
        if (cHandler != null) {
            cHandler.stop();
        }
    }

    private void reConnSuccess() {
        Log.i("", "重连成功,继续未完任务");
        if (cHandler != null) {
            cHandler.reStartPoint();
        }
    }


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean connectIsSuccess() {
        if (netProcessor != null) {
            // The cast holds because netProcessor is always created as a Data_ProcessorImpl.
            return ((Data_ProcessorImpl) netProcessor).isSuccess();
        } else {
            return false;
        }
    }

    public void setNetLimited(boolean isLimited, int limitedValue) {
        if (netProcessor != null) {
            Log.i("nimeifu", "限速了吗 " + isLimited + "   " + limitedValue);
            netProcessor.setNetLimited(isLimited, limitedValue);
        }
    }


    /**
     * Gives the same value that open stored in id.
     */
    public String getId() {
        return netProcessor.getID();
    }


    /**
     * Consumers stop before the network closes. Notifiers stay registered in NotifyManager after
     * close. The workers shared by the process stop only with its last open connection.
     */
    public void close() {

        if (recvDataProcess != null) {
            recvDataProcess.exit();
        }
        if (cHandler != null) {
            cHandler.exit();
        }
        if (netProcessor != null) {
            netProcessor.close();
        }
        synchronized (FileTransfer.class) {
            // recvDataProcess is set to null below, so a second close of the same instance skips
            // the decrement. With two connections open, closing one leaves 1 and the workers keep
            // running; closing the other reaches 0 and ends both.
            if (recvDataProcess != null && --openCount == 0) {
                md5Thread.exit();
                DataCacheProcess.getProcess().exit();
            }
            recvDataProcess = null;
        }
    }
}
