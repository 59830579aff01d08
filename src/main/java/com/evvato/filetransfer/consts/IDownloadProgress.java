package com.evvato.filetransfer.consts;

/**
 * 
 * @功能: 文件下载进度接口
 */
public interface IDownloadProgress {

	/**
	 * 下载进度
	 * 
	 * @param progressStateCode
	 *            状态枚举值
	 * @param fileName
	 *            文件名
	 * @param localFilePath
	 *            本地文件路径
	 * @param completeLength
	 *            已完成长度
	 * @param fileSize
	 *            文件总长度
	 * @param isMD5
	 *            是否已上传MD5文件
	 * @param isDownload
	 *            是否正在上传/下载
	 * @return void
	 */
	void fileProgress(int progressStateCode, String fileName,
					  String localFilePath, long completeLength, long fileSize, boolean isMD5,
					  boolean isDownload);

	/**
	 * @param connStateCode
	 * @param reCount
	 * @param waitTime
	 * @return void
	 * @方法：connStateChange(int connStateCode, int reCount, int waitTime)
	 * @功能：连接状态发生变化
	 */
	void connStateChange(int connStateCode, int reCount, int waitTime);
}
