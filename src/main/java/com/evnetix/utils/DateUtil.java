/*
 * Formats the current local time, building a new SimpleDateFormat on every call so that no
 * formatter is shared between threads.
 */
package com.evnetix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** yyyy-MM-dd */
	public static String getDate() {
		return format("yyyy-MM-dd");
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getDateAndTime() {
		return format("yyyy-MM-dd HH:mm:ss");
	}

	private static String format(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
