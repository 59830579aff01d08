/*
 * Builds and parses the fixed 21-byte header that comes before each transfer packet, and joins a
 * header with a body. The layout is a command byte at index 0, two 4-byte conversation IDs at 1
 * and 5, an 8-byte offset at 9 and a 4-byte data size at 17. createPackHead writes this layout and
 * parserPackHead reads it back, so the two must change together.
 */
package com.evvato.filetransfer.packagehead;

import com.evvato.filetransfer.bean.PackHeadMassage;
import com.evnetix.utils.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PackHeadUtil {

	/**
	 * This is the sum of the field widths: 1 + 4 + 4 + 8 + 4 = 21.
	 */
	public final static int packHeadLength = 21; //包头的长度

	/**
	 * 创建包头
	 */
	public static byte[] createPackHead(byte cmd, int remoteConversationID,
			int localConversationID, long offset, int dataSize) {
		byte[] head = new byte[packHeadLength];
		head[0] = cmd;

		// Each converted field is copied from its fixed start index. The byte order is whatever
		// ByteUtil's _c conversions produce, and the parser uses the matching _c readers.
		byte[] array = ByteUtil.int2Byte_c(remoteConversationID);
		for (int i = 0; i < array.length; i++) {
			head[i + 1] = array[i];
		}

		array = ByteUtil.int2Byte_c(localConversationID);
		for (int i = 0; i < array.length; i++) {
			head[i + 5] = array[i];
		}

		array = ByteUtil.long2Bytes_c(offset);
		for (int i = 0; i < array.length; i++) {
			head[i + 9] = array[i];
		}

		array = ByteUtil.int2Byte_c(dataSize);
		for (int i = 0; i < array.length; i++) {
			head[i + 17] = array[i];
		}
		return head;
	}

	/**
	 * 解析包头
	 */
	public static PackHeadMassage parserPackHead(byte[] data) {
		// A null array gives null. An array shorter than 21 bytes throws
		// ArrayIndexOutOfBoundsException.
		if (data == null) {
			return null;
		}
		PackHeadMassage headMessage = new PackHeadMassage();
		headMessage.setCmd(data[0]);

		// offset counts the bytes consumed after the command byte, which is why each index adds 1.
		// The reads cover indexes 1–4, 5–8, 9–16 and 17–20.
		int offset = 0;
		byte[] cidBytes = new byte[4];
		for (int i = 0; i < cidBytes.length; i++) {
			cidBytes[i] = data[i + 1 + offset];
		}
		// 保存远程会话ID, 对方的会话ID
		headMessage.setRemoteConversationID(ByteUtil.byte2Int_C(cidBytes));

		offset += cidBytes.length;
		cidBytes = new byte[4];
		for (int i = 0; i < cidBytes.length; i++) {
			cidBytes[i] = data[i + offset + 1];
		}
		// 保存本地地会话ID, 我这里的会话ID
		headMessage.setLocalConversationID(ByteUtil.byte2Int_C(cidBytes));

		offset += cidBytes.length;
		byte[] offsetBytes = new byte[8];
		for (int i = 0; i < offsetBytes.length; i++) {
			offsetBytes[i] = data[i + offset + 1];
		}
		headMessage.setOffset(ByteUtil.bytes2Long_c(offsetBytes));

		offset += offsetBytes.length;
		byte[] dataSizeBytes = new byte[4];
		for (int i = 0; i < dataSizeBytes.length; i++) {
			dataSizeBytes[i] = data[i + offset + 1];
		}
		headMessage.setDataSize(ByteUtil.byte2Int_C(dataSizeBytes));
		return headMessage;
	}

	/**
	 * 组成包
	 */
	public static byte[] composePack(byte[] head, byte[] body)
			throws IOException {
		// The throws clause comes from OutputStream.write(byte[]). The result is the head bytes
		// followed by the body bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head);
		out.write(body);

		byte[] data = out.toByteArray();
		return data;
	}

	public static void main(String[] args) {
		// Round-trip check that builds a header from 1, 2, 3, 4, 5 and prints what the parser
		// recovers.
		byte[] data = PackHeadUtil.createPackHead((byte)0x01, 2, 3, 4, 5);
		PackHeadMassage massage = PackHeadUtil.parserPackHead(data);
		System.out.println(massage);
	}

}
