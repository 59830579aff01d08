/*
 * A LinkedList used as a blocking queue: add and addFirst wake one waiter, removeFirst waits while
 * the list is empty, and clear is guarded by the same lock. Only these four overrides take the
 * lock.
 */
package com.evvato.filetransfer.utils;

import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MyList<E> extends LinkedList<E> {

	private static final long serialVersionUID = 1L;
	private Lock lock = new ReentrantLock();
	private Condition condition_con = lock.newCondition();
	@Override
	public boolean add(E object) {
		lock.lock();
		try {
			boolean flag = super.add(object);
			System.out.println(object+"++++++++放队尾+++++++++");
			// Wakes one thread blocked in removeFirst; a single signal is enough because exactly
			// one element was added.
			condition_con.signal();
			return flag;
		} finally {
			lock.unlock();
		}

	}
	
	@Override
	public void addFirst(E object) {
		lock.lock();
		try {
			super.addFirst(object);
			System.out.println(object+"++++++++放队头+++++++++");
			condition_con.signal();
		} finally {
			lock.unlock();
		}
	}
	
	@Override
	public E removeFirst() {
		lock.lock();
		try {
			E first = null;
			while (true) {
				try {
					if (this.size() == 0) {						
						// await releases the lock, so producers can add while a consumer waits,
						// and the size is checked again after waking.
						condition_con.await();
					} else {
						 first = super.removeFirst();
						System.out.println(first+"------取--------");
						return first;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupted wait ends the loop and returns null instead of an element.
					break;
				}
			}
			return first;
		} finally {
			lock.unlock();
		}
	}

	
	
	@Override
	public void clear() {
		lock.lock();
		try {
			super.clear();
		} finally {
			lock.unlock();
		}
	}
}
