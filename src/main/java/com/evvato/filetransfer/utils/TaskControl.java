/*
 * Caps concurrent tasks at taskNum with a lock-guarded counter. add() counts the caller in and
 * blocks while the count exceeds the cap. reduce() counts one out and wakes one waiter, and
 * defaultValue() resets to zero and wakes all waiters.
 */
package com.evvato.filetransfer.utils;

import android.util.Log;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TaskControl {
	
	public static int taskNum = 5;
	private Lock lock = new ReentrantLock();
	private Condition condition_con = lock.newCondition();

	private int count = 0;

	public int add() {
		lock.lock();
		try {
			// The caller is counted before waiting, so with taskNum 5 the sixth caller makes count
			// 6 and blocks until a reduce brings it back to 5.
			count += 1;
			while (count > taskNum) {
				try {
					condition_con.await();
					// After a reset the count is 0, so a woken waiter re-counts itself as 1 before
					// going on.
					if (count == 0) {
						count = 1;
					}
					Log.i("task", count + " add TaskControl  count");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} finally {
			lock.unlock();
		}
		return count;
	}

	public int reduce() {
		lock.lock();
		try {
			
			// Never goes below zero, so extra reduce calls change nothing and wake no one.
			if (count > 0) {
				count -= 1;
				condition_con.signal();
			}

			Log.i("task", count + " reduce TaskControl  count");
		} finally {
			lock.unlock();
		}
		return count;
	}
	//过程中断，重置
	public void defaultValue(){
		lock.lock();
		try {
			count = 0;
			condition_con.signalAll();
			Log.i("task", "重置啦                         ");
		} finally {
			lock.unlock();
		}
		
	}
}
