/*
 * Checks two things. With AndroidContextSelector as the Log4j context selector, each message goes
 * to the Android log tagged with the logger's name and at the matching Log level.
 * AndroidLog4jHelper's configuration switches to debug level once the app is flagged debuggable.
 */
package net.dralarix.log4j2android;

import static org.junit.Assert.*;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class AndroidContextSelectorTest {

	@Test
	public void log4jLinesReachLogcatAtTheirLevels() {
		// The property is cleared in the finally block so that later tests in the same JVM do not
		// pick up this selector.
		System.setProperty("Log4jContextSelector", AndroidContextSelector.class.getName());
		try {
			Logger logger = LogManager.getLogger("Player");
			logger.debug("frame");
			logger.info("started");
			logger.warn("slow");
			logger.error("failed");
		} finally {
			System.clearProperty("Log4jContextSelector");
		}
		// The app is not debuggable: the release configuration logs from INFO up.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Player");
		assertEquals(3, logs.size());
		assertEquals(Log.INFO, logs.get(0).type);
		assertEquals("started", logs.get(0).msg);
		assertEquals(Log.WARN, logs.get(1).type);
		assertEquals(Log.ERROR, logs.get(2).type);

		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		// The \\A delimiter makes next() return the whole configuration text as one token.
		assertTrue(new Scanner(AndroidLog4jHelper.getConfig()).useDelimiter("\\A").next().contains("level=\"debug\""));
	}
}
