/*
 * Buffers incoming download pieces per local file and writes them to disk in blocks of up to
 * cacheSize bytes, all on one worker thread. Producers hand FileMessage objects to add(). The
 * singleton thread returned by getProcess() takes them in order and appends each piece to the
 * ByteArrayOutputStream kept in cacheMap under the local path. After every piece it either asks
 * the peer for the next one, flushes a full buffer, or flushes the final buffer, and each flush
 * checks disk space through notifyClear and then verifies the data with VerifyBlock.
 * cacheBlockSize on the ConversationMessage holds the file offset where the current buffer starts.
 */
package com.evvato.filetransfer.transfer;

import android.util.Log;

import com.evvato.filetransfer.aidl.FileTransferMessage;
import com.evvato.filetransfer.bean.ConversationMessage;
import com.evvato.filetransfer.bean.FileMessage;
import com.evvato.filetransfer.consts.CommandConst;
import com.evvato.filetransfer.consts.TransferStateNotifyConst;
import com.evvato.filetransfer.notify.ICleanDiskNotify;
import com.evvato.filetransfer.packagehead.PackHeadUtil;
import com.evvato.filetransfer.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingDeque;

/**
 *  1 开辟缓冲区
 *      1.1 存放数据：队列、标识符 String 
 *      1.2 缓冲区的大小 4M
 *      
 *  2 缓冲区处理   
 *      2.1 开辟线程，一直在队列中的取出数据     
 *      2.2 给出判断条件
 *          2.2.1 首次写缓冲区
 *          2.2.2 接受指定大小
 *          2.2.3 缓冲区未接受到指定大小
 *          2.2.4 缓冲区已接受到指定大小
 *          
 *  3 接受到指定的大小，写入到磁盘中
 *      3.1 是否为最后的数据 < 64k 
 *          3.1.1 请求接受数据的大小
 *      3.2 清空缓冲区
 */
public class DataCacheProcess extends Thread {
    /**
     * Single shared instance. It is null until getProcess() runs and again after exit(), so the
     * next getProcess() call builds and starts a new thread.
     */
    private static DataCacheProcess process;
    
    /**
     * Flush threshold in bytes (4194304). It is also the initial capacity of each buffer, the
     * alignment a file's first piece must have in firstWrite, and part of the free-space margin in
     * notifyClear.
     */
    public static int         cacheSize            = 1024 * 1024 * 4;   //缓冲区的大小

    //开辟缓冲队列
    private LinkedBlockingDeque<FileMessage>  cachePackList = new LinkedBlockingDeque<FileMessage>(2000);

    //写缓冲区
    private Map<String, ByteArrayOutputStream> cacheMap        = Collections.synchronizedMap(new TreeMap<String, ByteArrayOutputStream>());

    //单例模式
    private DataCacheProcess() {
    }
    
    //单例模式
    public static synchronized DataCacheProcess getProcess() {
        // The check runs under the class lock, so concurrent callers share one instance and the
        // thread is started once per instance.
        if (process == null) {
            process = new DataCacheProcess();
            process.start();
        }
        
        return process;
    }

