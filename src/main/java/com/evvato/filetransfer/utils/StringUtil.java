/*
 * Checks whether a string is null, empty or only whitespace.
 */
package com.evvato.filetransfer.utils;

public class StringUtil {
	
	// 判断是否为空,为空则判为true
	public static boolean isNull(String str) {

		if (str == null || "".equals(str.trim())) {
			return true;
		}

		return false;
	}
}
