package com.evnetix.utils.thread;

public abstract class StopableCircleThread extends Thread {
	private volatile boolean run = true;
	private long millionSecond = 500;

	public void init() {

	}

	@Override
	public void run() {
		init();
		run = true;
		while (this.run) {
			onRun();
			try {
				sleep(millionSecond);
			} catch (InterruptedException e) {
			}
		}
		onEnd();
	}

	/**
	 * 
	 * @param millionSecond
	 *            : millionSecond is set here
	 */
	public void set(int millionSecond) {
		this.millionSecond = millionSecond;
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
