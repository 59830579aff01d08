/*
 * Enumerates the int handshake types 0 through 8, which identify what kind of peer is connecting
 * and, for player devices, the outcome of authorization. The values are contiguous, so a received
 * type outside 0 to 8 matches none of them.
 */
package com.meltevan.command.packhead.protolcolhandshake;

public final class HandShakeType {
	public static final int ENUM_HANDSHAKE_TYPE_PLAYER = 0;      // 播放单兵（扩展）
	public static final int ENUM_HANDSHAKE_TYPE_EDITOR = 1;		// 编辑客户端
	public static final int ENUM_HANDSHAKE_TYPE_SERVER = 2;		// 服务器设备
	public static final int ENUM_HANDSHAKE_TYPE_MONITOR = 3;		// 监视客户端	
	public static final int ENUM_HANDSHAKE_TYPE_PLAYER_AUTHORIZATION = 4;	// 播放单兵，已认证
	public static final int ENUM_HANDSHAKE_TYPE_PLAYER_UNAUTHORIZATION = 5;	// 播放单兵，未认证
	public static final int ENUM_HANDSHAKE_TYPE_PLAYER_ID_CONFLICT = 6;		// 播放单兵，ID与已认证设备冲突
	public static final int ENUM_HANDSHAKE_TYPE_PLAYER_MORE_THAN_MAX_AUTHORIZATION = 7;		// 播放单兵，超过最大认证设备数
	public static final int ENUM_HANDSHAKE_TYPE_NEED_REDIRECT_CONNECT = 8; // Server请求Client，重新向新的服务器发起连接，注意，此重定向不包含保活

}
