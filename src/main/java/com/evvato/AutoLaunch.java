/*
 * Runs a watchdog that checks at intervals whether the service class
 * com.evvato.monitor.MonitorService is among the running services, and starts it if it is not.
 * getInstance hands out one shared object, which holds the period. start creates a single
 * scheduled executor that runs TimerRunnable; the first check comes 20 seconds after start, then
 * one every period milliseconds. stop shuts the executor down and clears it, so a later start can
 * schedule again. The restart goes through IntentUtils to get an explicit intent.
 */
package com.evvato;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class AutoLaunch {

	/**
	 * Static and shared by all callers; null means no watchdog is scheduled, which is the test
	 * both start and stop rely on.
	 */
	private static ScheduledExecutorService executorService;
	private static AutoLaunch instance;

	/**
	 * Milliseconds between checks, 20 * 1000 = 20000 by default; it is read only when start
	 * schedules, so a change made after start takes effect only after stop and a new start.
	 */
	private long period = 20 * 1000;

	private AutoLaunch() {
	}

	public static AutoLaunch getInstance() {
		if (instance == null) {
			synchronized (AutoLaunch.class) {
				if (instance == null) {
					instance = new AutoLaunch();
				}
			}
		}
		return instance;
	}

	/**
	 * 设置周期时间
	 */
	public void setAutoLong(int period)
	{
		// Taken as milliseconds, so 5000 means a check every 5 seconds; a zero or negative value
		// makes scheduleAtFixedRate throw when start runs.
		this.period=period ;
	}

	/**
	 * 开启监听服务，定时检查下服务是否存活，没有则重启
	 */
	public void start(Context context) {
		Log.i("AutoLaunch", "服务器设置开启监控服务");
		// A second start while the watchdog runs does nothing, which keeps exactly one scheduled
		// task.
		if (executorService == null) {
			executorService = Executors.newSingleThreadScheduledExecutor();
			executorService.scheduleAtFixedRate(new TimerRunnable(context),
					20 * 1000, period, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * 关闭监控
	 */
	public void stop() {
		Log.i("AutoLaunch", "服务器设置监控服务关闭");
		if (executorService != null && !executorService.isShutdown()) {
			// shutdownNow cancels the periodic task, and nulling the field lets the next start
			// build a fresh executor.
			executorService.shutdownNow();
			executorService = null;
		}
	}

	// 启动另一个进程服务
	private void startRemoteService(Context context) {
		try {
			Intent i = new Intent();
			i.setAction("com.evvato.monitor.MonitorService");
			Intent explicitIntent = IntentUtils.getExplicitIntent(context, i);
			// A null result means the action matched no service or more than one, so nothing is
			// started in either case.
			if (explicitIntent == null || TextUtils.isEmpty(explicitIntent.getAction())) {
				Log.i("AutoLaunch", "explicitIntent==null");
				return;
			}
			context.startService(new Intent(explicitIntent));
		} catch (Exception e) {
			Log.i("AutoLaunch", "com.evvato.monitor.MonitorService不存在");
		}
	}

	/**
	 * Keeps the context given to start and runs on the executor's single thread, once per period.
	 */
	private class TimerRunnable implements Runnable {

		private Context mContext;

		public TimerRunnable(Context context) {
			this.mContext = context;
		}

		@Override
		public void run() {
			Log.i("AutoLaunch", "------------------------");
			boolean monitor = false;
			ActivityManager am = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			// At most 30 running services are returned, so only those entries are searched.
			List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(30);
			for (ActivityManager.RunningServiceInfo info : serviceList) {
				// Exact class-name match; once any entry matches, the flag stays true.
				if (info.service.getClassName().equals("com.evvato.monitor.MonitorService")) {
					monitor = true;
				}
			}
			Log.i("AutoLaunch", "monitor=" + monitor);
			if (!monitor) {
				startRemoteService(mContext);
			}
		}
	}
}
