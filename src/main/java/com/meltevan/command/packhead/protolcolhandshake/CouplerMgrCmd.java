/*
 * Defines the short command codes for device-terminal management: two connection-level codes at 1
 * and 2, a service block from 100 to 106, and a server-information code at 300.
 */
package com.meltevan.command.packhead.protolcolhandshake;

public final class CouplerMgrCmd
{
	public static final short COUPLER_MGR_CMD_HANDSHAKE						=	1	;	// 设备终端与设备管理间交互
	public static final short COUPLER_MGR_CMD_NOTIFY_CONNECT_STOP             =2   ;      // 通知设备连接中止
	public static final short COUPLER_MGR_CMD_GET_SERVER_CONFIG               =100    ;  // 获取服务配置
	public static final short COUPLER_MGR_CMD_SYNCH_ALL_PLAYER_TIME           =101  ;    // 同步所有设备时间
	public static final short COUPLER_MGR_CMD_SYNC_SERVER_TIME             =	102   ;   // 同步服务器时间
	public static final short COUPLER_MGR_CMD_WAKE_ON_LAN                     =103   ;   // Wake_On_LAN 唤醒方式请注意字节顺序！
	public static final short COUPLER_MGR_CMD_LOG_IN                       =104  ;      // 点唱时单兵登入到服务器
	public static final short COUPLER_MGR_CMD_GET_APPOINTED_PLAYER_PLAY_LIST 	       =105 ;       // 获取指定单兵播放列表
	public static final short COUPLER_MGR_CMD_GET_APPOINTED_PLAYER_LAST_PLAY_LIST   	       =106  ;      // 获取指定单兵最后一个播放列表
    /**
     * 300 sits apart from the 100 block, so 107 to 299 are unused in this class; all values stay
     * well inside the short range.
     */
    public static final short COUPLER_MGR_CMD_GET_SERVER_INFO                          =300    ;      // 从服务器获得服务器信息
}
