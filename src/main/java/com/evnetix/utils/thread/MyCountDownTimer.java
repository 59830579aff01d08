package com.evnetix.utils.thread;

import android.os.CountDownTimer;

public abstract class MyCountDownTimer extends CountDownTimer {
	private boolean run = true;
	private long intervalMillis = 500;

	public MyCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public void init() {

	}

	@Override
	public void onTick(long millisUntilFinished) {
		init();
		run = true;
		onRun();

	}

	@Override
	public void onFinish() {
		run = false;
		onEnd();
	}
	
	/**
	 * 
	 * @param intervalMillis
	 *            : the interval, in milliseconds
	 */
	public void set(int intervalMillis) {
		this.intervalMillis = intervalMillis;
	}

	public void onEnd() {
	}

	/**
	 * method called on each tick, put your job here.
	 */
	public abstract void onRun();

}
