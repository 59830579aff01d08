/*
 * Names the short command codes for user and permission-group management. Each constant is one
 * request type, numbered from 0 to 16 with no gaps or repeats. Every field is a static final
 * primitive with a constant initializer, so Java inlines the value into each class that reads it;
 * renumbering a command means recompiling those classes as well.
 */
package com.meltevan.command.packhead.protolcolhandshake;

/**
 * 权限管理
 *
 */
public final class AccreditMgrCmd 
{
	public static final short ACCREDIT_MGR_CMD_REQUEST_USER_POPEDOM_GROUP = 0;// 客户端请求权限组申请
	public static final short ACCREDIT_MGR_CMD_GET_MODULE_LIST				= 1;      // 获取数据管理模块列表
	public static final short ACCREDIT_MGR_CMD_GET_POPEDOM_GROUP_LIST		= 2;      // 获取权限组列表
	public static final short ACCREDIT_MGR_CMD_GET_USER_LIST					= 3;     // 获取用户列表
	public static final short ACCREDIT_MGR_CMD_UPDATE_POPEDOM_GROUP			= 4;   // 修改权限组
	public static final short ACCREDIT_MGR_CMD_ADD_POPEDOM_GROUP			= 5;    // 添加权限组
	public static final short ACCREDIT_MGR_CMD_DEL_POPEDOM_GROUP			= 6;    // 删除权限组
	public static final short ACCREDIT_MGR_CMD_SET_USER_POPEDOM_GROUP				= 7;     // 设置用户权限组
	public static final short ACCREDIT_MGR_CMD_DEL_USER							= 8;       // 删除用户
	public static final short ACCREDIT_MGR_CMD_ADD_USER							= 9;      // 添加用户
	public static final short ACCREDIT_MGR_CMD_MODIFY_PASSWORD						= 10;   // 修改密码
	public static final short ACCREDIT_MGR_CMD_RESET_PASSWORD						= 11;   // 重置密码
	public static final short ACCREDIT_MGR_CMD_CREATE_NEW_AUDITING_ISSUE_MODULE		= 12;  // 追加创建成品审核模块
	public static final short ACCREDIT_MGR_CMD_CREATE_NEW_AUDITING_MATERIAL_MODULE	= 13; // 追加创建素材审核模块
	public static final short ACCREDIT_MGR_CMD_CREATE_NEW_MODULE_BY_TEMPLATE			= 14;      // 根据模板自增创建新模块
	public static final short ACCREDIT_MGR_CMD_DEL_AUDITING_MODULE					= 15;     // 删除审核模块
	/**
	 * 16 is the top of the run, so the check 0 <= cmd <= 16 accepts every command listed here and
	 * no other value.
	 */
	public static final short ACCREDIT_MGR_CMD_MODIFY_USEFUL_LIFE  =       16 ;      // 修改用户有效期
}
