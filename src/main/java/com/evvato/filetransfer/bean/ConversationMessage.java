/*
 * Holds the state of one file transfer session: the local and remote session ids and the
 * direction. It also keeps the local path with the File and torrent File derived from it, open
 * random-access handles for the data and MD5 files, the block layout and verification progress.
 * Both full constructors build localFile and torrentFile from localFilePath. setLocalFilePath,
 * setLocalFile and setTorrentFile each change only their own field, so the three can drift apart.
 * Accessors only store and return values; opening and closing the RandomAccessFile handles is up
 * to callers.
 */
package com.evvato.filetransfer.bean;

import com.evvato.filetransfer.aidl.FileTransferMessage;
import com.evvato.filetransfer.filemd5.VerifyMD5;

import java.io.File;
import java.io.RandomAccessFile;

public class ConversationMessage {
	/** 本地会话ID **/
	private int localID = 0;
	/** 远端会话ID **/
	private int remoteID = 0;
	/** 该会话的文件是否已经生成了MD5文件 **/
	private boolean isMD5 = false;
	/** 是否是下载 **/
	private boolean isDownload = true;
	/** 要传输的本地文件名称 **/
	private String localFilePath = null;
	/** 要传输的远端文件名称 **/
	private String remoteName = null;
	/** 本地的torrent文件名称 **/
	private File torrentFile = null;
	/** 要传输的本地文件对象 **/
	private File localFile = null;
	/** torrent文件的输入流 **/
	private RandomAccessFile md5RAF = null;
	/** 数据文件的随机输入流 **/
	private RandomAccessFile dataRAF = null;
	/** Md5文件的大小 **/
	private long md5FileSize = 0;
	/** 数据文件的大小 **/
	private long dataFileSize = 0;
	/** 数据的分块大小 **/
	private long blockSize = 0;
	/** 数据的分块数量 **/
	private long blockCount = 0;
	/** 已验证完成的块数量 **/
	private long verifyBlockNum = 0;
	/** 该数据文件是否已传输完成 **/
	private boolean isComplete = false;
	/** 是否在验证或者传输中 **/
	private boolean isRun = false;
	/** md5文件的传输信息 **/
	private FileTransferMessage message = null;
	/**
	 * 缓存块大小
	 */
	private long cacheBlockSize = 0;
	
	/** 连接ID **/
	private String connectId;
	
	/**
	 * 用来判断MD5文件时候是新生成的还是从本地读区的
	 *
	 * */
	private boolean md5FileIsNew=false;

	/**
	 * Every field keeps its declared default here, so localFile, torrentFile, connectId and
	 * message stay null until set.
	 */
	public ConversationMessage()
	{

	}

	/**
	 * Derives localFile from localFilePath and torrentFile from the name
	 * VerifyMD5.getTorrentFileName gives for it; a null path makes new File throw
	 * NullPointerException. connectId and message stay null.
	 */
	public ConversationMessage(int localID, int remoteID, boolean isMD5,
			boolean isDownload, String localFilePath, String remoteName)
	{

		this.localID = localID;
		this.remoteID = remoteID;
		this.isMD5 = isMD5;
		this.isDownload = isDownload;
		this.localFilePath = localFilePath;
		this.localFile = new File(localFilePath);
		this.torrentFile = new File(
				VerifyMD5.getTorrentFileName(localFilePath));
		this.remoteName = remoteName;
	}
	
	/**
	 * Same derivation as the six-argument constructor; it is the only constructor that also sets
	 * connectId and message.
	 */
	public ConversationMessage(String connectId,int localID, int remoteID, boolean isMD5,
			boolean isDownload, String localFilePath, String remoteName,FileTransferMessage message)
	{
		this.connectId = connectId;
		this.localID = localID;
		this.remoteID = remoteID;
		this.isMD5 = isMD5;
		this.isDownload = isDownload;
		this.localFilePath = localFilePath;
		this.localFile = new File(localFilePath);
		this.torrentFile = new File(
				VerifyMD5.getTorrentFileName(localFilePath));
		this.remoteName = remoteName;
		this.message = message;
	}

	public int getLocalID() {
		return localID;
	}

	public void setLocalID(int localID) {
		this.localID = localID;
	}

	public int getRemoteID() {
		return remoteID;
	}

	public void setRemoteID(int remoteID) {
		this.remoteID = remoteID;
	}

	public boolean isMD5() {
		return isMD5;
	}

	public void setMD5(boolean isMD5) {
		this.isMD5 = isMD5;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	/**
	 * Updates only the string; localFile and torrentFile keep the values derived from the earlier
	 * path.
	 */
	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public File getTorrentFile() {
		return torrentFile;
	}

	/**
	 * Overrides the torrent file that the constructors derived from localFilePath.
	 */
	public void setTorrentFile(File torrentFile) {
		this.torrentFile = torrentFile;
	}

	public File getLocalFile() {
		return localFile;
	}

	/**
	 * Does not update localFilePath, so getLocalFilePath and getLocalFile can then name different
	 * files.
	 */
	public void setLocalFile(File localFile) {
		this.localFile = localFile;
	}

	public String getRemoteName() {
		return remoteName;
	}

	public void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
	}

	public RandomAccessFile getMd5RAF() {
		return md5RAF;
	}

	/**
	 * Replaces the stored handle without closing the previous one; whoever held it must close it.
	 */
	public void setMd5RAF(RandomAccessFile md5raf) {
		md5RAF = md5raf;
	}

	public RandomAccessFile getDataRAF() {
		return dataRAF;
	}

	/**
	 * Like setMd5RAF, this keeps the reference only and leaves any earlier handle open.
	 */
	public void setDataRAF(RandomAccessFile dataRAF) {
		this.dataRAF = dataRAF;
	}

	public long getMd5FileSize() {
		return md5FileSize;
	}

	public void setMd5FileSize(long md5FileSize) {
		this.md5FileSize = md5FileSize;
	}

	public long getDataFileSize() {
		return dataFileSize;
	}

	public void setDataFileSize(long dataFileSize) {
		this.dataFileSize = dataFileSize;
	}

	public long getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(long blockSize) {
		this.blockSize = blockSize;
	}

	public long getBlockCount() {
		return blockCount;
	}

	public void setBlockCount(long blockCount) {
		this.blockCount = blockCount;
	}

	public long getVerifyBlockNum() {
		return verifyBlockNum;
	}

	public void setVerifyBlockNum(long verifyBlockNum) {
		this.verifyBlockNum = verifyBlockNum;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public boolean isRun() {
		return isRun;
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	public FileTransferMessage getMessage() {
		return message;
	}

	public void setMessage(FileTransferMessage message) {
		this.message = message;
	}

	public long getCacheBlockSize() {
		return cacheBlockSize;
	}

	public void setCacheBlockSize(long cacheBlockSize) {
		this.cacheBlockSize = cacheBlockSize;
	}

	public String getConnectId() {
		return connectId;
	}

	public void setConnectId(String connectId) {
		this.connectId = connectId;
	}

	public boolean isMd5FileIsNew() {
		return md5FileIsNew;
	}

	public void setMd5FileIsNew(boolean md5FileIsNew) {
		this.md5FileIsNew = md5FileIsNew;
	}
}
