/*
 * Static wrappers that pass init, close and debug, info, warning and error messages to Wlog,
 * always under the single tag held in NIIS.
 */
package com.evvato.filetransferservice;

import android.content.Context;

import com.meltevan.newlog.Wlog;

public class FileLog {
	public static void init(Context context){
		Wlog.init(context);
	}
	private static final String NIIS = "file";
	public static void d(String msg) {
		Wlog.d(NIIS, msg);
	}

	public static void i(String msg) {
		Wlog.i(NIIS, msg);
	}

	public static void w(String msg) {
		Wlog.w(NIIS, msg);
	}

	public static void e(String msg) {
		Wlog.e(NIIS, msg);
	}

	public static void close() {
		Wlog.close();
	}
}
