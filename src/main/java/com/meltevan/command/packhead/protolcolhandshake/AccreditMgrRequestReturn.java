/*
 * Lists the short result codes returned for permission-management requests. Only the success
 * constant differs from the rest: it is 200, while every other constant, from the permission XML
 * error down to the expired-validity code, equals 400. A code compared against these fields can
 * therefore tell success from failure, but a 400 matches all of the error fields at once.
 */
package com.meltevan.command.packhead.protolcolhandshake;

public class AccreditMgrRequestReturn
{
	/**
	 * Success is the one value here that is not 400, and its plain int literal fits a short
	 * without a cast.
	 */
	public static final short ENUM_ACCREDIT_MGR_REQUEST_RETURN_SUCCESS							=	200; 	// 成功返回
/**
 * The (short) cast leaves the value unchanged: 400 lies inside the short range of -32768 to 32767,
 * so the field holds exactly 400.
 */
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_POPEDOM_XML_ERROR								=(short)400; 	// 返回权限xml文件错误
/**
 * Because these fields share the value 400, a switch over a result code can list only one of them
 * as a case label; Java rejects duplicate case constants at compile time.
 */
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_INVALID_CMD										=(short)400; 	// 无效的命令字
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_LACK_ROOT_ACCREDIT_ERROR								=(short)400; 	// 当前操作，缺少root权限
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_Zx_CAN_NOT_DELETED_ERROR							=(short)400;		// 不可删除单兵权限组
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_POPEDOM_GROUP_EXIST_USER						=(short)400; 	// 权限组内有用户，不可删除
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_ONLY_Zx_CAN_ASSIGN_USER_TO_Zx_POPEDOM_GROUP_ERROR		=(short)400; 	// 不可分配用户到单兵权限组
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_SELF_CAN_NOT_BE_ASSIGNED_ERROR						=(short)400; 	// 不可分配用户到用户自所有权限组
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_COGNOMINAL_USER_EXIST_ERROR							=(short)400; 	// 同名用户已存在
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_USER_NOT_EXIST_ERROR								=(short)400;			// 用户不存在
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_ASSIGNED_TO_COGNOMINAL_POPEDOM_GROUP_ERROR			=(short)400; 	// 不可分配用户到同名权限组
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_Zx_CAN_NOT_ASSIGNED_TO_OTHER_POPEDOM_GROUP_ERROR	=(short)400;			// 不可分配单兵用户到非单兵权限组
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_SELF_CAN_NOT_MODIFY_OWNER_POPEDOM_GROUP_ERROR			=(short)400;		// 不可修改自所有权限组
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_POPEDOM_GROUP_NOT_EXIST_ERROR						=(short)400; 	// 权限组不存在
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_WRITE_FILE_ERROR								=(short)400; 	// 文件写入失败
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_Zx_POPEDOM_GROUP_CAN_NOT_MODIFY_ERROR						=(short)400; 	// 不可修改单兵权限组
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_PASSWORD_ERROR									=(short)400; 	// 密码错误
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_CAN_NOT_MODIFY_Zx_USEFUL_LIST_ERROR					=(short)400; 	// 不可修改单兵用户有效期
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_CAN_NOT_RESET_Zx_PASSWORD_ERROR						=(short)400; 	// 不可重置单兵用户密码
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_DELETED_FILE_ERROR									=(short)400; 	// 删除文件失败
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_CREATE_NEW_MODULE_FILE_ERROR							=(short)400; 	// 创建模块文件失败
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_MODULE_NAME_HAS_EXIST_ERROR							=(short)400; 	// 模块名称重复
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_MODULE_CAN_NOT_DELETED_ERROR						=(short)400; 	// 不可删除非自建模块
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_MODULE_NOT_EXIST_ERROR								=(short)400; 	// 模块不存在
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_MODULE_BE_ASSIGNED_TO_POPEDOM_GROUP_ERROR				=(short)400; 	// 模块已分配到权限组内，不可删除
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_MODULE_BE_ASSIGNED_TO_USER_ERROR						=(short)400; 	// 模块已分配到用户，不可删除
/**
 * This field is also 400, so comparing a code against it with == is true for every error result
 * above.
 */
public static final short	ENUM_ACCREDIT_MGR_REQUEST_RETURN_AN_OVERDUE_USEFUL_LIFE_ERROR							=(short)400; 	// 过期无效
}
