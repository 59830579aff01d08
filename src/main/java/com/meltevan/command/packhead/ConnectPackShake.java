/*
 * Builds the fixed 8-byte connection header from constants alone: a head flag, the four bytes of
 * the version number, a tail flag and the two bytes of the CRC field.
 */
package com.meltevan.command.packhead;

import com.evnetix.utils.ByteUtil;

/**
 * 联机包头
 */
public class ConnectPackShake {
	
	/** 包头"标志头"字段的值 */
	public static final char FLAG_HEAD = '\u00AE';
	/** 包头"标志尾"字段的值 */
	public static final char FLAG_TAIL = '\u00e8';
	/** 包头crc字段 */
	public static final short FLAG_CRC = (short) 0x8ea5; // - 29019
	/** 新增的最低版本验证*/
	public static final int MIN_EYER_CURRENT_VERSION_NUMBER = 14060601; 
	/** 当前代码版本号*/
	public static final int EYER_CURRENT_VERSION_NUMBER = 14060601; 
	
	/**
	 * 构建连接包头字节数组
	 */
	public static byte[] toByteData() {
		byte[] byCrc = ByteUtil.shortToByte(FLAG_CRC);
		byte[] byVersion = ByteUtil.int2Byte(EYER_CURRENT_VERSION_NUMBER);
		
		// Byte 0 is the head, bytes 1 to 4 are the version in the order int2Byte returns them,
		// byte 5 is the tail and bytes 6 and 7 are the CRC.
		byte[] pack = new byte[8];
		pack[0] = (byte) FLAG_HEAD; // (-82)
		// 版本号
		pack[1] = byVersion[0];
		pack[2] = byVersion[1];
		pack[3] = byVersion[2];
		pack[4] = byVersion[3];
		
		pack[5] = (byte) FLAG_TAIL; // (-24)
		pack[6] = byCrc[0];
		pack[7] = byCrc[1];
		
		return pack;
	}
}
