/*
 * Converts between integers and byte arrays in both byte orders. The little-endian writers share
 * toBytes_c. Each reader folds the bytes into a long, and the int forms cast that long down.
 */
package com.evnetix.utils;

import com.evvato.NiisPlayerSharePreferences;

/**
 * Byte order conversions. The "_c" forms are little-endian (the wire order of the packets); the
 * others are big-endian.
 */
public class ByteUtil {

	/** Little-endian: 0x01020304 gives {4, 3, 2, 1}. */
	public static byte[] int2Byte_c(int value) {
		return toBytes_c(value, 4);
	}

	/**
	 * Keeps the low 32 bits of the little-endian long, which come from data[0..3], so {4, 3, 2, 1}
	 * gives 0x01020304 and any bytes past the fourth are dropped.
	 */
	public static int byte2Int_C(byte[] data) {
		return (int) bytes2Long_c(data);
	}

	public static byte[] long2Bytes_c(long value) {
		return toBytes_c(value, 8);
	}

	public static long bytes2Long_c(byte[] data) {
		long value = 0;
		// Starting at the last byte leaves data[0] lowest; with more than 8 bytes the highest ones
		// are shifted out.
		for (int i = data.length - 1; i >= 0; i--) {
			value = (value << 8) | (data[i] & 0xff);
		}
		return value;
	}

	/**
	 * Little-endian despite the name, e.g. 0x0102 gives {2, 1}.
	 */
	public static byte[] shortToByte(short value) {
		return toBytes_c(value, 2);
	}

	/** Big-endian: 0x01020304 gives {1, 2, 3, 4}. */
	public static byte[] int2Byte(int value) {
		return NiisPlayerSharePreferences.intToBytes(value);
	}

	public static int byte2Int(byte[] data) {
		return (int) bytes2Long(data);
	}

	public static long bytes2Long(byte[] data) {
		long value = 0;
		for (byte b : data) {
			value = (value << 8) | (b & 0xff);
		}
		return value;
	}

	private static byte[] toBytes_c(long value, int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			// Byte i takes bits 8i to 8i+7; the cast drops the rest.
			b[i] = (byte) (value >> (i * 8));
		}
		return b;
	}
}
