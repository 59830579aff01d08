/*
 * Describes one chunk of file data to send or write: the file size, the chunk's offset, a buffer
 * and the real byte count. The source is an open RandomAccessFile or a file path, depending on the
 * constructor, and the other stays null. The richest constructor also links the chunk to its
 * ConversationMessage and FileTransferMessage.
 */
package com.evvato.filetransfer.bean;

import com.evvato.filetransfer.aidl.FileTransferMessage;

import java.io.RandomAccessFile;

public class FileMessage
{
	/** 传内存块的随机输入流 **/
	private RandomAccessFile raf = null;
	/** 文件的大小 **/
	private long fileSize = 0;
	/** 文件的偏移量 **/
	private long offset = 0;
	/** 发送缓存块 **/
	private byte[] data = null;
	/** 发送的真实大小 **/
	private long dataSize = 0;

	/** 以流的方式传文件时，文件的路径 **/
	private String filePath = null;
	
	private ConversationMessage conversationMessage;
	
	private FileTransferMessage fileMessage;

	public FileMessage()
	{

	}

	/**
	 * RandomAccessFile form: filePath, conversationMessage and fileMessage stay null.
	 */
	public FileMessage(RandomAccessFile raf, long fileSize, long offset,
			byte[] data, long dataSize)
	{
		this.raf = raf;
		this.fileSize = fileSize;
		this.offset = offset;
		this.data = data;
		this.dataSize = dataSize;
	}

	/**
	 * Path form: raf stays null, and the int size is widened into the long dataSize.
	 */
	public FileMessage(String filePath, long fileSize, long offset,
			byte[] data, int size)
	{
		this.filePath = filePath;
		this.fileSize = fileSize;
		this.offset = offset;
		this.data = data;
		this.dataSize = size;
	}
	
	/**
	 * Path form that also links the chunk's session and transfer message; raf stays null.
	 */
	public FileMessage(String filePath, long fileSize, long offset,
			byte[] data, int size,ConversationMessage conversationMessage,FileTransferMessage message)
	{
		this.filePath = filePath;
		this.fileSize = fileSize;
		this.offset = offset;
		this.data = data;
		this.dataSize = size;
		this.conversationMessage = conversationMessage;
		this.fileMessage = message;
	}

	public RandomAccessFile getRaf()
	{
		return raf;
	}

	public void setRaf(RandomAccessFile raf)
	{
		this.raf = raf;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public void setFileSize(long fileSize)
	{
		this.fileSize = fileSize;
	}

	public long getOffset()
	{
		return offset;
	}

	public void setOffset(long offset)
	{
		this.offset = offset;
	}

	public byte[] getData()
	{
		return data;
	}

	/**
	 * Keeps the caller's array rather than a copy, so later writes to that array change this
	 * message's data.
	 */
	public void setData(byte[] data)
	{
		this.data = data;
	}

	public long getDataSize()
	{
		return dataSize;
	}

	public void setDataSize(long dataSize)
	{
		this.dataSize = dataSize;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public ConversationMessage getConversationMessage() {
		return conversationMessage;
	}

	public void setConversationMessage(ConversationMessage conversationMessage) {
		this.conversationMessage = conversationMessage;
	}

	public FileTransferMessage getFileMessage() {
		return fileMessage;
	}

	public void setFileMessage(FileTransferMessage fileMessage) {
		this.fileMessage = fileMessage;
	}
}
