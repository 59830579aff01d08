/*
 * Defines four short command codes, 0 to 3 without gaps, for data sent from the server, three of
 * them carrying permission or user changes.
 */
package com.meltevan.command.packhead.protolcolhandshake;

public final class DispenserMgrCmd
{
	public static final short DISPENSER_MGR_CMD_SEND_DATA_TO_REMOTE			  =	0	;// 从服务器发送消息到远端
	public static final short DISPENSER_MGR_CMD_RETURN_USER_POPEDOM          =1	   ;// 当用户权限更新返回用户当前权限
	public static final short DISPENSER_MGR_CMD_RETURN_UPDATE_POPEDOM_GROUP  =2   ;        // 返回用户权限的修改 
	public static final short DISPENSER_MGR_CMD_RETURN_DEL_USER  			  =3 ;       ///< 返回用户删除 
}
