/*
 * Holds the decoded header fields of one network packet: command byte, remote and local session
 * ids, data offset and data size. The field notes give widths of 1, 4, 4, 8 and 4 bytes, 21 in
 * total, and the Java types match those widths: byte, int, int, long, int. The class carries these
 * values and formats them in toString.
 */
package com.evvato.filetransfer.bean;

/**
 * 网络传输的包的头消息
 */
public class PackHeadMassage
{
	/** 命令字 1byte **/
	private byte cmd;
	/** 远端会话ID 4byte **/
	private int remoteConversationID;
	/** 本地会话ID 4byte **/
	private int localConversationID;
	/** 数据的偏移量 8byte **/
	private long offset;
	/** 数据大小 4byte **/
	private int dataSize;
	/**
	 * Lists every header field in declaration order, for logs.
	 */
	@Override
	public String toString()
	{
		return "PackHeadMassage [cmd=" + cmd + ", remoteConversationID="
				+ remoteConversationID + ", localConversationID="
				+ localConversationID + ", offset=" + offset + ", dataSize="
				+ dataSize + "]";
	}

	/**
	 * All fields stay zero until set.
	 */
	public PackHeadMassage()
	{
	}

	public PackHeadMassage(byte cmd, int remoteConversationID,
			int localConversationID, long offset, int dataSize)
	{
		this.cmd = cmd;
		this.remoteConversationID = remoteConversationID;
		this.localConversationID = localConversationID;
		this.offset = offset;
		this.dataSize = dataSize;
	}

	public byte getCmd()
	{
		return cmd;
	}

	public void setCmd(byte cmd)
	{
		this.cmd = cmd;
	}

	public int getRemoteConversationID()
	{
		return remoteConversationID;
	}

	public void setRemoteConversationID(int remoteConversationID)
	{
		this.remoteConversationID = remoteConversationID;
	}

	public int getLocalConversationID()
	{
		return localConversationID;
	}

	public void setLocalConversationID(int localConversationID)
	{
		this.localConversationID = localConversationID;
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
