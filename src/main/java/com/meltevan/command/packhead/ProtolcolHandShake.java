/*
 * Encodes handshake fields into one byte array between a head flag and a tail flag, writing
 * integers little-endian through local helpers and strings as GBK. The channel ID and the name are
 * each followed by zero bytes, and the name is fixed at 63 bytes plus one terminator. Decoding
 * through initHandShake reads back only the type code.
 */
package com.meltevan.command.packhead;

import com.evnetix.utils.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ProtolcolHandShake implements IHandShake {
	
	/**
	 * The trailing numbers give each field's intended byte width, but in initByte the width of
	 * chID depends on its encoded length.
	 */
	private int typeID; // 4
	private String chID; // 16
	private long mac; // 8
	private int netByteOrderLocalIP; // 4
	private char autoUploadStatLog; // 1
	private int netByteOrderRedirectIP; // 4
	private short hostByteOrderRedirectPort; // 2
	private long version; // 8
	private String name; // 63
	
	
	private final int packFlagHead = 0xf5;
	/**
	 * Twenty ASCII letters, written as a fixed 20-byte block between the version and the name.
	 */
	private final String temp = "abcdefghijklmnopqrst";
	private final int packFlagTail = 0xf5;
	/**
	 * Both tail constants are 0, and each is written as a single byte.
	 */
	private static final char nameTail = 0x00; // 最后一个字节为尾部标志
	private static final char chIDTail = 0x00; // 最后一个字节为尾部标志
	
	@Override
	public byte[] initByte() {
		byte[] datas = null;
		try {
			byte[] packFlagHead = this.intToByte(this.packFlagHead); // 数据包头标志
			
			byte[] typeID = this.intToByte(this.typeID); // 类型码
			// A null chID or name throws a NullPointerException here, which the IOException
			// handler does not catch.
			byte[] chID = this.chID.getBytes("GBK");
			byte[] mac = this.longToByte(this.mac);
			byte[] netByteOrderLocalIP = this.intToByte(this.netByteOrderLocalIP);
			// The cast keeps only the low 8 bits of the char.
			byte[] autoUploadStatLog = new byte[] {(byte) this.autoUploadStatLog};
			
			byte[] netByteOrderRedirectIP = this.intToByte(this.netByteOrderRedirectIP);
			byte[] hostByteOrderRedirectPort = this.shortToByte(this.hostByteOrderRedirectPort);
			byte[] version = this.longToByte(this.version);
			
			byte[] temp = this.temp.getBytes("GBK");
			
			byte[] name = this.name.getBytes("GBK");
			byte[] packFlagTail = this.intToByte(this.packFlagTail); // 包尾标志
			
			// 合并数据并返回
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			
			bo.write(packFlagHead);
			bo.write(typeID);
			// A chID of 16 or more bytes is followed by one zero byte and a shorter one by two, so
			// "abcdefghijkl0123" at 16 bytes takes 17.
			if (chID.length >= 16) {
				bo.write(chID);
			} else {
				bo.write(chID);
				bo.write(chIDTail);
			}
			bo.write(chIDTail);
			bo.write(mac);
			bo.write(netByteOrderLocalIP);
			bo.write(autoUploadStatLog);
			bo.write(netByteOrderRedirectIP);
			bo.write(hostByteOrderRedirectPort);
			bo.write(version);
			bo.write(temp);
			bo.write(Arrays.copyOf(name, 63)); // padded with zeros or cut to 63 bytes
			
			bo.write(nameTail); // 后面多一个字节的0
			bo.write(packFlagTail);
			// With a 16-byte chID the result is 4+4+17+8+4+1+4+2+8+20+63+1+4 = 140 bytes.
			datas = bo.toByteArray();
		} catch (IOException e) {
			// UnsupportedEncodingException is an IOException, so a missing GBK charset also lands
			// here and null is returned.
			e.printStackTrace();
		}
		return datas;
	}

	@Override
	public void initHandShake(byte[] datas) {
		ByteArrayInputStream baos = new ByteArrayInputStream(datas);
		byte[] data = new byte[4];
		// The first four bytes, the head flag, are read and then overwritten by the type code, and
		// every other field keeps its value.
		baos.read(data, 0, 4);
		baos.read(data, 0, 4);
		typeID = ByteUtil.byte2Int_C(data);
	}

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public String getChID() {
		return chID;
	}

	public void setChID(String chID) {
		this.chID = chID;
	}

	public long getMac() {
		return mac;
	}
	
	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public void setMac(long mac) {
		this.mac = mac;
	}

	public int getNetByteOrderLocalIP() {
		return netByteOrderLocalIP;
	}

	public void setNetByteOrderLocalIP(int netByteOrderLocalIP) {
		this.netByteOrderLocalIP = netByteOrderLocalIP;
	}

	public char getAutoUploadStatLog() {
		return autoUploadStatLog;
	}

	public void setAutoUploadStatLog(char autoUploadStatLog) {
		this.autoUploadStatLog = autoUploadStatLog;
	}

	public int getNetByteOrderRedirectIP() {
		return netByteOrderRedirectIP;
	}

	public void setNetByteOrderRedirectIP(int netByteOrderRedirectIP) {
		this.netByteOrderRedirectIP = netByteOrderRedirectIP;
	}

	public short getHostByteOrderRedirectPort() {
		return hostByteOrderRedirectPort;
	}

	public void setHostByteOrderRedirectPort(short hostByteOrderRedirectPort) {
		this.hostByteOrderRedirectPort = hostByteOrderRedirectPort;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	

	
	/**
	 * short转换byte[]数据
	 * @param s
	 * @return
	 */
	private byte[] shortToByte(short s) {
		byte[] b = new byte[2];
		for (int i = 0; i < b.length; i++) {
			int position = i * 8;
			// Byte i holds bits 8i to 8i+7, so 0x0102 gives {0x02, 0x01}.
			b[i] = (byte) ((s >> position) & 0xff);
		}
		return b;
	}
	
	/**
	 * int转换byte[]数据
	 * @param v
	 * @return
	 */
	private byte[] intToByte(int v) {
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			int p = i * 8;
			// Same little-endian order, so packFlagHead 0xf5 becomes {0xF5, 0, 0, 0}.
			b[i] = (byte) ((v >> p) & 0xff);
		}
		return b;
	}
	
	/**
	 * convert long to byte array
	 * @param v number to convert
	 * @return byte array object convert from you passed number
	 */
	public byte[] longToByte(long v) {
		byte[] b= new byte[8];
		for (int i = 0; i < b.length; i++) {
			int p = i * 8;
			b[i] = (byte) ((v >> p) & 0xffL);
		}
		return b;
	}

	public int getPackFlagHead() {
		return packFlagHead;
	}

	public int getPackFlagTail() {
		return packFlagTail;
	}

}
