/*
 * Names one buffered block awaiting verification: the session it belongs to, that session's
 * FileTransferMessage, and the block's offset and size.
 */
package com.evvato.filetransfer.bean;

import com.evvato.filetransfer.aidl.FileTransferMessage;

/**
 * 对待验证的数据进行的处理Bean对象
 */
public class VerifyMessage
{
	/** 该缓存会话的会话消息 **/
	private ConversationMessage conversationMessage;
	/**
	 * Kept beside the ConversationMessage so both travel with the block.
	 */
	private FileTransferMessage fileMessage;
	/** 该缓存块的偏移量 **/
	private long offset;
	/** 该缓存块的大小 **/
	private int dataSize;
	public VerifyMessage()
	{
		
	}
	
	/**
	 * offset is a long and can locate a block anywhere in a large file, while dataSize is an int,
	 * which caps one block at 2,147,483,647 bytes.
	 */
	public VerifyMessage(ConversationMessage conversationMessage,
			FileTransferMessage fileMessage, long offset, int dataSize)
	{
		this.conversationMessage = conversationMessage;
		this.fileMessage = fileMessage;
		this.offset = offset;
		this.dataSize = dataSize;
	}
	public ConversationMessage getConversationMessage()
	{
		return conversationMessage;
	}
	public void setConversationMessage(ConversationMessage conversationMessage)
	{
		this.conversationMessage = conversationMessage;
	}
	public FileTransferMessage getFileMessage()
	{
		return fileMessage;
	}
	public void setFileMessage(FileTransferMessage fileMessage)
	{
		this.fileMessage = fileMessage;
	}
	public long getOffset()
	{
		return offset;
	}
	public void setOffset(long offset)
	{
		this.offset = offset;
	}
	public int getDataSize()
	{
		return dataSize;
	}
	public void setDataSize(int dataSize)
	{
		this.dataSize = dataSize;
	}
}