    /**
     * Takes one piece per pass and branches on whether its local path already has a cacheMap
     * entry. A path without an entry goes to firstWrite, which creates an entry only for larger
     * files.
     */
    public void run() {
        while (!isInterrupted()) {
            FileMessage fileMessage = null;
            try {
                // Blocks until a piece is queued. exit() interrupts this wait, and the break below
                // then ends the loop.
                fileMessage = cachePackList.takeFirst();
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
            
            byte[] data = fileMessage.getData();//数据
            long offset = fileMessage.getOffset();//数据的偏移量
            long dataSize = fileMessage.getDataSize();//数据的大小
            long fileSize = fileMessage.getFileSize();//文件的大小
            ConversationMessage conversationMessage = fileMessage.getConversationMessage();//获取会话消息
            
            // A piece without a conversation is dropped, and no further data is requested for it.
            if (conversationMessage == null)
                continue;
            
            String connectId = conversationMessage.getConnectId();
            String remoteName = conversationMessage.getRemoteName();//远端的文件名称
            String localFilePath = conversationMessage.getLocalFilePath();//本地存放的路径
            int localID = conversationMessage.getLocalID();
            int remoteID = conversationMessage.getRemoteID();
            FileTransferMessage fileMsg = fileMessage.getFileMessage();
            long cacheBlockSize = conversationMessage.getCacheBlockSize();//缓冲区块大小
            
            Log.d("下标测试", offset + "      前面是包的下标    后面是缓冲区的下标" + cacheBlockSize+"   数据包大小"+dataSize+"   "+localFilePath);
            
            if (cacheMap.containsKey(localFilePath)) {
                Log.d("testCache", "非首次写入缓冲区");
                ByteArrayOutputStream baosCache = cacheMap.get(localFilePath);
                // The key can exist with a null value, so a fresh buffer is installed to give the
                // write below a target.
                if (baosCache == null) {
                    Log.i("baosCache", "baosCache 为空");
                    baosCache = new ByteArrayOutputStream(cacheSize);
                    cacheMap.put(localFilePath, baosCache);
                }
                
                //缓冲区为空时，以当前偏移量作为缓冲区下标
                if (baosCache.size() == 0) {
                    // An empty buffer means this piece starts a new block, so its offset becomes
                    // the disk position where the whole buffer is later written. For example, a
                    // piece at 4194304 arriving after a reset makes the buffer's bytes land from
                    // 4194304 onward on disk.
                    conversationMessage.setCacheBlockSize(offset);
                    cacheBlockSize = offset;
                    Log.i("测试下标", localFilePath + "baosCache.size() == 0" + "    " + offset + "    offset" + offset + "   dataSize" + dataSize);

                }
                
                try {
                    Log.d("testCache", localFilePath + "没有接受到指定打下,继续请求数据 offset" + offset + "    数据大小" + dataSize + "此时缓冲区的大小" + baosCache.size() + "  缓冲区下标" + cacheBlockSize);
                    // The buffer stores no offsets. Each byte's disk position is cacheBlockSize
                    // plus its index in the buffer, so pieces must arrive contiguous and in order.
                    baosCache.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                long offerPack = offset + dataSize;
                // packCount is the number of bytes still missing after this piece. With fileSize
                // 10000000, offset 9900000 and dataSize 65536 it is 34464, which is within PIECE
                // at 65536, so the buffer is flushed as the last one.
                long packCount = (fileSize - (offerPack));
                Log.d("testCache", "非首次写入缓冲区  (fileSize - (offset + dataSize)  "+packCount);
                
                if (packCount <= CMDProcess.PIECE) {//写入之后剩余的数据不超过64k，直接将缓冲区写入文件
                    lastPack(connectId, offset, dataSize, fileSize, localFilePath, conversationMessage, remoteName, localID, remoteID, fileMsg, cacheBlockSize, baosCache,localFilePath);
                } else {
                    Log.d("testCache", "不是最后第二块");
                    // With equal pieces that divide cacheSize, the buffer reaches the threshold
                    // exactly: 64 pieces of 65536 bytes make 4194304.
                    if (baosCache.size() >= cacheSize) {
                        dealCacheFull(connectId, offset, dataSize, fileSize, localFilePath, conversationMessage, remoteName, localID, remoteID, fileMsg, cacheBlockSize, baosCache,localFilePath);
                    } else {
                        // 未指定大小则继续请求数据
                            Log.d("testCache -", "没有接受到指定打下,继续请求数据 offset" + (offset + dataSize)   + " " +localFilePath);
                            // The buffer is neither full nor the last one, so only the piece after
                            // this one is requested.
                            requestData(connectId, fileMsg, offset, dataSize, localFilePath, fileSize, localID, remoteID, remoteName);
                    }
                }
            } else {
                firstWrite(connectId, data, offset, dataSize, fileSize, localFilePath, conversationMessage, remoteName, localID, remoteID, fileMsg, localFilePath);
            }
        }
    }
    
    //-----------首次接受到文件---------------
    //首次写接受到数据
    private void firstWrite(String connectId, byte[] data, long offset, long dataSize, long fileSize, String localFilePath, //
            ConversationMessage conversationMessage, String remoteName, int localID, int remoteID, //
            FileTransferMessage fileMsg, String key) {
        // Handles the first piece seen for a path. Its offset must be a multiple of cacheSize,
        // such as 0 or 8388608. Any other offset is only logged: no buffer is made and nothing is
        // requested.
        Log.i("testCache", "首次写入缓冲区" + fileSize);
        if (offset % (cacheSize) == 0) {//-----------分块接受数据---------------
            // A file of at most two PIECEs is written straight to disk at the piece's offset, and
            // no cacheMap entry is created for it.
            if (fileSize <= CMDProcess.PIECE * 2) { //-----------文件较小---------------
                Log.i("testCache", "fileSize <= DealRecvDataThread.PIECE * 2" + "  " + fileSize);
                // The write runs only if notifyClear reports room. A failed write gets one more
                // space check and one retry, and a second failure is only printed.
                if (notifyClear(connectId, localFilePath)) {
                    try {
                        IODataWriter.write(data, offset, localFilePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (notifyClear(connectId, localFilePath)) {
                            try {
                                IODataWriter.write(data, offset, localFilePath);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            // Without room, the task is paused and NO_FREESPACE is reported, and
                            // no further data is requested.
                            noFileCanDelete(connectId, localID, key, remoteName);
                            return;
                        }
                    }
                } else {
                    noFileCanDelete(connectId, localID, key, remoteName);
                    return;
                }
            } else {//-----------文件较大---------------
                Log.i("testCache", " 比 piece 的两倍大" + fileSize);
                // For a larger file, a buffer is started for the path and this offset is recorded
                // as the place the buffer will be written.
                ByteArrayOutputStream baosCache = new ByteArrayOutputStream(cacheSize);
                cacheMap.put(localFilePath, baosCache);
                conversationMessage.setCacheBlockSize(offset);
                Log.i("首次写入的偏移量", offset + "   首次写入的偏移量" + localFilePath);
                try {
                    baosCache.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached for both file sizes once the first piece is stored, so the peer is asked for
            // the next piece.
            requestData(connectId, fileMsg, offset, dataSize, localFilePath, fileSize, localID, remoteID, remoteName);
        } else {
            Log.i("首次写入偏移量不是合法的", offset + "  ");
        }
    }
    
    /**
     * Returns whether the data may be written. A cleaner registered for the connection decides
     * when one exists. Otherwise free space at the path must exceed cacheSize plus 50 MiB, that is
     * more than 4194304 + 52428800 = 56623104 bytes.
     */
    private boolean notifyClear(String publicKey, String localFileName) {
        ICleanDiskNotify cleanDisk = NotifyManager.getNotifyManager().getDBnotify(publicKey);
        if (cleanDisk != null) {
            return cleanDisk.cleanDisk(localFileName);
        } else {
            long doNotDeleteSize = (long) 1024 * 1024 * 50;//50M
            return (FileUtils.getFileFreesize(localFileName) > (cacheSize + doNotDeleteSize)); //剩余空间需大于缓冲区大小加50M
      }
    }

    /**
     * Writes a full buffer at cacheBlockSize, empties it, and picks where the transfer continues.
     * If the write throws, space is checked again and the write is retried once. A second throw is
     * only printed, and the flow still goes on to verification.
     */
    private void dealCacheFull(String connectId, long offset, long dataSize, long fileSize, String localFilePath, ConversationMessage conversationMessage, String remoteName, int localID, 
            int remoteID, FileTransferMessage fileMsg, long cacheBlockSize, ByteArrayOutputStream baosCache, String key) {
        Log.i("testCache", "缓冲区已接受指定大小" + localFilePath + "   offset" + offset + "  datasize" + dataSize);
        Log.i("testCache", "写入之前 offset" + cacheBlockSize + "   数据长度 " + baosCache.size() + "  "+localFilePath);
        if (notifyClear(connectId, localFilePath)) {//--------------清理磁盘---------------
            try {
                IODataWriter.write(baosCache.toByteArray(), cacheBlockSize, localFilePath);
            } catch (IOException e) {
                e.printStackTrace();
                if (!notifyClear(connectId, localFilePath)) {
                    noFileCanDelete(connectId, localID, key, remoteName);
                    return;
                }
                try {
                    IODataWriter.write(baosCache.toByteArray(), cacheBlockSize, localFilePath);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // Emptying the buffer sends the next piece through the size()==0 branch in run, which
            // takes that piece's offset as the new cacheBlockSize.
            baosCache.reset();
            // On success, the piece after the current offset is requested. On failure, the request
            // restarts from the last verified block.
            if (VerifyBlock.verifyBlock(conversationMessage, offset, dataSize)) {//--------------验证数据---------------
                Log.d("testCache", "缓冲区已接受指定大小 验证通过");
                Log.d("testCache", "请求的" + offset + "   " + dataSize);
                requestData(connectId, fileMsg, offset, dataSize, localFilePath, fileSize, localID, remoteID, remoteName);
            } else {
                long verifyBlockNum = conversationMessage.getVerifyBlockNum();
                long blockSize = conversationMessage.getBlockSize();
                // The resume point is the end of the last verified block. For example, blockSize
                // 1048576 and verifyBlockNum 3 give 3145728; requestData adds its 64 KiB step to
                // the offset it gets, so it is handed one step less.
                long start = blockSize * verifyBlockNum;
                Log.i("testCache", localFilePath + "缓冲区已接受指定大小  验证不通过  从这个下标开始继续接收数据" + start + "      块的大小" + blockSize + "    已验证的块个数" + verifyBlockNum + "     当前缓冲区的下标" + cacheBlockSize);
                requestData(connectId, fileMsg, start - CMDProcess.PIECE, dataSize, localFilePath, fileSize, localID, remoteID, remoteName);
            }
        } else {
            // Without room, the buffer keeps its data and the task is paused with NO_FREESPACE.
            noFileCanDelete(connectId, localID, key, remoteName);
        }
    }
    
    /**
     * Writes the final buffer for a path once at most PIECE bytes remain after the current piece.
     * It uses the same space check and single retry as dealCacheFull.
     */
    private void lastPack(String connectId, long offset, long dataSize, long fileSize, String localFilePath, ConversationMessage conversationMessage, String remoteName, 
            int localID, int remoteID, FileTransferMessage fileMsg, long cacheBlockSize, ByteArrayOutputStream baosCache, String key) {
        Log.d("testCache", "(fileSize - (offset + dataSize)) <= DealRecvDataThread.PIECE" + fileSize + "  " + (offset + dataSize));
        Log.d("testCache", "写入之前 offset" + cacheBlockSize + "   数据长度 " + baosCache.size());
        if (notifyClear(connectId, localFilePath)) {
            try {
                IODataWriter.write(baosCache.toByteArray(), cacheBlockSize, localFilePath);
            } catch (IOException e) {
                e.printStackTrace();
                if (!notifyClear(connectId, localFilePath)) {
                    noFileCanDelete(connectId, localID, localFilePath, remoteName);
                    try {
                        baosCache.flush();
                        baosCache.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    return;
                }
                try {
                    IODataWriter.write(baosCache.toByteArray(), cacheBlockSize, localFilePath);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                baosCache.flush();
                // Closing a ByteArrayOutputStream has no effect, so the buffer can still be reset
                // and refilled below.
                baosCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            if (VerifyBlock.verifyBlock(conversationMessage, offset, dataSize)) {
                Log.i("testCache", "验证通过倒数第二块");
                try {
                    // Dropping the entry after a verified final write means any later piece for
                    // this path starts again in firstWrite.
                    cacheMap.remove(localFilePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // requestData sizes this request to the bytes left after offset + dataSize when
                // that is below PIECE, so only the tail is asked for.
                requestData(connectId, fileMsg, offset, dataSize, localFilePath, fileSize, localID, remoteID, remoteName);
            } else {
                //从已验证的块之后重新请求
                // The refetched pieces start a new buffer at their own offset.
                baosCache.reset();
                // The cacheMap entry is kept here, so the refetched pieces continue through run
                // instead of firstWrite.
                long verifyBlockNum = conversationMessage.getVerifyBlockNum();
                long blockSize = conversationMessage.getBlockSize();
                long start = blockSize * verifyBlockNum;
                Log.i("testCache", "验证不通过倒数第二块" + "   从这个下标开始继续接收数据" + start + "      块的大小" + blockSize + "    已验证的块个数" + verifyBlockNum);
                requestData(connectId, fileMsg, start - CMDProcess.PIECE, dataSize, localFilePath, fileSize, localID, remoteID, remoteName);
            }
        } else {
            // Without room, the task is paused and the entry stays in cacheMap.
            noFileCanDelete(connectId, localID, localFilePath, remoteName);
            try {
                baosCache.flush();
                baosCache.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Publishes progress and sends one CMD_REQUEST_UPLOAD_DATA header for the piece at offset +
     * PIECE. Take PIECE at 65536 and fileSize 200000. Offset 65536 with dataSize 65536 leaves
     * 68928 bytes, so 65536 bytes are asked for at 131072. Offset 131072 leaves 3392, so 3392
     * bytes are asked for at 196608.
     */
    private void requestData(String connectId, FileTransferMessage fileMsg, long offset, long dataSize, String localFilePath, long fileSize, int localID, int remoteID, String remoteName) {
        // DOWNLOADING_FILE is both the stored state and the state sent with the progress notice.
        // The completed length is offset + dataSize.
        fileMsg.setState(TransferStateNotifyConst.DOWNLOADING_FILE);
        long completePackCount = offset + dataSize;
        fileMsg.setCompleteLength(completePackCount);
        fileMsg.setFileLength(fileSize);
        NotifyManager.notifyProgress(connectId, TransferStateNotifyConst.DOWNLOADING_FILE, remoteName, localFilePath, completePackCount, fileSize, false, true);
        long noComplete = (fileSize - (completePackCount));
        int size;
            // Once completePackCount reaches fileSize, the second test fails and the size falls
            // back to dataSize.
            if (noComplete < CMDProcess.PIECE && completePackCount < fileSize) {
                size = (int) (noComplete);
            } else {
                size = (int) dataSize;
            }

        byte[] packet = PackHeadUtil.createPackHead(CommandConst.CMD_REQUEST_UPLOAD_DATA, localID, remoteID, offset + CMDProcess.PIECE, size);
        
        ConversationHandler conversationHandler = ConversationManager.getInstance().getHandler(localID);
        // Without a handler for localID nothing is sent, although progress was already reported.
        if (conversationHandler != null) {
            conversationHandler.sendData(packet);
            Log.i("- testCache -", " requestData " + localFilePath + " offset " + offset);
        }
    }
    
    //移除
    public void removeCache(String key){
        // Drops the buffer for one path, so a later piece for that path goes through firstWrite.
        if (cacheMap.containsKey(key)) {
            try {
                cacheMap.remove(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 取消下载或中断时清空所有缓冲区
    public void clearCache() {
        Log.i("clearCache", "清空写的所有缓冲区");
        // Iterating a synchronizedMap view requires holding its lock. The loop only logs the
        // buffers that are not null.
        synchronized (cacheMap) {
            for (String key : cacheMap.keySet()) {
                ByteArrayOutputStream baos = cacheMap.get(key);
                if(baos != null){
                    Log.i("clearCache", "一个缓冲区被释放  " + key);
                }
            }
        }
        // Drops every buffer and every queued piece, so pieces not yet taken are discarded.
        cacheMap.clear();
        cachePackList.clear();
    }

    public void noFileCanDelete(String connectId, int localID, String localFilePath, String remoteName) {
        // The conversation's task is paused only if its handler still exists.
        ConversationHandler conversationHandler = ConversationManager.getInstance().getHandler(localID);
        if (conversationHandler != null) {
            conversationHandler.pauseTask(remoteName, localFilePath);
        }
        // NO_FREESPACE is reported with zero progress after the task is paused.
        NotifyManager.notifyProgress(connectId, TransferStateNotifyConst.NO_FREESPACE, remoteName, localFilePath, 0, 0, false, true);
    }

    public void add(FileMessage fileMessage) {
        // offer never blocks. With 2000 pieces already queued it returns false, and this piece is
        // not queued.
        cachePackList.offer(fileMessage);
    }

    public void exit() {
        // The interrupt ends a takeFirst wait, or the loop check once the current piece is
        // finished.
        this.interrupt();
        clearCache();
        // Clearing the singleton lets getProcess() start a fresh thread.
        process = null;
    }
}
