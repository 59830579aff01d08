package com.evnetix.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import systeminfo.SystemOB;

public class StringUtil {

	// 判断是否为空,为空则判为true
	public static boolean isNull(String str) {
		return str == null || "".equals(str.trim());
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes; null is taken as "".
	 */
	public static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHexString(md.digest((str == null ? "" : str).getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Two lowercase hex digits per byte. */
	public static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** For example 1536 gives "1.5K". */
	public static String getFileSizeStr(long size) {
		return SystemOB.formatFileSize(size, false);
	}
}
