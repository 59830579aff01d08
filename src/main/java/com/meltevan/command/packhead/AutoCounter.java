/*
 * Hands out request ids from one process-wide atomic counter, so concurrent senders never receive
 * the same id. The first id is 134568.
 */
package com.meltevan.command.packhead;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * ptrContext of the requests this side sends. 0..134567 belong to commands the server starts
 * (NetServiceReceiver), so requests count above that.
 */
public class AutoCounter {
	private static final AtomicInteger counter = new AtomicInteger(134567);

	public static int getCounter() {
		// Past Integer.MAX_VALUE the counter wraps to Integer.MIN_VALUE.
		return counter.incrementAndGet();
	}
}
