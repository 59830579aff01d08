/*
 * Provides a blank-text check, an MD5 hex digest, hex rendering and file-size text, handing the
 * last two jobs to BitmapUtil and SystemOB.
 */
package com.evnetix.utils;

import com.evnetix.utils.bitmaputil.BitmapUtil;

import systeminfo.SystemOB;

public class StringUtil {

	// 判断是否为空,为空则判为true
	public static boolean isNull(String str) {
		// Text is trimmed first, so whitespace-only text such as "  " counts as empty.
		return str == null || "".equals(str.trim());
	}

	/** Lowercase hex MD5 of the text; null is taken as "". */
	public static String md5(String str) {
		// getBytes uses the platform default charset, so non-ASCII text hashes in that encoding.
		return BitmapUtil.md5((str == null ? "" : str).getBytes());
	}

	/** Two lowercase hex digits per byte. */
	public static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// The 0xff mask keeps negative bytes from printing sign-extended, so -1 prints "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** For example 1536 gives "1.5K". */
	public static String getFileSizeStr(long size) {
		return SystemOB.formatFileSize(size, false);
	}
}
