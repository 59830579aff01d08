/*
 * Int result codes returned for storage requests. 200 is the only success value, and 400 to 413
 * each identify a distinct failure, from an invalid command to a missing play list.
 */
package com.meltevan.command.packhead.protolcolhandshake;

/**
 * These codes are int, unlike the short command codes, so they must be compared as int values.
 */
public final class StorageMgrRequestReturn {

	// 请求成功
	public final static int ENUM_STORAGE_MGR_REQUEST_RETURN_SUCCESS = 200;

	// 无效命令
	public final static int ENUM_STORAGE_MGR_REQUEST_RETURN_INVALID_CMD = 400;

	// 写入文件失败
	public final static int ENUM_STORAGE_MGR_REQUEST_RETURN_WRITE_FILE_ERROR = 401;

	// 读取信息失败
	public final static int ENUM_STORAGE_MGR_REQUEST_RETURN_READ_FILE_ERROR = 402;

	// 读取文件不存在
	public final static int ENUM_STORAGE_MGR_REQUEST_RETURN_READ_FILE_NOT_EXIST_ERROR = 403;

	// 移动文件失败
	public final static int ENUM_STORAGE_MGR_REQUEST_RETURN_MOVE_FILE_ERROR = 404;

	// 文件格式有误
	public final static int ENUM_STORAGE_MGR_REQUEST_RETURN_FILE_FORMAT_ERROR = 405;

	// 删除文件失败
	public final static int ENUM_STORAGE_MGR_REQUEST_RETURN_DELETE_FILE_ERROR = 406;

	// 移动文件失败，目标文件夹中存在同名文件
	public final static int ENUM_STORAGE_MGR_REQUEST_RETURN_MOVE_FILE_DEST_EXIST_ERROR = 407;

	// 修改文件名失败，文件名重名
	public final static int ENUM_STORAGE_MGR_REQUEST_RETURN_EXIST_COGNOMINAL_FILE_ERROR = 408;

	// 审核的源文件不存在
	public final static int ENUM_STORAGE_MGR_REQUEST_RETURN_AUDITING_FILE_NOT_EXIST_ERROR = 409;

	// 权限不足
	public final static int ENUM_STORAGE_MGR_REQUEST_RETURN_LACK_POPEDOM_ERROR = 410;

	// 至少需要一个用户分组或设备
	public final static int ENUM_STORAGE_MGR_REQUEST_RETURN_NEED_ONE_GROUP_OR_PEER_AT_LAST_ERROR = 411;

	// 发布信息时间早于当前时间，无法接收
	public final static int ENUM_STORAGE_MGR_REQUEST_RETURN_OLD_ISSUE_ERROR = 412;

	/**
	 * 413 ends a gapless run that starts at 400; the next free failure code is 414.
	 */
	public static final int ENUM_STORAGE_MGR_REQUEST_RETURN_NOT_EXIST_PLAYLIST_ERROR = 413; // 播放列表不存在
}
