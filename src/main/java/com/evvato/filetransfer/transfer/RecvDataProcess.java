/*
 * Worker thread that parses incoming packets and dispatches them by command. add puts each packet
 * and its connection id at the end of a deque bounded at 100. run takes packets in order, drops
 * any shorter than the 21-byte header, copies the bytes after the header as payload and parses the
 * header. It then looks up the local conversation by id: a known one gets its remote id recorded
 * and goes to the CMDProcess method for the command, and an unknown one is reported through
 * conversationNotExist. The loop ends on interrupt, which exit triggers.
 */
package com.evvato.filetransfer.transfer;

import android.util.Log;

import com.evvato.filetransfer.aidl.FileTransferMessage;
import com.evvato.filetransfer.bean.ConversationMessage;
import com.evvato.filetransfer.bean.PackHeadMassage;
import com.evvato.filetransfer.consts.CommandConst;
import com.evvato.filetransfer.packagehead.PackHeadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;

public class RecvDataProcess extends Thread {

    /**
     * Bytes of packet header; the payload starts at this index, e.g. a 121-byte packet gives a
     * 100-byte payload.
     */
    public static final int PACKHEADLENGTH = 21;


    /**
     * Holds at most 100 packets; add blocks the calling thread while the deque is full.
     */
    private LinkedBlockingDeque<DataBean> dataList = new LinkedBlockingDeque<>(100);
    private boolean flag = true;

    /**
     * CMD 处理类  对包头进行分析完成之后  拿到数据  更具数据的情况进行处理返回
     */
    private CMDProcess cmdProcess = CMDProcess.getProcess();

