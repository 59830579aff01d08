package com.evnetix.utils.thread;

public abstract class StopableCircleThread extends Thread {
	private volatile boolean run = true;
	private long intervalMillis = 500;

	public void init() {

	}

	@Override
	public void run() {
		init();
		run = true;
		while (this.run) {
			onRun();
			try {
				sleep(intervalMillis);
			} catch (InterruptedException e) {
			}
		}
		onEnd();
	}

	/**
	 * 
	 * @param intervalMillis
	 *            : the pause between passes, in milliseconds
	 */
	public void set(int intervalMillis) {
		this.intervalMillis = intervalMillis;
	}

	/**
	 * 
	 * method to stop thread
	 */
	public void andiosStop() {
		this.run = false;
		interrupt();
	}

	/**
	 * 
	 * method when stopping thread
	 */
	public void onEnd() {
	}

	/**
	 * method running in thread, put your job here.
	 */
	public abstract void onRun();

}
