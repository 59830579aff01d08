/*
 * Builds a ProtolcolHandShake from fixed values: type 0, a 16-character channel ID, upload flag
 * '1', redirect IP 0, redirect port 3256 and a name of 63 NUL characters.
 */
package com.meltevan.command;

import com.evnetix.utils.ByteUtil;
import com.meltevan.command.packhead.ProtolcolHandShake;

@Deprecated
public final class ProtocolHandShakeAImp {
	
	/**
	 * The version field is never set here, so it stays 0.
	 */
	public ProtolcolHandShake getProtocolHandShake() {
		ProtolcolHandShake handshake = new ProtolcolHandShake();
		// 类型码 
		handshake.setTypeID(0);
		// 渠道号
		handshake.setChID("abcdefghijkl0123");
		// mac
		handshake.setMac(ByteUtil.bytes2Long("".getBytes()));
		// 本地IP
		handshake.setNetByteOrderLocalIP(ByteUtil.byte2Int("".getBytes()));
		
		// 统计上报
		handshake.setAutoUploadStatLog('1');
		// 重定义IP
		handshake.setNetByteOrderRedirectIP(0);
		// 重定义端口
		handshake.setHostByteOrderRedirectPort((short)3256);
		
		// 文件名
		handshake.setName(new String(new byte[63]));	
		
		return handshake;
	}
}