    @Override
    public void run() {

        // Obtains the cache processor, shared by the process's connections, before the loop.
        DataCacheProcess.getProcess();
        while (!isInterrupted()) {


            try {
                // Blocks until a packet arrives; an interrupt while waiting throws
                // InterruptedException, which breaks the loop, and an interrupt between packets is
                // seen by isInterrupted.
                DataBean take = dataList.takeFirst();
                if (take == null) continue;

                byte[] data = take.getData();
                String netId = take.getId();
                int length = data.length;
                // Too short to hold a header, e.g. 10 bytes: the packet is skipped.
                if (length < PACKHEADLENGTH) {
                    Log.i("test", "length < PACKHEADLENGTH   --------------eeeeeee");
                    continue;
                }

                byte[] realData = null;
                // A packet of exactly 21 bytes leaves realData null, and the handlers below
                // receive null as payload.
                if (length > PACKHEADLENGTH) {
                    ByteArrayOutputStream copySteam = new ByteArrayOutputStream();
                    copySteam.write(data, PACKHEADLENGTH, data.length - PACKHEADLENGTH);
                    realData = copySteam.toByteArray();

                }

                // The parser gets the whole array, header and payload together.
                PackHeadMassage packHeadMassage = PackHeadUtil.parserPackHead(data);
                byte cmd = packHeadMassage.getCmd();
                // 远程会话ID
                int remoteConversationID = packHeadMassage.getRemoteConversationID();
                //本地会话ID
                int localConversationID = packHeadMassage.getLocalConversationID();
                //  数据偏移量的起始地址
                long offset = packHeadMassage.getOffset();
                // 常规包头的 数据部分长度  数据类型的数据 这里是   md5 字节  或者下载的时候需要的字节
                int dataSize = packHeadMassage.getDataSize();
                if (ConversationManager.getInstance().isInclude(localConversationID)) {
                    ConversationMessage message = ConversationManager.getInstance().getConversation(localConversationID);
                    // isInclude may pass and the lookup still return null; such a packet is
                    // skipped.
                    if (message == null) {
                        Log.i("recvProcess", "message 为空");
                        continue;
                    }
                    // The peer's conversation id is stored again on every packet of this
                    // conversation.
                    message.setRemoteID(remoteConversationID);

                    FileTransferMessage downloadMessage = message.getMessage();
                    boolean isMD5 = message.isMD5();
                    File localFile = message.getLocalFile();
                    File torrentFile = message.getTorrentFile();
                    String remoteName = message.getRemoteName();
                    String localFilePath = message.getLocalFilePath();
                    switch (cmd) {
                        // cmd is a signed byte, so -5 is the value 251 the log mentions; it ends
                        // the conversation the same way as CMD_CONVERSATION_OVER. Commands not
                        // listed below fall through with no action.
                        case -5:
                            Log.i("test", "接收到 251 错误指令");
                            cmdProcess.conversionOver(message, localFilePath);
                            break;
                        case CommandConst.CMD_CONVERSATION_OVER:
                            cmdProcess.conversionOver(message, localFilePath);
                            break;
                        case CommandConst.CMD_CONVERSATION_NOT_EXIST:
                            cmdProcess.conversionNotExist(localConversationID);
                            break;
                        case CommandConst.CMD_REQUEST_RECV_UPLOAD_FILE:

                            cmdProcess.request_UploadFile(netId, localConversationID, remoteConversationID, offset, dataSize, message, realData, downloadMessage, isMD5, localFilePath, remoteName);
                            break;
                        case CommandConst.CMD_REQUEST_DOWNLOAD_MD5_DATA:
                            cmdProcess.request_DownloadMD5(localConversationID, remoteConversationID, dataSize, message, torrentFile, remoteName);
                            break;
                        case CommandConst.CMD_REQUEST_START_UPLOAD_DATA:
                            cmdProcess.request_StartUploadData(netId, localConversationID, remoteConversationID, realData, offset, dataSize, message, localFile, torrentFile);
                            break;
                        case CommandConst.CMD_REQUEST_UPLOAD_DATA:

                            cmdProcess.request_UploadData(netId, localConversationID, remoteConversationID, offset, dataSize, message, localFile, torrentFile);
                            break;
                        case CommandConst.CMD_REQUEST_RECV_DOWNLOAD_DATA:
                            // This uses the request_UploadData overload that takes the payload and
                            // download message, not the one used above.
                            cmdProcess.request_UploadData(netId, localConversationID, remoteConversationID, realData, offset, dataSize, message, downloadMessage, isMD5, localFilePath, remoteName);
                            break;
                        case CommandConst.CMD_REQUEST_FILE_NOT_EXIST:

                            cmdProcess.downloadFileNotExist(netId, localConversationID, offset, isMD5, localFilePath, remoteName, downloadMessage);
                            break;
                        case CommandConst.CMD_RECV_ALL_DATA_COMPLETE:

                            cmdProcess.recv_complete(netId, localConversationID, remoteConversationID, offset, dataSize, message, localFile, torrentFile, remoteName);
                            break;
                        case CommandConst.CMD_REQUEST_UPLOAD_FILE_EXIST:
                            cmdProcess.uploadFileExist(netId, localConversationID, remoteConversationID, localFile);
                            break;
                        case CommandConst.CMD_REQUEST_FILE_UPLOADING:
                            cmdProcess.request_fileUploading(netId, localConversationID, localFile);
                            break;
                        case CommandConst.CMD_EXIST_COGNOMINAL_FILE:
                            cmdProcess.cognominalFileExist(netId, localConversationID, localFile);
                            break;
                    }
                } else {
                    Log.i("nima", localConversationID + "localID     " + remoteConversationID);
                    // No local conversation has this id, so the header's local and remote ids are
                    // passed on as they came.
                    cmdProcess.conversationNotExist(localConversationID, remoteConversationID);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }

    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void add(byte[] data, String id) {

        try {
            DataBean b = new DataBean(data, id);
            // An interrupt while this blocks on a full deque drops the packet after printing the
            // trace.
            dataList.putLast(b);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void exit() {
        Log.i("exit", "RecvDataProcess  这里执行了没");
        // Ends run at the next loop check, or at once if it is blocked in takeFirst.
        interrupt();
    }
}
