/*
 * Single-byte command codes for the transfer protocol, grouped by value range: 0x30–0x39 for the
 * steps of an upload or download, 0x40–0x43 for rename and delete, 0x60–0x63 for replies about a
 * file's state, and 0x7A–0x7F for the internal network side. Every value in the class is distinct,
 * so a received byte matches at most one constant.
 */
package com.evvato.filetransfer.consts;

/**
 * 
 * @功能: 命令常量
 */
public class CommandConst {

	/****************** 外网服务区间 start **************/
	public static final byte CMD_READY_UPLOAD_FILE = 0x30;// 请求上传文件状态

	public static final byte CMD_READY_DOWNLOAD_FILE = 0x31;// 请求下载文件状态

	public static final byte CMD_REQUEST_RECV_UPLOAD_FILE = 0x32;// 请求接收上传文件的数据

	public static final byte CMD_REQUEST_DOWNLOAD_MD5_DATA = 0x33;// 请求下载MD5数据

	public static final byte CMD_REQUEST_START_UPLOAD_DATA = 0x34;// 请求开始上传数据

	public static final byte CMD_REQUEST_UPLOAD_DATA = 0x35;// 上传数据包

	public static final byte CMD_REQUEST_RECV_DOWNLOAD_DATA = 0x36;// 请求接收下载数据

	public static final byte CMD_REQUEST_UPLOAD_FILE = 0x37;// 请求上传文件

	public static final byte CMD_RECV_ALL_DATA_COMPLETE = 0x38;// 接收数据完成

	public static final byte CMD_PAUSE_REMIT_FILE = 0x39;// 暂停上传或下载

	/** 请求文件的状态 */
	public static final byte CMD_REQUEST_FILE_NOT_EXIST = 0x60;// 文件不存在

	public static final byte CMD_REQUEST_UPLOAD_FILE_EXIST = 0x61;// 文件存在

	public static final byte CMD_REQUEST_FILE_UPLOADING = 0x62;// 文件正在上传

	public static final byte CMD_EXIST_COGNOMINAL_FILE = 0x63;// 存在同名文件

	/** 重命名及删除文件 */
	public static final byte CMD_RENAME_FILE = 0x40;// 重命名文件

	/**
	 * Each request code here is followed by its result code, one higher: rename 0x40 is answered
	 * with 0x41, and delete 0x42 with 0x43.
	 */
	public static final byte CMD_RENAME_FILE_RESULT = 0x41;// 重命名文件结果

	public static final byte CMD_DELETE_FILE = 0x42;// 删除文件

	public static final byte CMD_DELETE_FILE_RESULT = 0x43;// 删除文件结果
	/****************** 外网服务区间end **************/

	/****************** 内网服务区间 start **************/
	public static final byte CMD_CONVERSATION_OVER = 0x7A;// 对话结束

	public static final byte CMD_CONVERSATION_NOT_EXIST = 0x7B;// 对话找不到
	
	/**
	 * The internal codes are declared out of numeric order, with 0x7F and 0x7E before 0x7C and
	 * 0x7D. All six values from 0x7A to 0x7F are already taken.
	 */
	public static final byte CMD_REQUEST_DOWNLOAD_MD5_DATA_IO_COMPLETED = 0x7F;// MD5IO操作完成
	
	public static final byte CMD_REQUEST_RECV_UPLOAD_FILE_IO_COMPLETED = 0x7E;// 请求接收上传文件IO操作完成

	public static final byte CMD_READY_UPLOAD_FILE_VERIFY_COMPLETED = 0x7C;// 收到请求上传文件MD5对比成功后,发送请求上传文件给内网客户端

	public static final byte CMD_READY_UPLOAD_FILE_NOT_EXIST = 0x7D;// 收到请求上传文件MD5对比成功后,发送请求上传文件给内网客户端,文件不存在
	/****************** 内网服务区间 end **************/
}
