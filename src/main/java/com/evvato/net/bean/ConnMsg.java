/*
 * A mutable pair of ints that can be built empty and filled through the setters, or set up in one
 * constructor call.
 */
package com.evvato.net.bean;

/**
 * Reconnect count and wait time (ms) reported with a connection state.
 */
public class ConnMsg {
	private int reCount;
	private int waitTime;

	public ConnMsg() {
	}

	public ConnMsg(int reCount, int waitTime) {
		this.reCount = reCount;
		this.waitTime = waitTime;
	}

	public int getReCount() {
		return reCount;
	}

	public void setReCount(int reCount) {
		this.reCount = reCount;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
	}
}
