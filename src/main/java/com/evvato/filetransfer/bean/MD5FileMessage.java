/*
 * Stores what is known about a local MD5 file: a last update time, a file length, a block size and
 * block count, and the MD5 file itself.
 */
package com.evvato.filetransfer.bean;

import java.io.File;

/**
 * 查询本地MD5文件专用的类
 * 
 */
public class MD5FileMessage
{

	private long lastTime; // 文件最后的更新时间
	private long fileLength; // 文件大小
	private int fileBlock; // 文件块大小
	private int blockCount; // 文件块数量
	private File torrentFile; // md5 文件

	public MD5FileMessage()
	{

	}

	/**
	 * Values are stored as given. fileBlock and blockCount are ints here, while
	 * ConversationMessage keeps blockSize and blockCount as longs, so copying between the two
	 * widens or narrows them.
	 */
	public MD5FileMessage(long lastTime, long fileLength, int fileBlock,
			int blockCount, File torrentFile)
	{

		this.lastTime = lastTime;
		this.fileLength = fileLength;
		this.fileBlock = fileBlock;
		this.blockCount = blockCount;
		this.torrentFile = torrentFile;
	}

	public long getLastTime()
	{
		return lastTime;
	}

	public void setLastTime(long lastTime)
	{
		this.lastTime = lastTime;
	}

	public long getFileLength()
	{
		return fileLength;
	}

	public void setFileLength(long fileLength)
	{
		this.fileLength = fileLength;
	}

	public int getFileBlock()
	{
		return fileBlock;
	}

	public void setFileBlock(int fileBlock)
	{
		this.fileBlock = fileBlock;
	}

	public int getBlockCount()
	{
		return blockCount;
	}

	public void setBlockCount(int blockCount)
	{
		this.blockCount = blockCount;
	}

	public File getTorrentFile()
	{
		return torrentFile;
	}

	public void setTorrentFile(File torrentFile)
	{
		this.torrentFile = torrentFile;
	}
}
