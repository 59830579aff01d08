/*
 * Bundles, for one file request, the local session id and the remote and local file names. It also
 * holds references to shared structures: the network processor, the download list and map, the
 * FileTransfer and the id-to-session map. That way they can be handed on as a single object.
 * Fields hold references, not copies, so changes through a returned collection are seen by every
 * other holder of that collection.
 */
package com.evvato.filetransfer.bean;

import com.evvato.filetransfer.transfer.FileTransfer;
import com.evvato.net.processor.IData_Processor;
import com.evvato.filetransfer.utils.MyList;

import java.util.Map;

public class DealFileMessage
{

	private int localID;
	private String remoteFileName;
	private String localFilePath;
	private IData_Processor netProcessor;
	private MyList<DownloadMessage> downloadList;
	private Map<String, String> downloadMap;
	private FileTransfer transfer;
	/**
	 * Integer keys mapped to ConversationMessage; getIdMap returns this same instance that the
	 * constructor or setter received.
	 */
	private Map<Integer, ConversationMessage> idMap;

	/**
	 * Every reference stays null and localID stays 0 until the setters fill them.
	 */
	public DealFileMessage()
	{
	}

	/**
	 * Stores each argument as given, with no copying and no null checks.
	 */
	public DealFileMessage(int localID, String remoteFileName,
			String localFilePath, IData_Processor netProcessor,
			MyList<DownloadMessage> downloadList,
			Map<String, String> downloadMap, FileTransfer transfer,
			Map<Integer, ConversationMessage> idMap)
	{

		this.localID = localID;
		this.remoteFileName = remoteFileName;
		this.localFilePath = localFilePath;
		this.netProcessor = netProcessor;
		this.downloadList = downloadList;
		this.downloadMap = downloadMap;
		this.transfer = transfer;
		this.idMap = idMap;
	}

	public int getLocalID()
	{
		return localID;
	}

	public void setLocalID(int localID)
	{
		this.localID = localID;
	}

	public String getRemoteFileName()
	{
		return remoteFileName;
	}

	public void setRemoteFileName(String remoteFileName)
	{
		this.remoteFileName = remoteFileName;
	}

	public String getLocalFilePath()
	{
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath)
	{
		this.localFilePath = localFilePath;
	}

	public IData_Processor getNetProcessor()
	{
		return netProcessor;
	}

	public void setNetProcessor(IData_Processor netProcessor)
	{
		this.netProcessor = netProcessor;
	}

	public MyList<DownloadMessage> getDownloadList()
	{
		return downloadList;
	}

	public void setDownloadList(MyList<DownloadMessage> downloadList)
	{
		this.downloadList = downloadList;
	}

	public Map<String, String> getDownloadMap()
	{
		return downloadMap;
	}

	public void setDownloadMap(Map<String, String> downloadMap)
	{
		this.downloadMap = downloadMap;
	}

	public FileTransfer getTransfer()
	{
		return transfer;
	}

	public void setTransfer(FileTransfer transfer)
	{
		this.transfer = transfer;
	}

	public Map<Integer, ConversationMessage> getIdMap()
	{
		return idMap;
	}

	public void setIdMap(Map<Integer, ConversationMessage> idMap)
	{
		this.idMap = idMap;
	}
}
