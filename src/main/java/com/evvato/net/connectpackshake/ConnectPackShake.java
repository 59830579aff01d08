/*
 * Builds the connect handshake packet, whose content is fixed and depends on no input.
 */
package com.evvato.net.connectpackshake;

import com.evnetix.utils.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ConnectPackShake {
	public final static char FLAG_HEAD = 174;
	public final static char FLAG_TAIL = 232;
	public final static int MIN_EYER_CURRENT_VERSION_NUMBER = 14060601;
	public final static short FLAG_CRC = -29019;
	public final static int EYER_CURRENT_VERSION_NUMBER = 14060601;

	/**
	 * 组装短连接协议包
	 */
	public static byte[] sendConnectPackShake() {
		byte[] connResultByteArr = null;
		try {
			ByteArrayOutputStream connByteStream = new ByteArrayOutputStream();
			byte[] version = ByteUtil
					.int2Byte_c(EYER_CURRENT_VERSION_NUMBER);
			byte[] reserve = { 0x00, 0x01, 0x02 };
			byte[] crc = ByteUtil.shortToByte(FLAG_CRC);
			// Byte order: head flag, three reserve bytes, the version bytes from
			// ByteUtil.int2Byte_c, the tail flag, 0x03, then FLAG_CRC as written by
			// ByteUtil.shortToByte. write(int) keeps only the low 8 bits, so 174 and 232 go out as
			// single bytes. FLAG_CRC is a constant and is not computed from the content.
			connByteStream.write(FLAG_HEAD);
			connByteStream.write(reserve);
			connByteStream.write(version);
			connByteStream.write(FLAG_TAIL);
			connByteStream.write(0x03);
			connByteStream.write(crc);
			connResultByteArr = connByteStream.toByteArray();
			return connResultByteArr;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}
	
}
