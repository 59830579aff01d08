/*
 * Sends a broadcast with action MONITORINTERRUPT that carries a package name and an activity name
 * as extras, and only receivers holding the named permission get it.
 */
package com.meltevan.MonitorRelated;

import android.content.Context;
import android.content.Intent;

public class MonitorInterrupt {
	/**
	 * 数据接口提供的中断监控事件的处于与之有关的定义
	 */
	public static final String ACTION = "MONITORINTERRUPT";
	
	public static void interruptMonitor(Context context, String pkgName, String actName) {
		Intent intent = new Intent();
		intent.setAction(ACTION);
		intent.putExtra("pkgname", pkgName);
		intent.putExtra("actName", actName);
		context.sendBroadcast(intent, "com.permission.MyBroadcast");
	}
}
