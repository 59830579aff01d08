/*
 * Checks ReconnectIS's static delay: each getNextTimeConnect call adds 4000 ms up to 40000, and
 * setting the private now field close to the quiet limit lets a short sleep bring it back to 4000.
 */
package com.evvato.netservice;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ReconnectISTest {

	@Test
	public void theDelayGrowsBy4sUpTo40sAndIsBackTo4sAfterAQuietPeriod() throws InterruptedException {
		for (int i = 1; i <= 10; i++) {
			assertEquals(4000 * i, ReconnectIS.getNextTimeConnect());
		}
		assertEquals(40000, ReconnectIS.getNextTimeConnect());
		// 70 of the 72 quiet seconds have passed.
		ReflectionHelpers.setStaticField(ReconnectIS.class, "now", 70000);
		Thread.sleep(3500);
		assertEquals(4000, ReconnectIS.getNextTimeConnect());
	}
}
