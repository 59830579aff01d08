package com.evvato.filetransfer.transfer;

import android.util.Log;

import com.evvato.filetransfer.aidl.FileTransferMessage;
import com.evvato.filetransfer.bean.ConversationMessage;
import com.evvato.filetransfer.bean.ExceptionConversation;
import com.evvato.filetransfer.bean.FileMessage;
import com.evvato.filetransfer.consts.CommandConst;
import com.evvato.filetransfer.consts.TransferStateNotifyConst;
import com.evvato.filetransfer.filemd5.VerifyMD5;
import com.evvato.filetransfer.notify.ICleanDiskNotify;
import com.evvato.filetransfer.packagehead.PackHeadUtil;
import com.evvato.filetransfer.utils.FileUtils;
import com.evnetix.utils.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class CMDProcess {
    public static final int PIECE = 65536;
    public static int piece = 65536;
    private static CMDProcess process;
    
    private CMDProcess(){
    }
    public synchronized static CMDProcess getProcess(){
        if(process== null){
            process = new CMDProcess();
        }
        return process;
    }
    /**
     * 
     * @方法名称:conversationNotExist
     * @功能描述: 用于被动方发起,告诉对方会话不存在
     * @param remoteID
     * @param localID
     * @返回值类型:void
     */
    public void conversationNotExist(int remoteID,int localID){
        Log.i("","发送    CMD_CONVERSATION_NOT_EXIST  CMD_CONVERSATION_OVER");
        byte[] byte_param = PackHeadUtil.createPackHead(CommandConst.CMD_CONVERSATION_OVER,
                remoteID, localID, 0, 0);
        sendData(remoteID,byte_param); 
    }
    /** 
     * @方法名称:sendData
     * @功能描述: 发送中心
     * @返回值类型:void
     */
    private void sendData(int localID, byte[] byte_param) {
        
        ConversationHandler handle =	ConversationManager.getInstance().getHandler(localID);
        Log.d("", "handler.sendData(createPackHead);"+handle+"  00000===  "+localID);
        if(handle!=null){
            handle.sendData(byte_param);
            Log.d("", "handler.sendData(createPackHead);");
        }
    }
    
    /**
     * 
     * @方法名称:conversionNotExist
     * @功能描述: 主动方收到
     * @param localID
     * @返回值类型:void
     */
    public void conversionNotExist(int localID) {
       Log.d("","接收到CMD_CONVERSATION_NOT_EXIST");
       releaseConversation(localID);
    }
    /**
     * 
     * @方法名称:uploadFileExist
     * @功能描述:文件已经存在
     * @param folder
     * @param remoteID
     * @param localID
     * @param dataFile
     * @返回值类型:void
     */
    public void uploadFileExist(String folder,int remoteID,int localID,File dataFile) {
        Log.i("","CMD_REQUEST_UPLOAD_FILE_EXIST "+dataFile.getAbsolutePath());
        NotifyManager.notifyProgress(folder, TransferStateNotifyConst.UPLOAD_FILE_EXIST, null, dataFile.getAbsolutePath(),0, dataFile.length(),false, false);
        releaseConversation(remoteID);
        Log.i("","CMD_REQUEST_UPLOAD_FILE_EXIST 已经移除该会话");
        byte[] byte_param = PackHeadUtil.createPackHead(CommandConst.CMD_CONVERSATION_OVER,
                remoteID, localID, 0, 0); 
        sendData(remoteID,byte_param);
    }
    /**
     * 
     * @方法名称:cognominalFileExist
     * @功能描述:CMD_EXIST_COGNOMINAL_FILE
     * @param folder
     * @param remoteID
     * @param dataFile
     * @返回值类型:void
     */
    
    public void cognominalFileExist(String folder,int remoteID,File dataFile) {
        NotifyManager.notifyProgress(folder, TransferStateNotifyConst.UPLOAD_EXIST_COGNOMINAL_FILE, null, dataFile.getAbsolutePath(), 0, dataFile.length(), false, false);
        releaseConversation(remoteID);
        Log.i("","CMD_EXIST_COGNOMINAL_FILE  上传文件同名,改名后再上传");
    }
    /**
     * 
     * @方法名称:request_fileUploading
     * @功能描述: CMD_REQUEST_FILE_UPLOADING
     * @param folder
     * @param remoteID
     * @param dataFile
     * @返回值类型:void
     */
    public void request_fileUploading(String folder,int remoteID,File dataFile) {
        Log.i("","CMD_REQUEST_FILE_UPLOADING");
        NotifyManager.notifyProgress(folder, TransferStateNotifyConst.UPLOADING_FILE_YET, null, dataFile.getAbsolutePath(), 0, dataFile.length(), false, false);
        releaseConversation(remoteID);
        Log.i("","CMD_REQUEST_FILE_UPLOADING  已经移除该会话 ");
    }
    
    /**
     * 
     * @方法名称:recv_complete
     * @功能描述: 数据接收完毕，主动方收到此cmd
     * @param folder
     * @param remoteID   远端ID
     * @param localID    本地ID 
     * @param offset
     * @param lenth
     * @param bean
     * @param localFile
     * @param dataFile
     * @param torrent_upload
     * @返回值类型:void
     */
    public void recv_complete(String folder,int remoteID,int localID,long offset,int lenth,ConversationMessage bean,File localFile,File dataFile,String torrent_upload) {
        Log.d("", "CMD_RECV_ALL_DATA_COMPLETE "+offset+" "+lenth+"本地  "+remoteID+"远端   "+localID);
        if(!bean.isMD5()){
            NotifyManager.notifyProgress(folder, TransferStateNotifyConst.UPLOAD_FILE_COMPLETE, null,localFile.getAbsolutePath(), localFile.length(), localFile.length(), false, false);
            ConversationHandler handler = ConversationManager.getInstance().getHandler(remoteID);
            if(handler!=null){
                handler.reduceResouce();
            }
            bean.setComplete(true);
            Log.d("", "上传成功"+localFile.getAbsolutePath());
            
        }else{
            bean.setMD5(false);
            try { 
                sendPack(dataFile,torrent_upload,bean.isMD5(),
                        localFile.length(),1,
                        remoteID,localID);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 
     * @方法名称:request_UploadData
     * @功能描述: 收到请求收到请求上传数据,被动方
     * @param folder
     * @param remoteID
     * @param localID
     * @param offset
     * @param lenth
     * @param bean
     * @param localFile
     * @param dataFile
     * @返回值类型:void
     */
    public void request_UploadData(String folder,int remoteID,int localID,long offset,int lenth,ConversationMessage bean,File localFile,File dataFile) {
        Log.d("", "CMD_REQUEST_UPLOAD_DATA "+offset+" "+lenth+"本地  "+remoteID+"远端   "+localID);
        NotifyManager.notifyProgress(folder, TransferStateNotifyConst.UPLOADING_FILE, null, localFile.getAbsolutePath(), offset, localFile.length(), false, false);
        uploadData(localID,remoteID, offset, lenth, bean.isMD5(), dataFile,localFile);
    }
    
    /**
     * 
     * @方法名称:request_StartUploadData
     * @功能描述: 收到请求 开始上传数据，主动方上传文件收到此cmd
     * @param folder
     * @param remoteID  对端Id  作为传送的localID
     * @param localID   本地ID，作为传送的remoteID
     * @param msg       协议收到包体
     * @param offset
     * @param lenth
     * @param bean        会话对象
     * @param localFile     本地 文件
     * @param dataFile       数据文件
     * @返回值类型:void
     */
    public void request_StartUploadData(String folder,int remoteID,int localID,byte[] msg,long offset,int lenth,ConversationMessage bean,File localFile,File dataFile) {
        Log.d("", "CMD_REQUEST_START_UPLOAD_DATA "+offset+" "+lenth+"本地  "+remoteID+" 远端   "+localID);
        NotifyManager.notifyProgress(folder, TransferStateNotifyConst.UPLOADING_FILE, null, localFile.getAbsolutePath(), ByteUtil.bytes2Long_c(msg),localFile.length(), false, false);
        uploadData(localID,remoteID, offset, lenth, bean.isMD5(), dataFile,localFile);
    }
    
    
    /**
     * 
     * @方法名称:request_DownloadMD5
     * @功能描述: 请求下载数据MD5文件
     * @param remoteID    对端Id  作为传送的localID
     * @param localID      本地ID，作为传送的remoteID
     * @param lenth
     * @param bean
     * @param dataFile   种子文件
     * @param torrent_download  种子文件地址
     * @返回值类型:void
     */
    public void request_DownloadMD5(int remoteID,int localID,int lenth,ConversationMessage bean,File dataFile,String torrent_download) {
        Log.d("", "CMD_REQUEST_DOWNLOAD_MD5_DATA   "+lenth);
        bean.setMD5(true);  //标记为接收MD5文件数据
        try {
            Log.d("", "本地ID   "+remoteID+"  远端ID   "+localID);
            sendPack(dataFile,torrent_download,bean.isMD5(),
                    dataFile.length(),0,
                    remoteID,localID);
            Log.d("", "本地ID   "+remoteID+"  远端ID   "+localID);
        }catch (FileNotFoundException e) {
            Log.d("", "-----种子文件路径错误---------------");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 
     * @方法名称:conversionOver
     * @功能描述: 会话结束，交给异常会话处理
     * @param bean
     * @param localFilePath
     * @返回值类型:void
     */
    public void conversionOver(ConversationMessage bean,String localFilePath) {
        Log.d("test", "CMD_CONVERSATION_OVER   "+localFilePath);
        exceptionConversation( bean);
    }
    /**
     * 
     * @方法名称:request_UploadData
     * @功能描述 :本地 被动方收到此包，开始检验数据，完成校验数据，会通知上一层CMD_RECV_ALL_DATA_COMPLETE，或重传此piece
     * @param folder
     * @param remoteID   远端ID
     * @param localID    本地ID
     * @param datas
     * @param offset
     * @param lenth
     * @param bean
     * @param messageParam
     * @param isWindow
     * @param dataPath          数据文件的 名字
     * @param localFilePath    数据文件的 名字
     * @返回值类型:void
     */
    public void request_UploadData(String folder,int remoteID,int localID,byte[] datas,long offset,int lenth,ConversationMessage bean,FileTransferMessage messageParam,boolean isWindow,String dataPath, String localFilePath) {
        long datafileSize = bean.getDataFileSize();
        if(isWindow){
            down_isMd5( datas,  localID,  remoteID,  offset,  lenth,
                    bean,  dataPath);
            return ;
        }
        try {
            RandomAccessFile dataRandomAccessFile = bean.getDataRAF();
            if(datafileSize==lenth){
                dataMin( folder,  datas,  localID,  remoteID,  offset,  lenth,
                        bean,  messageParam,  localFilePath,  dataPath,  datafileSize,  dataRandomAccessFile);
            } else if(lenth >= piece&&datafileSize-offset!=piece){
                DataCacheProcess.getProcess().add(new FileMessage(dataPath, datafileSize, offset, datas,lenth, bean, messageParam));
            } else {
                lastPack(folder,datas,localID,remoteID,offset,lenth,bean,messageParam,
                        localFilePath,dataPath,datafileSize,dataRandomAccessFile);
            }  
        } catch (IOException e) {
            e.printStackTrace();
            if(!notifyClean(folder,dataPath)){
             // 没有一个空间可以删除  ，提示 文件名字
                DataCacheProcess.getProcess().noFileCanDelete(folder, remoteID,dataPath, localFilePath);
            }
        }
    }
    
    /**
     * @方法描述:  通知上一层做一些清除的操作
     */
    private boolean notifyClean(String folder,String rootDir){
        ICleanDiskNotify cleanDiskNotifyer = NotifyManager.getNotifyManager().getDBnotify(folder);
           if(cleanDiskNotifyer!=null){
               return   cleanDiskNotifyer.cleanDisk( rootDir);
           } else {
               long blockSize = 50*1024*1024;
            if(FileUtils.getFileFreesize(rootDir)>DataCacheProcess.cacheSize+blockSize){
                return true;
            } else{
                return false;
            }
               
           }
    }
    /**
     * @方法描述:  下载完成，通知上一层把文件记入数据库
     */
    private void notifyAdd2DB(String folder, String localFilePath) {
        ICleanDiskNotify cleanDiskNotifyer = NotifyManager.getNotifyManager().getDBnotify(folder);
        if (cleanDiskNotifyer != null) {
            cleanDiskNotifyer.add2DB(localFilePath);
        }
    }
    /**
     * @方法描述:  协议接口：CMD_REQUEST_UPLOAD_FILE  收到
     */
    public void request_UploadFile(String folder,int remoteID,int localID, long lenth,int dataSize, ConversationMessage bean,
            byte[] message,FileTransferMessage messageParam,boolean isMD5,String dataPath, String localFilePath) {
        messageParam.setState(TransferStateNotifyConst.START_DOWNLOAD_FILE);
        messageParam.setFileLength(lenth);
        messageParam.setIsMD5((byte) (isMD5?0:1)); 
        NotifyManager.notifyProgress(folder, TransferStateNotifyConst.START_DOWNLOAD_FILE,localFilePath, dataPath, 0, lenth, isMD5, true); 
        Log.i("", "CMD_REQUEST_RECV_UPLOAD_FILE "+dataPath);
        if(dataSize==0){
            recvDataSizeZero( folder,localID,remoteID, lenth, bean,
                    messageParam, isMD5, localFilePath, dataPath);
        }
        else{ 
            Log.i("", "CMD_REQUEST_RECV_UPLOAD_FILE dataSize == 1");
            bean.setMD5(false);
                messageParam.setIsMD5((byte)0);
                bean.setDataFileSize( lenth);
                messageParam.setFileLength(lenth);
                File  datafile = new File(dataPath);
                try {
                    bean.setDataRAF(new RandomAccessFile(datafile, "rwd"));
                } catch (FileNotFoundException e) {
                    Log.d("", "FileNotFoundException setDataRAF" );
                    messageParam.setState(TransferStateNotifyConst.DOWNLOAD_FILE_CREATE_EXCEPTION);
                    NotifyManager.notifyProgress(folder, TransferStateNotifyConst.DOWNLOAD_FILE_CREATE_EXCEPTION, localFilePath, dataPath, 0, 0, isMD5, true);
                    return;
                }
                recvUpload_ONE(folder,message,localID,remoteID,lenth,localFilePath,dataPath,bean);
         } 
    }
    /**
     * @方法描述:  协议接口: CMD_REQUEST_FILE_NOT_EXIST  收到
     */
    public void downloadFileNotExist(String folder,int localId, long lenth, boolean isMD5,String dataPath, String localFilePath, FileTransferMessage messageParam) {
        messageParam.setState(TransferStateNotifyConst.DOWNLOAD_FILE_NOT_EXIST);
        NotifyManager.notifyProgress(folder, TransferStateNotifyConst.DOWNLOAD_FILE_NOT_EXIST,localFilePath, dataPath, 0, lenth, isMD5, true);
        releaseConversation( localId);
        Log.d("", "請求下載文件不存在CMD_REQUEST_FILE_NOT_EXIST");
    }
    /**
     * @方法描述:  最后一个包
     */
    public void lastPack(String folder,byte[] datas,int remoteID,int localID,long offset,int lenth,ConversationMessage bean,FileTransferMessage messageParam,String dataPath, String localFilePath, long datafileSize, RandomAccessFile dataRandomAccessFile) throws IOException, FileNotFoundException {
     Log.i("", "最后一块piece-"+datas.length+"  offset"+offset);
    dataRandomAccessFile.seek(offset);
    dataRandomAccessFile.write(datas,0,lenth);
    Log.i("", "下载数据完成，验证是否匹配");
    boolean verifyBlock = VerifyBlock.verifyBlock(bean, offset, lenth);
    bean.setDataRAF(new RandomAccessFile(localFilePath, "rwd"));
    if(!verifyBlock){ 
     completeVerify( folder, remoteID, localID, bean, messageParam, dataPath,localFilePath, datafileSize);
    }else{
        Log.i("", "COMPLETE数据文件,修改数据文件的最后修改时间  ");
        dataRandomAccessFile.close();
        
       long lastModified = VerifyMD5.getLastTimeAtTorrentFile(new File(VerifyMD5.getTorrentFileName(localFilePath))); 
       File file = new File(localFilePath);
       long nowModify =file.lastModified();
       if(lastModified<0){
           lastModified=0;
       }
       boolean b = file.setLastModified(lastModified);
       Log.i("", "已修改 "+lastModified+" 时间"+nowModify+b);
       bean.setComplete(true);
       ConversationHandler handler = ConversationManager.getInstance().getHandler(localID);
       if(handler!=null){
           handler.reduceResouce();
       }
       messageParam.setState(TransferStateNotifyConst.DOWNLOAD_FILE_COMPLETE);
       messageParam.setIsComplete((byte)1);
       messageParam.setCompleteLength(datafileSize);
       messageParam.setFileLength(datafileSize);
       messageParam.setIsComplete((byte)1);
       notifyAdd2DB(folder, localFilePath);
       NotifyManager.notifyProgress(folder, TransferStateNotifyConst.DOWNLOAD_FILE_COMPLETE, dataPath, localFilePath, datafileSize, datafileSize, false, true);
       sendData(localID,PackHeadUtil.createPackHead(CommandConst.CMD_RECV_ALL_DATA_COMPLETE, localID, remoteID, -1, -1));
      } 
    }
    /**
     * @方法描述:   数据接收完毕，最后的数据不匹配，请求从上一个校验正确的位置重新传输
     */
    private void completeVerify(String folder, int remoteID, int localID, ConversationMessage bean, FileTransferMessage messageParam,
            String dataPath, String localFilePath, long datafileSize) {
        Log.i("", "下载数据完成，最后的 数据不匹配");
    messageParam.setState(TransferStateNotifyConst.DOWNLOADING_FILE);
    long blockNum = bean.getBlockSize()*bean.getVerifyBlockNum(); 
    messageParam.setCompleteLength(blockNum);
    messageParam.setFileLength(datafileSize);
    NotifyManager.notifyProgress(folder, TransferStateNotifyConst.DOWNLOADING_FILE, dataPath, localFilePath,blockNum, datafileSize, false, true);
    //发送包 回到上一个校验正确数据，重新传送
    long back =datafileSize - blockNum;
    int cancel_piece =PIECE;
    if(back<cancel_piece){
        cancel_piece = (int) back;
    }
    byte[] createPackHead = PackHeadUtil.createPackHead(CommandConst.CMD_REQUEST_UPLOAD_DATA, localID,remoteID,blockNum, cancel_piece);
    byte[] composePack = null;
    try {
        composePack = PackHeadUtil.composePack(createPackHead,ByteUtil.long2Bytes_c(blockNum));
    } catch (IOException e) {
        e.printStackTrace();
    }
    sendData(localID,composePack);
    }
    
    public void recvDataSizeZero(String folder,int remoteID,int localID,long datafileSize,
            ConversationMessage bean,FileTransferMessage messageParam,boolean isMD5,String localFilePath, String dataPath){
        Log.d("", "-dataSize == 0--CMD_REQUEST_START_UPLOAD_DATA");
        
            bean.setMD5(true);
            messageParam.setIsMD5((byte)1);
            bean.setMd5FileSize(datafileSize);
            File md5File = new File(VerifyMD5.getTorrentFileName(dataPath));
            try {
              md5File.createNewFile();
            } catch (IOException e1) {
                messageParam.setState(TransferStateNotifyConst.DOWNLOAD_FILE_CREATE_EXCEPTION);
                NotifyManager.notifyProgress(folder, TransferStateNotifyConst.DOWNLOAD_FILE_CREATE_EXCEPTION, localFilePath, dataPath, 0, datafileSize, isMD5, true);
                return ;
            }
            try {
                bean.setMd5RAF(new RandomAccessFile(md5File, "rwd"));
            } catch (FileNotFoundException e) {
                System.out.println("FileNotFoundException  ");
                try { //尝试修复错误
                    md5File.createNewFile();
                    bean.setMd5RAF(new RandomAccessFile(md5File, "rwd"));
                } catch (IOException e1) {
                    messageParam.setState(TransferStateNotifyConst.DOWNLOAD_FILE_CREATE_EXCEPTION);
                    NotifyManager.notifyProgress(folder, TransferStateNotifyConst.DOWNLOAD_FILE_CREATE_EXCEPTION, localFilePath, dataPath, 0, datafileSize, isMD5, true);
                    return;
                }
                }
            
                byte[] createPackHead = PackHeadUtil.createPackHead(CommandConst.CMD_REQUEST_START_UPLOAD_DATA, localID, remoteID,
                        0, (int) datafileSize); 
            try {
                sendData(localID,PackHeadUtil.composePack(createPackHead,ByteUtil.long2Bytes_c(0)));
                Log.d("", "--send---CMD_REQUEST_START_UPLOAD_DATA-----------------");
            } catch (IOException e) {
                Log.d("", "PackHeadUtil.composePack(packHeadByteUtillong2Bytes_c");
            }
    }
    public void dataMin(String folder,byte[] datas,int remoteID,int localID,long offset,int lenth,ConversationMessage bean,FileTransferMessage messageParam,String dataPath, String localFilePath, long datafileSize, RandomAccessFile dataRandomAccessFile) throws IOException,
            FileNotFoundException {
        dataRandomAccessFile.seek(offset);
        dataRandomAccessFile.write(datas,0,lenth);
        Log.i("", "数据文件较小 下载完成  进行验证");
        boolean verifyBlock = VerifyBlock.verifyBlock(bean, offset, lenth);
        if(!verifyBlock){
            bean.setDataRAF(new RandomAccessFile(localFilePath, "rwd"));
             completeVerify( folder, remoteID, localID, bean, messageParam, dataPath,localFilePath, datafileSize);
        }
        else{
            dataRandomAccessFile.close();
            messageParam.setState(TransferStateNotifyConst.DOWNLOADING_FILE);
            long completeLength = offset+datafileSize;
            messageParam.setCompleteLength(completeLength);
            messageParam.setFileLength(datafileSize);
            messageParam.setIsMD5((byte)0);
            NotifyManager.notifyProgress(folder, TransferStateNotifyConst.DOWNLOADING_FILE, dataPath, localFilePath, completeLength, datafileSize, false, true);

            boolean isMD5pass = false;
            byte[] messageDigest = VerifyMD5.calculateDataMD5(datas);
            File file = new File(VerifyMD5.getTorrentFileName(localFilePath));
            byte[] blockMD5 = VerifyMD5.getBlockMD5(file, 0);
                isMD5pass = Arrays.equals(blockMD5, messageDigest);
            if(isMD5pass){  //本地验证通过 ,修改时间
                bean.setComplete(true);
                ConversationHandler handler = ConversationManager.getInstance().getHandler(localID);
                if(handler!=null){
                    handler.reduceResouce();
                }
                Log.i("", " 数据接收完毕,发送CMD_RECV_ALL_DATA_COMPLETE 验证通过 ,修改时间");
                messageParam.setState(TransferStateNotifyConst.DOWNLOAD_FILE_COMPLETE);
                messageParam.setCompleteLength(datafileSize);
                messageParam.setFileLength(datafileSize);
                messageParam.setIsComplete((byte)1);
                notifyAdd2DB(folder, localFilePath);
              NotifyManager.notifyProgress(folder, TransferStateNotifyConst.DOWNLOAD_FILE_COMPLETE, dataPath, localFilePath, datafileSize, datafileSize, false, true);
                long lastModified = VerifyMD5.getLastTimeAtTorrentFile(new File(VerifyMD5.getTorrentFileName(localFilePath)));
                  boolean setLastModified = new File(localFilePath).setLastModified(lastModified);
                Log.i("","真实文件的最后修改时间已修改  文件较小一次传输"+lastModified+setLastModified);
                sendData(localID,
                        PackHeadUtil.createPackHead(CommandConst.CMD_RECV_ALL_DATA_COMPLETE, localID, remoteID, -1, -1)
            );
                }
            else{
                Log.i("", "不匹配,重新传送该块数据---还未处理");
            }
        }
    }
    public void down_isMd5(byte[] datas,int remoteID,int localID,long offset,int lenth,ConversationMessage bean, String torrent_download) {
        try {
            RandomAccessFile md5RandomAccessFile = bean.getMd5RAF();
            long md5FileSize = bean.getMd5FileSize();
            md5RandomAccessFile.seek(offset);
            md5RandomAccessFile.write(datas,0,lenth);
            if(md5FileSize==lenth){
                md5RandomAccessFile.close(); 
                File torrent = new File(VerifyMD5.getTorrentFileName(torrent_download));
                int blockCount = VerifyMD5.getFileBlockCountAtTorrentFile(torrent);
                bean.setBlockCount(blockCount);
                long blockSize = VerifyMD5.getFileBlockSizeAtTorrentFile(torrent);
                bean.setBlockSize(blockSize);
                sendData(localID,
                        PackHeadUtil.createPackHead(CommandConst.CMD_RECV_ALL_DATA_COMPLETE, localID, remoteID, -1, -1)
            );
            bean.setMD5(false);  //标记为接收MD5文件数据结束
            bean.setMd5FileIsNew(true);  //标记为新的Md5文件
            }else{
                Log.d("", "// MD5文件没传完");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 
     * @方法名称:uploadData
     * @功能描述:发给对端------------上传文件数据
     * @param localID
     * @param remoteID
     * @param offset
     * @param lenth
     * @param isMD5
     * @param dataFile
     * @param localFile
     * @返回值类型:void
     */
    
    public void uploadData(int localID,int remoteID,long offset, int lenth, boolean isMD5, File dataFile, File localFile) {
        if(isMD5){
            Log.d("", "MD5----------------------------------");
            sendMD5(remoteID, localID, offset, dataFile, lenth);
        }
        else {
            Log.d("", "NOT MD5----------------------------------");
            if(!isWithinFile(localFile, offset, lenth)){
                Log.d("", "uploadData offset/lenth out of file range "+offset+" "+lenth);
                return;
            }
            byte[] datas = new byte[lenth];
            byte[] createPackHead = PackHeadUtil.createPackHead(CommandConst.CMD_REQUEST_RECV_DOWNLOAD_DATA, remoteID, localID, offset, lenth); 
            try { 
                RandomAccessFile  dataRandomAccessFile = new RandomAccessFile(localFile, "r");                  
                dataRandomAccessFile.seek(offset);
                dataRandomAccessFile.read(datas, 0, lenth);
                dataRandomAccessFile.close();
                sendData(remoteID,PackHeadUtil.composePack(createPackHead,datas));
            } catch (FileNotFoundException e) {
                e.getMessage();
              //此 文件 未找到
            } catch (IOException e) {
                e.getMessage();
            } 
            }
    }
    /**
     * 
     * @方法名称:sendMD5
     * @功能描述: 发给对端------------- 发送MD5文件数据
     * @param localID
     * @param remoteID
     * @param offset
     * @param dataFile
     * @param lenth
     * @返回值类型:void
     */
    public void sendMD5(int localID, int remoteID, long offset, File dataFile,
            int lenth) {
        if(!isWithinFile(dataFile, offset, lenth)){
            Log.d("", "sendMD5 offset/lenth out of file range "+offset+" "+lenth);
            return;
        }
        byte[] datas;
        datas = new byte[lenth];
        byte[] createPackHead = PackHeadUtil.createPackHead(CommandConst.CMD_REQUEST_RECV_DOWNLOAD_DATA, localID,
                remoteID, offset, lenth); 
        try {
            RandomAccessFile  dataRandomAccessFile = new RandomAccessFile(dataFile, "r");
            dataRandomAccessFile.seek(offset);
            dataRandomAccessFile.read(datas, 0, lenth);
            dataRandomAccessFile.close();
            sendData(localID,PackHeadUtil.composePack(createPackHead,datas));
            Log.d("", "send CMD_REQUEST_RECV_DOWNLOAD_DATA  sendMD5 localID  offset  "+offset+"   datasize "+lenth);
        } catch (FileNotFoundException e) {
           e.printStackTrace();
        } catch (IOException e) {  
            e.printStackTrace();
        }
    }
    /**
     * 
     * @方法名称:sendPack
     * @功能描述:上传数据，完成后发送文件MD5数据
     * @param dataFile
     * @param torrent_upload
     * @param wimdow
     * @param lenth
     * @param status          判断 当处于 状态
     * @param localID
     * @param remoteID
     * @throws FileNotFoundException
     * @throws IOException
     * @throws UnsupportedEncodingException
     * @返回值类型:void
     */
    public void sendPack(File dataFile,String torrent_upload, boolean wimdow,long lenth, int status, int localID,int remoteID) throws FileNotFoundException, IOException, UnsupportedEncodingException {
        byte[] packHeadByte = PackHeadUtil.createPackHead(CommandConst.CMD_REQUEST_RECV_UPLOAD_FILE, localID, remoteID, lenth, status);
        byte[] torrenMd5  =PackHeadUtil.composePack( VerifyMD5.getTorrentFileMD5(dataFile),(wimdow?VerifyMD5.getTorrentFileName(torrent_upload)+"\u0000":torrent_upload+"\u0000").getBytes("gbk"));
        byte[] composePack = PackHeadUtil.composePack(packHeadByte,torrenMd5);
        Log.d("", "本地ID   sendData"+localID+"  远端ID   "+remoteID);
        sendData(localID,composePack);
        Log.d("", "本地ID   sendData"+localID+"  远端ID   "+remoteID);
    }
    /**
     * @方法描述:  请求MD5文件 CMD_REQUEST_DOWNLOAD_MD5_DATA
     */
    public void sendDownLoadMD5(int localID,int remoteID) {
        byte[] createPackHead = PackHeadUtil.createPackHead(CommandConst.CMD_REQUEST_DOWNLOAD_MD5_DATA, remoteID, localID, -1, -1);
        sendData(remoteID,createPackHead);
        Log.d("", "send CMD_REQUEST_DOWNLOAD_MD5_DATA");
    }
    
    
    
    private void recvUpload_ONE(String folder,byte[] message, int remoteID,
            int localID, long lenth, String torrent_downLoad, String localFilePath, ConversationMessage bean) { 
        boolean isOk = false;
        Log.d("", "recvUpload_ONE 进来了");
        String  torrentFile = VerifyMD5.getTorrentFileName( localFilePath);
        File torrent_downLoad2 = new File(torrentFile);
        if(torrent_downLoad2.exists()&&bean.isMd5FileIsNew()){
            Log.d("", "torrent_downLoad.exists()存在种子文件存在");
            try {
                byte[] messageDigest = VerifyMD5.getTorrentFileMD5(torrent_downLoad2);
                ByteArrayOutputStream arr = new ByteArrayOutputStream();
                arr.write(message, 0, 16);
               byte[] mdt = arr.toByteArray();
               byte[] nums = VerifyMD5.getTorrentFileAllBlockMD5(torrent_downLoad2);
               byte[] nums1 = VerifyMD5.calculateFileBlockMD5(torrentFile, 64,(int)(torrent_downLoad2.length()-64));
                isOk =Arrays.equals(messageDigest,mdt)&&Arrays.equals(nums, nums1);  //种子文件 验证正确
                if(isOk){
                    bean.setBlockSize(VerifyMD5.getFileBlockSizeAtTorrentFile(torrent_downLoad2));
                    Log.d("", "MD5文件验证正确,看数据文件是否存在");
                    File downloadFile = new File(localFilePath);
                    Log.d("", "数据文件是否存在"+downloadFile.exists()+" 数据文件长度"+downloadFile.length()+"   真实文件的大小"+lenth);
                    if(downloadFile.exists()){
                        long downFileLen = downloadFile.length(); 
                       if(downFileLen>lenth){
                           Log.i("本地验证", "本地验证不通过,删除本地文件 ，重新下载");
                           downloadFile.delete();
                           try {
                            bean.setDataRAF(new RandomAccessFile(downloadFile, "rwd"));
                        } catch (FileNotFoundException e) {
                            Log.i("", "本地文件不存在，创建出错");
                        }
                           data_not_exist( remoteID, localID, lenth);  
                       } else if(downFileLen==lenth){  // 本地的数据文件 完成
                           boolean verifyTorrent = VerifyMD5.verifyLocalFileIntegrality(localFilePath);
                           if(verifyTorrent){
                             repeatDownload( folder,remoteID,localID,torrent_downLoad,localFilePath);
                           }
                           else{
                               Log.i("本地验证", "本地验证不通过");
                               downloadFile.delete();
                               data_not_exist( remoteID, localID, lenth); 
                           }
                       } 
                           else{//  断点下载
                               pointDownload(remoteID, localID,
                                       lenth, bean, downFileLen,torrent_downLoad2);
                       }
                    }else{
                        data_not_exist( remoteID, localID, lenth); 
                    }
                }
                else{
                    torrent_downLoad2.delete();
                    File downFile = new File(localFilePath);
                    if(downFile.exists()){
                        downFile.delete();
                    }
                    Log.i("", "sendDownLoadMD5  MD5不 匹配,重新下载MD5文件");
                    sendDownLoadMD5(remoteID,localID);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } 
        }else{
            Log.i("", "sendDownLoadMD5");
          sendDownLoadMD5(remoteID,localID);
        }
    }
    /**
     * @方法描述:发包 数据不存在
     */
    private void data_not_exist(int localID, int remoteID, long lenth) throws IOException {
        if(lenth<=piece){  // 数据量不超过一个包，只传一个包
            piece  =(int) lenth;
        }
        byte[] createPackHead = PackHeadUtil.createPackHead(CommandConst.CMD_REQUEST_START_UPLOAD_DATA, remoteID,
                localID, 0, piece);
        sendData(remoteID,PackHeadUtil.composePack(createPackHead,ByteUtil.long2Bytes_c(0)));
        piece = 65536;
    }
    /**
     * @方法描述:断点下载
     */
    public void pointDownload(int remoteID,int localID,long lenth,ConversationMessage bean,long downFileLen,File torrent_downLoad2) {
        Log.i("断点", "断点下载     文件已下载大小 "+downFileLen); 
        long cacheBlockSize =0;// 校验完成的 数据 已下载完成的 大小
        long blockSize = bean.getBlockSize();
        long locateBlockIndex = downFileLen/blockSize;
        long verifyLength =  pointCheck(bean, downFileLen, torrent_downLoad2,blockSize,locateBlockIndex);
        long cacheBlockNum = verifyLength/DataCacheProcess.cacheSize; 
        bean.setVerifyBlockNum((int) (verifyLength/blockSize)); 
        cacheBlockSize = DataCacheProcess.cacheSize*cacheBlockNum;
        bean.setCacheBlockSize(cacheBlockSize);
        int cancel_piece =piece;
        long startDown = lenth-cacheBlockSize;
        if(startDown<cancel_piece){
            cancel_piece = (int) startDown;
        }
        try {
            byte[] createPackHead = PackHeadUtil.createPackHead(CommandConst.CMD_REQUEST_START_UPLOAD_DATA, localID,remoteID,cacheBlockSize, cancel_piece);
            sendData(localID,PackHeadUtil.composePack(createPackHead,ByteUtil.long2Bytes_c(cacheBlockSize)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private long pointCheck(ConversationMessage bean,long verifyLength,File torrent_downLoad2,
            long blockSize,long locateBlockIndex) {
        if(locateBlockIndex>=2){// 少于2个块时不校验，直接返回已下载长度
           long verifyBlockIndex = verifyLength/blockSize-2;//找出验证块为倒数 的 第二块
           byte[] blockMD5 = VerifyMD5.getBlockMD5(torrent_downLoad2, (verifyBlockIndex));
           long startPos = blockSize*(verifyBlockIndex);
           if(Arrays.equals(blockMD5,VerifyMD5.calculateFileBlockMD5(bean.getLocalFilePath(), startPos, blockSize))){
               Log.i("verify", "倒数第二块 验证成功");
               byte[] blockMD = VerifyMD5.getBlockMD5(torrent_downLoad2, (verifyBlockIndex+1));
               startPos =blockSize*(verifyBlockIndex+1);
               if(!Arrays.equals(blockMD, VerifyMD5.calculateFileBlockMD5(bean.getLocalFilePath(), startPos, blockSize))){
                 // 下载的当前块 校验失败，下载块的上一块验证正确，所以还是 下载验证失败那块数据
                  IODataWriter.truncatFile(startPos, bean.getLocalFilePath());
                  verifyLength = startPos;
               }
               Log.i("verify", "倒数第yi块 验证成功");
           }else{
               IODataWriter.truncatFile(startPos, bean.getLocalFilePath()); //   对倒数第二块 校验失败，从倒数第二块重新下载
               verifyLength = startPos;
           }
       }
        return verifyLength;
    }
    /**
     * @方法描述:重复下载
     */
    public void repeatDownload(String folder,int remoteID,int localID,String torrent_downLoad,String localFilePath) {
        Log.i("重复下载", "重复下载");
        NotifyManager.notifyProgress(folder,TransferStateNotifyConst.DOWNLOAD_FILE_EXIST, torrent_downLoad, localFilePath, 0, 0, false, true);
        Log.i("fuckfuck", "重复下载 会话结束");  
       releaseConversation(localID);
       byte[] byte_param = PackHeadUtil.createPackHead(CommandConst.CMD_CONVERSATION_OVER, localID, remoteID, 0, 0); 
       sendData(localID,byte_param);
    }

    /**
     * @方法描述: 会话已完成则移除会话，否则释放会话并加入异常队列
     * @param bean
     */
    public void exceptionConversation(ConversationMessage bean){
        boolean complete = bean.isComplete();
        int localID = bean.getLocalID();
        String torrent_download = bean.getRemoteName();
        String localFilePath = bean.getLocalFilePath();
        if(complete){
                ConversationManager.getInstance().remove(localID); // 验证结束，移除该会话
        } else{
            releaseConversation( localID);
            Log.i("test2", "一个异常会话"+localFilePath);
            if(torrent_download!=null&&localFilePath!=null){
                DataCacheProcess.getProcess().removeCache(localFilePath);
                ExceptionTaskManager.getManager().add(new ExceptionConversation(bean,true,ConversationManager.getInstance().getHandler(localID)));
                Log.i("test2", "一个异常会话添加进异常队列   "+localFilePath);
            }
            else if(localFilePath!=null){
                ExceptionTaskManager.getManager().add(new ExceptionConversation(bean,false,ConversationManager.getInstance().getHandler(localID)));
                Log.i("test2", "一个异常会话添加进异常队列  localFilePath "+localFilePath);
            }
        }
    }

    private static boolean isWithinFile(File file, long offset, int lenth) {
        return offset >= 0 && lenth >= 0 && offset <= file.length() - lenth;
    }

    private void releaseConversation(int remoteID) {
         ConversationHandler handler = ConversationManager.getInstance().getHandler(remoteID);
         if(handler!=null){
             handler.remove(remoteID);
             handler.reduceResouce();
         }
    }
}
