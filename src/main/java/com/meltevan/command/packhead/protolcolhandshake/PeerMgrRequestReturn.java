/*
 * Defines the int result codes for peer-management requests: 200 for success, 400 for an unknown
 * command, and one distinct code for each failure from 401 to 417. Unlike the
 * permission-management results, every failure here has its own value, so a received code
 * identifies exactly which failure occurred.
 */
package com.meltevan.command.packhead.protolcolhandshake;

public final class PeerMgrRequestReturn
{
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_SUCCESS							=200; 	// 成功返回
	/**
	 * The codes from 400 to 417 are consecutive, so any value in that range maps to exactly one
	 * field, and 200 is the only success value.
	 */
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_INVALID_CMD						=400; 	// 无效的命令字
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_ADD_GROUP_TO_GROUP_ERROR			=401; 	// 添加分组失败
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_MOVE_GROUP_TO_GROUP_ERROR							=402; 	// 分组转移错误
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_DEL_GROUP_ERROR					=403; 	// 删除分组失败
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_DEL_GROUP_HAS_CHILD_ERROR	=404; 	// 删除 含有子项错误（不支持删除具有子项的分组）
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_DEL_GROUP_INVALID_ID				=405; 	// 删除 无效的id
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_CHANGE_GROUP_NAME_ERROR			=406; 	// 改变组名字错误
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_MORE_THAN_MAX_AUTHORIZATION_COUNT_ERROR			=407; 	// 超过最大单兵授权数
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_ADD_PEER_TO_GROUP_ERROR	=408; 	// 添加单兵到组错误
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_ADD_PEER_TO_AUTHORIZATION_ERROR		=409; 	// 授权错误（已授权设备中未添加到该用户）
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_DEL_UNKNOW_PEER_ERROR_AFTER_ADD_PEER				=410; 	// 添加单兵到组后，删除未授权单兵失败
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_MOVE_PEER_TO_GROUP_ERROR	=411; 	// 转移设备到分组错误
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_DEL_PEER_FROM_GROUP_ERROR	=412; 	// 删除设备从分组错误
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_DEL_PEER_FROM_UNAUTHORIZATION_ERROR				=413; 	// 未认证列表中删除设备失败
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_UPDATE_PEER_INFO_ERROR=414; 	// 更新设备信息错误
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_UNAUTHORIZATION_PEER_ERROR=415; 	//  未找到未授权设备
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_LACK_POPEDOM_ERROR			=416; 	// 缺少权限错误
	/**
	 * 417 is the highest result code in the run.
	 */
	public static final int ENUM_PEER_MGR_REQUEST_RETURN_PEER_IS_ACCREDITED_ALREADY_ERROR	=417; 	// 设备已授权
	
}
