/*
 * Integer state codes passed to progress listeners: uploads use 200000–200008, downloads use
 * 100000–100009, and NO_FREESPACE is -995. toString is an instance method and turns every download
 * code and NO_FREESPACE into a Chinese description.
 */
package com.evvato.filetransfer.consts;

/**
 * 文件传输状态常量
 */
public class TransferStateNotifyConst {

	/**上传 */
	/** 上传文件常量 */
	/** 上传文件不存在, 需要上传文件 */
	public static final int UPLOAD_FILE_NOT_EXIST = 200000;
	/** 准备上传 */
	public static final int READY_UPLOAD_FILE = 200001;
	/** 创建md5文件 */
	public static final int CREATE_MD5_FILE = 200002;
	/** md5创建完成开始执行上传数据 */
	public static final int MD5_COMPLETE_START_UPLOAD = 200003;
	/** 文件上传中 */
	public static final int UPLOADING_FILE = 200004;
	/** 文件上传完成 */
	public static final int UPLOAD_FILE_COMPLETE = 200005;
	/** 文件正在上传中 */
	public static final int UPLOADING_FILE_YET = 200006;
	/** 已存在同名文件 */
	public static final int UPLOAD_EXIST_COGNOMINAL_FILE = 200007;
	/** 上传文件已存在 */
	public static final int UPLOAD_FILE_EXIST = 200008;

	/** 下载常量 */
	/** 准备接收文件 */
	public static final int READY_DOWNLOAD_FILE = 100000;
	/** 开始下载文件 */
	public static final int START_DOWNLOAD_FILE = 100001;
	/** 文件下载中 */
	public static final int DOWNLOADING_FILE = 100002;
	/** 文件下载完成 */
	public static final int DOWNLOAD_FILE_COMPLETE = 100003;
	/** 存放下载文件的本地路径不存在 */
	public static final int DOWNLOAD_LOCALFILE_NOT_EXIST = 100004;
	/** 下载文件已存在 */
	public static final int DOWNLOAD_FILE_EXIST = 100005;
	/** 正在下载中 */
	public static final int DOWNLOADING_FILE_YET = 100006;
	/** 下载文件不存在 */
	public static final int DOWNLOAD_FILE_NOT_EXIST = 100007;
	/** 文件创建异常 */
	public static final int DOWNLOAD_FILE_CREATE_EXCEPTION = 100008;
	/** 下载失败 */
	public static final int DOWNLOAD_EXCEPTION = 100009;
	/** 磁盘空间不足*/
	public static final int NO_FREESPACE =	-995;

	/**
	 * 转String
	 * 
	 * @方法：toString(int stateCode)
	 * @功能：
	 * @参数：@param stateCode
	 * @返回值：String
	 */
	public String toString(int stateCode) {

		// Codes without a case, including every upload code, fall to the default text with the
		// number appended; for example, 200005 gives "未知错误 error:200005".
		String desc = "";
		switch (stateCode) {
		/** 下载 */
		case READY_DOWNLOAD_FILE:
			desc = "准备下载文件";
			break;
		case START_DOWNLOAD_FILE:
			desc = "开始下载文件";
			break;
		case DOWNLOADING_FILE:
			desc = "文件下载中";
			break;
		case DOWNLOAD_FILE_COMPLETE:
			desc = "文件下载完成";
			break;
		case DOWNLOAD_LOCALFILE_NOT_EXIST:
			desc = "存放下载文件的本地路径不存在";
			break;
		case DOWNLOAD_FILE_EXIST:
			desc = "下载文件已存在";
			break;
		case DOWNLOADING_FILE_YET:
			desc = "文件正在下载中";
			break;
		// NO_FREESPACE is negative and lies outside both the 100000 and 200000 ranges, so a test
		// on those ranges will not match it.
		case NO_FREESPACE:
			desc = "磁盘空间不足";
			break;
		case DOWNLOAD_FILE_NOT_EXIST:
			desc = "下载文件不存在";
			break;
		case DOWNLOAD_FILE_CREATE_EXCEPTION:
			desc = "文件创建异常";
			break;
		case DOWNLOAD_EXCEPTION:
			desc = "下载失败";
			break;
		default:
			desc = "未知错误" + " error:" + stateCode;
			break;
		}
		return desc;
	}
}
