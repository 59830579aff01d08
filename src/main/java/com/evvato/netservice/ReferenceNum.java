/*
 * Holds an int counter, starting at 0 or a given value. Each read and update is synchronized on
 * the instance, so concurrent add and reduce calls are not lost.
 */
package com.evvato.netservice;

public class ReferenceNum {
	
	private int result = 0;
	
	public ReferenceNum() {}
	public ReferenceNum(int result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "SendResult [result=" + result + "]";
	}
	public synchronized int getResult() {
		return result;
	}

	public synchronized void setResult(int result) {
		this.result = result;
	}
	
	public synchronized void reduce() {
		result = result - 1;
	}
	
	public synchronized void add() {
		result = result + 1;
	}

}
