package com.evvato.filetransfer.consts;

import com.evvato.filetransfer.aidl.FileTransferMessage;

import java.util.List;

/**
 * Client contract for the transfer service in package PKGNAME. A download is identified by the
 * pair fileName and localFilePath. removeDownloadProgress detaches one listener, removeMission
 * drops the task, and stopDownload pauses it. getFileTransferMessages lists the service's
 * transfers.
 */
public interface IFileService {

	/**文件传输网络服务包名*/
	String PKGNAME = "com.evvato.netservice";

	/**设置网络限制*/
	void setNetLimited(boolean isLimited,int kb);
	
	/**
	 * 下载文件
	 * @方法：downloadFile(String fileName, String localFilePath, IDownloadProgress progress)
	 * @功能：
	 * @参数：@param fileName 文件名
	 * @参数：@param localFilePath 本地文件路径
	 * @参数：@param progress
	 * @返回值：boolean
	 */
	boolean downloadFile(String fileName, String localFilePath,IDownloadProgress progress);

	/**
	 * 移除下载监听
	 * @方法：removeDownloadProgress(String fileName, String localFilePath, IDownloadProgress progress)
	 * @功能：
	 * @参数：@param fileName
	 * @参数：@param localFilePath
	 * @参数：@param progress
	 * @返回值：void
	 */
	void removeDownloadProgress(String fileName, String localFilePath,IDownloadProgress progress);
	
	/**
	 * 移除下载任务
	 * @方法：removeMission(String fileName, String localFilePath)
	 * @功能：
	 * @参数：@param fileName
	 * @参数：@param localFilePath
	 * @返回值：void
	 */
	void removeMission(String fileName, String localFilePath);

	/**
	 * 停止下载
	 * @方法：stopDownload(String fileName, String localFilePath)
	 * @功能：
	 * @返回值：void
	 */
	void stopDownload(String fileName, String localFilePath);

	/**
	 * @方法：updateFileTime(String fileName)
	 * @功能：更新文件时间
	 * @param fileName 文件名
	 * void
	 */
	void updateFileTime(String fileName);
	
	/**
	 * 获取传输列表
	 * @方法：getFileTransferMessages()
	 * @功能：
	 * @返回值：List<FileTransferMessage>
	 */
	List<FileTransferMessage> getFileTransferMessages();
	
	
}
