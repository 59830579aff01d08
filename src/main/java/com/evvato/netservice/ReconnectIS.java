/*
 * Hands out reconnect delays that grow by 4000 ms per call, capped at 40000 ms. While its
 * background thread lives, each call restarts a 72000 ms count, and when the count runs out the
 * delay drops back to 0.
 */
package com.evvato.netservice;

/**
 * 枚举连接接口的累加器
 */
public class ReconnectIS {
	
	//最大时间间隔 单位：毫秒  默认四十秒
	private static final int TIMEMAX = 40000;
	//一个阶段时间 单位：毫秒
	private static final int NOWMAX = 72000;
	//当前的时间间隔 单位：毫秒
	private static int time = 0;
	//当前阶段运行的时间 单位：毫秒
	private static int now = 0;
	//线程
	private static Thread thread;
	
	/**
	 * 得到下次连接的时间间隔
	 * @return 下次连接的时间间隔
	 */
	public static int getNextTimeConnect() {
		if (thread == null || !thread.isAlive()) {
			thread = new Thread() {
				public void run() {
					while (now < NOWMAX) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						now += 1000;
					}
					time = 0;
					now = 0;
				};
			};
			thread.start();
		} else {
			now = 0;
		}
		time += 4000;
		if (time > TIMEMAX) {
			time = TIMEMAX;
		}
		return time;
	}

}
