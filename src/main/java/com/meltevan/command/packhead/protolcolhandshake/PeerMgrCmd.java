/*
 * Defines the short command codes for peer-device management requests, numbered 1 to 14 with no
 * gaps; no command uses 0. Because the fields are compile-time constants, other classes embed
 * these numbers directly, so a change here reaches them only once they are recompiled.
 */
package com.meltevan.command.packhead.protolcolhandshake;

public final class PeerMgrCmd
{
	public static final short PEER_MGR_CMD_GET_UNAUTHORIZATION_LIST			= 1;   // 获取未认证设备列表
	public static final short PEER_MGR_CMD_GET_AUTHORIZATION_LIST				    = 2;   // 获取已认证设备列表
	public static final short PEER_MGR_CMD_GET_ONLY                    =3 ;     ///< 获取指定id的设备信息 
	public static final short PEER_MGR_CMD_ADD_GROUP_TO_GROUP               =4  ;          // 设备组添加到设备分组
	public static final short PEER_MGR_CMD_MOVE_GROUP_TO_GROUP    =5;                    // 设备组转移到设备分组
	public static final short PEER_MGR_CMD_COPY_GROUP_TO_GROUP    =6;                // 设备组复制到设备分组
	public static final short PEER_MGR_CMD_DELETE_GROUP                 =7 ;               // 删除设备分组
	public static final short PEER_MGR_CMD_CHANGE_GROUP_NAME                   =8  ;       // 修改设备分组名字
	public static final short PEER_MGR_CMD_ACCREDIT_PEER                     =9   ;       // 设备列表授权
	public static final short PEER_MGR_CMD_MOVE_PEER_TO_GROUP                =10  ;        // 设备移动到设备组
	public static final short PEER_MGR_CMD_COPY_PEER_TO_GROUP              =11    ;      // 设备复制到设备组
	public static final short PEER_MGR_CMD_DELETE_PEER_FROM_GROUP              =12    ;      // 设备删除必组
	public static final short PEER_MGR_CMD_UPDATE_PEER_INFO                  =13  ;        // 更改设备详情
	/**
	 * 14 ends the contiguous range, so every code here satisfies 1 <= cmd <= 14.
	 */
	public static final short PEER_MGR_CMD_DELETE_UNAUTHORIZATION_PEER                     =14 ;
}
