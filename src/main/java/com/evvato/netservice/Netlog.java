/*
 * Writes each message to both Wlog and Android's Log under the tag Net. init must set up Wlog
 * before use, and close shuts down only Wlog.
 */
package com.evvato.netservice;

import android.content.Context;
import android.util.Log;

import com.meltevan.newlog.Wlog;

public class Netlog {
	
	private static final String NIIS = "Net";

	public static void init(Context context) {
		Wlog.init(context);
	}
	
	/**
	 * 打印Debug
	 * @param msg
	 */
	public static void d(String msg) {
		Wlog.d(NIIS, msg);
		Log.d(NIIS, msg);
	}
	
	/**
	 * 打印Info
	 * @param msg
	 */
	public static void i(String msg) {
		Wlog.i(NIIS, msg);
		Log.i(NIIS, msg);
	}
	
	/**
	 * 打印warning
	 * @param msg
	 */
	public static void w(String msg) {
		Wlog.w(NIIS, msg);
		Log.w(NIIS, msg);
	}
	
	/**
	 * 打印error	
	 * @param msg
	 */
	public static void e(String msg) {
		Wlog.e(NIIS, msg);
		Log.e(NIIS, msg);
	}
	
	public static void close() {
		Wlog.close();
	}

}
