/*
 * Runs a background worker that takes upload tasks from a blocking queue. For each existing
 * regular file it registers a conversation under a fresh ID and sends the peer a request packet
 * holding the MD5 of the file's torrent file plus the remote name. The torrent file sits beside
 * the data file; when it is missing or fails the integrity check, VerifyMD5 builds it, and
 * md5FileCompleteNotify later sends the packet using the task saved in md5Tasks. run() idles in
 * 100 ms sleeps until setExceptionFlag(false) is called. exit() stops it by clearing exitFlag,
 * setting exceptionFlag and queuing a sentinel task.
 */
package com.evvato.filetransfer.transfer;

import android.util.Log;

import com.evvato.filetransfer.bean.ConversationMessage;
import com.evvato.filetransfer.bean.UploadMessage;
import com.evvato.filetransfer.consts.CommandConst;
import com.evvato.filetransfer.consts.TransferStateNotifyConst;
import com.evvato.filetransfer.filemd5.VerifyMD5;
import com.evvato.filetransfer.notify.IMD5CompleteNotify;
import com.evvato.filetransfer.notify.IRecvMD5StateChangeNotify;
import com.evvato.filetransfer.packagehead.PackHeadUtil;
import com.evvato.filetransfer.utils.MyList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadThread extends Thread implements IMD5CompleteNotify,IRecvMD5StateChangeNotify{
	
	private TransferSendToNet transferSendToNet;
	private String connectId;
	private int localID = 0;//本地ID
	private String localFilePath = null;//本地有效数据路径
	private File localFile = null;//本地有效文件对象
	private String remoteName = null;//如果为用户指定的名字，则为用户指定的名字，否则为本地名字
	private File torrentFile = null;//本地种子文件对象
	private int remoteID = 0;//对端ID
	private MyList<UploadMessage> uploadList = new MyList<UploadMessage>();//发文件任务队列
	/**
	 * Keyed by torrent file, so the completion callback can recover the ID, path and name of the
	 * task that asked for that torrent after run() has moved on.
	 */
	private Map<File, UploadMessage> md5Tasks = new ConcurrentHashMap<File, UploadMessage>();//正在生成种子文件的任务
	private ConversationHandler.ICallBack callback;
	/**
	 * Sentinel ID that exit() queues; no ID from a real task is compared against it, because real
	 * tasks get their ID from IDUtil at send time.
	 */
	private final static int EXITDATA = -98998;//用来标志退出
	
	private volatile boolean exitFlag = true;//退出标志
	/**
	 * Starts true, so queued tasks wait until a caller sets it to false; setting it true again
	 * ends the inner loop after the current task.
	 */
	private volatile boolean exceptionFlag = true;//异常标志
	
	public UploadThread(){}
	
	public UploadThread(TransferSendToNet transferSendToNet,String connectId){
		this.transferSendToNet = transferSendToNet;
		this.connectId = connectId;
	}

	@Override
	public void run() {
		
		while(exitFlag){
			try
			{
				sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			// Once the inner loop ends, the outer loop keeps polling every 100 ms until exitFlag
			// is false.
			while (!exceptionFlag) {//连接未断开
				// Blocks while the queue is empty, which is why exit() must enqueue a sentinel for
				// the thread to wake up and stop.
				UploadMessage uploadMessage = uploadList.removeFirst();
				Log.d("test2","messageList.removeFirst");
				// The queued ID only serves to detect the sentinel; a real task is given a new ID
				// further down.
				localID = uploadMessage.getLocalID();
				if (localID == EXITDATA) {
					Log.i("exit", "UploadThread 释放了");
					break;
				}
				localFilePath = uploadMessage.getLocalFilePath();//本地路径
				localFile = new File(localFilePath);//本地文件
				
				String fileName = uploadMessage.getRemoteName();//检查用户传送的文件名
				// A null or empty remote name falls back to the local file name, e.g.
				// "/sdcard/a.txt" is sent as "a.txt".
				if ( fileName != null  && ! fileName.equals("")) {//如果用户指定名字，则用用户指定的
					remoteName = fileName;
				} else {
					remoteName = localFile.getName();//文件名
				}
				
				if ( localFile.exists() && !localFile.isDirectory() ) { //本地文件存在且文件不是目录
					Log.d("test2", "\u672c\u5730\u6587\u4ef6\u5b58\u5728,\u68c0\u67e5\u79cd\u5b50\u6587\u4ef6\u662f\u5426\u5b58\u5728"+ localFilePath);
	
					// Each upload gets its own ID, so the same path queued twice becomes two
					// separate conversations.
					localID = IDUtil.createID();
					
					ConversationMessage conversationMessage = new ConversationMessage(connectId,localID, 0, false,false,localFilePath, remoteName, null);
					
					Log.i("nima", localID + "localID下载前存入的id  ");
					if (callback != null){
						callback.addConversation(conversationMessage);
					}
					
					NotifyManager.notifyProgress(connectId, TransferStateNotifyConst.READY_UPLOAD_FILE, remoteName, localFilePath, 0, localFile.length(), false, false);
					
					// The torrent name comes from the bare file name and is resolved in the data
					// file's own directory.
					String torrentName = VerifyMD5.getTorrentFileName( localFile.getName() );
					String dir = localFile.getParent();
					if ( dir != null  ) {
						torrentFile = new File( dir, torrentName );//种子文件对象
					}
					
					
					if ( !torrentFile.exists() ) {//种子文件是否存在，若不存在
						Log.d("test2", "\u79cd\u5b50\u6587\u4ef6\u4e0d\u5b58\u5728");
						try {//先创建种子文件，然后进行数据传输
							NotifyManager.notifyProgress(connectId, TransferStateNotifyConst.CREATE_MD5_FILE, remoteName, localFilePath, 0, localFile.length(), false, false);
						  
							VerifyMD5 verifyMd5 = new VerifyMD5();
							// The task is stored before generation is requested, so the completion
							// callback can already find it if it fires right away.
							md5Tasks.put(torrentFile, new UploadMessage(localID, localFilePath, remoteName, null));
							verifyMd5.requestCreateMD5TorrentFile(this,this,localID, remoteID, localFilePath);
							Log.d("test2", "\u751f\u6210\u79cd\u5b50\u6587\u4ef6");
							
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						// Moves on without waiting; the packet for this file is sent from
						// md5FileCompleteNotify once the torrent exists.
						continue;
						
					} else {//种子文件存在，则对种子文件和数据文件进行一致性判断
						try {
							// With a matching torrent, the request goes out at once and no MD5
							// work is done.
							if ( VerifyMD5.verifyLocalFileIntegrality(localFilePath) ) {//一致
								Log.d("test2", "\u79cd\u5b50\u6587\u4ef6\u5339\u914d");
								//数据完整，发送MD5数据包
								sendPack(localID,torrentFile,remoteName,false,localFile.length(),1);
								
								continue;
								
							} else { 
								//种子无效，创建新种子文件
								Log.d("test2", "\u79cd\u5b50\u6587\u4ef6\u4e0d\u5339\u914d,\u91cd\u65b0\u751f\u6210");
								
								NotifyManager.notifyProgress(connectId, TransferStateNotifyConst.CREATE_MD5_FILE, remoteName, localFilePath, 0, localFile.length(), false, false);
								
								VerifyMD5 verifyMd5 = new VerifyMD5();
								md5Tasks.put(torrentFile, new UploadMessage(localID, localFilePath, remoteName, null));
								verifyMd5.requestCreateMD5TorrentFile(this,this,localID, remoteID, localFilePath);
								continue;
							} 
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
				} else {//本地文件不存在，或为文件夹
					// Missing paths and directories are only reported as UPLOAD_FILE_NOT_EXIST; no
					// pack is sent.
					NotifyManager.notifyProgress(connectId, TransferStateNotifyConst.UPLOAD_FILE_NOT_EXIST, null, localFilePath, 0, 0, false, false);
				}
				
			}
			
		}

	}

	//创建成功后才回调
	@Override
	public void md5FileCompleteNotify(File torrentFile_) {
		try {
			Log.d("", "md5FileCompleteNotify");
			// run() may have taken further tasks meanwhile, so the task is the one recorded for
			// this torrent file.
			UploadMessage task = md5Tasks.remove(torrentFile_);
			// The length is read again at completion time, so it reflects the file as it is when
			// the packet is sent.
			long length = new File(task.getLocalFilePath()).length();
			NotifyManager.notifyProgress(connectId, TransferStateNotifyConst.MD5_COMPLETE_START_UPLOAD, task.getRemoteName(), task.getLocalFilePath(), 0, length, false, false);
			sendPack(task.getLocalID(),torrentFile_,task.getRemoteName(),false,length,1);
			
		}  catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	/**
	 * Builds the request packet: torrent MD5 bytes followed by the NUL-terminated name encoded in
	 * GBK, prefixed with a head carrying the command, both IDs, the data size and type. When
	 * isReply is true, the torrent name of sendFileName is sent instead. Both callers here pass
	 * false and type 1.
	 */
	private void sendPack(int localID,File torrentFile_,String sendFileName,boolean isReply,long dataSize,int type) throws FileNotFoundException, IOException, UnsupportedEncodingException{
		
		byte[] payload = VerifyMD5.getTorrentFileMD5(torrentFile_);
		
		if(isReply == true){
			sendFileName = VerifyMD5.getTorrentFileName(sendFileName) + "\0";
		}else{
			sendFileName = sendFileName + "\0";
		}
		
		byte[] remoteName = sendFileName.getBytes("gbk");
		
		byte[] body = PackHeadUtil.composePack(payload, remoteName);
		
		byte[] pack = PackHeadUtil.composePack(PackHeadUtil.createPackHead(CommandConst.CMD_REQUEST_RECV_UPLOAD_FILE,localID,remoteID,dataSize,type), body);
			
		transferSendToNet.sendTo(pack);
	}

	@Override
	public void md5FileStateChange(File md5File, int completeBlockSize,
			int blockCount, boolean bFinished) {
		
		// Only the final state is logged; per-block progress is not passed on to NotifyManager.
		if ( bFinished  ) {
			Log.d("", "completeBlockSize " + completeBlockSize + "  blockCount  " + blockCount + "  complete " + bFinished);
		}
		
	}
	
	public boolean isExitFlag() {
		return exitFlag;
	}

	public void setExitFlag(boolean exitFlag) {
		this.exitFlag = exitFlag;
	}
	
	public boolean isExceptionFlag() {
		return exceptionFlag;
	}

	public void setExceptionFlag(boolean exceptionFlag) {
		this.exceptionFlag = exceptionFlag;
	}
	
	/**
	 * The flags are set before the sentinel is queued, so the woken thread leaves both loops;
	 * tasks still queued at that point are not processed.
	 */
	public void exit(){
		
		this.setExitFlag(false);
		this.setExceptionFlag(true);
		UploadMessage uploadMessage = new UploadMessage();
		uploadMessage.setLocalID(EXITDATA);//退出标志
		uploadList.add(uploadMessage);
	}
	
	public void addUploadTask(String localPath,String remoteName){
		UploadMessage uploadMessage = new UploadMessage(localID,localPath,remoteName,null);//添加发送信件
		uploadList.add(uploadMessage);
	}
	/**
	 * Puts the task at the head of the queue, so it is taken before every task already waiting.
	 */
	public void addUploadTask_Point(String localPath,String remoteName){
		UploadMessage uploadMessage = new UploadMessage(localID,localPath,remoteName,null);//添加发送信件
		uploadList.addFirst(uploadMessage);
	}
	
	public void setCallBack(ConversationHandler.ICallBack callback) {
		this.callback = callback;
	}
}
