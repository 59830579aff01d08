/*
 * Runs OLogger over a temporary folder. Robolectric's Log output is appended to the file named by
 * LOGCAT_BUFFER, and the logger's dumper thread reads it back from there. The first test follows
 * one logger through construction, start, writing, size rotation and stop, and then a second
 * logger over the same folder. The second test checks how clearOld prunes the day folders. The
 * dumper writes from its own thread, so checks poll with waitFor.
 */
package com.meltevan.log;

import static com.evvato.TestHost.waitFor;
import static org.junit.Assert.*;

import android.util.Log;

import com.evnetix.utils.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OLoggerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private PrintStream stream;

	@Before
	public void setUp() throws Exception {
		// The host's log goes where the logcat stand-in (stubs/bin/logcat) reads it.
		stream = new PrintStream(new FileOutputStream(System.getenv("LOGCAT_BUFFER"), true), true);
		// Every android.util.Log call in the test is printed to this stream.
		ShadowLog.stream = stream;
	}

	@After
	public void tearDown() {
		// The shadow stops using the stream before it is closed, so no later Log call writes to a
		// closed stream.
		ShadowLog.stream = null;
		stream.close();
	}

	private static Callable<Boolean> holds(final File file, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Reads the whole file on each poll; an empty text matches any file that exists.
				return file.exists() && new String(Files.readAllBytes(file.toPath())).contains(text);
			}
		};
	}

	/** The logger's dumper waits in readLine: logcat is cleared and followed, and the last line and rotation are done. */
	private static Callable<Boolean> reading(final OLogger logger) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// logDumper is private, so it is read by reflection, and its stack trace shows
				// where the thread is blocked.
				Thread dumper = ReflectionHelpers.getField(logger, "logDumper");
				return Arrays.toString(dumper.getStackTrace()).contains("readLine");
			}
		};
	}

	@Test
	public void startCopiesThisProcessLogIntoTheDayFolderAndGoesOnInTheLastFile() throws Exception {
		File dir = folder.getRoot();
		File old = new File(dir, "2020-01-01");
		old.mkdirs();
		// Construction alone writes the default config and removes the old day folder, before
		// start is ever called.
		OLogger logger = new OLogger(dir.getPath(), "net_CMD");
		// No configuration yet: the default, warnings and up, is written out.
		Properties config = PropertiesParser.getProperties(new File(dir, "logConfig.properties").getPath());
		assertEquals("2", config.getProperty(OLogger.LOG_PRO_NAME_LEVEL));
		assertFalse(old.exists());

		File day = new File(dir, DateUtil.getDate());
		// With a maximum size of 0, every written line is followed by a rotation, so each line
		// lands in the next numbered file.
		logger.setFileMaxSize(0);
		logger.start();
		assertTrue(waitFor(reading(logger), 5000));
		// Info is below the default level, so "connecting" must never reach the first file.
		Log.i("Net", "connecting");
		Log.w("Net", "first");
		assertTrue(waitFor(holds(new File(day, "net_CMD_0.txt"), "first"), 5000));
		Log.w("Net", "second");
		assertTrue(waitFor(holds(new File(day, "net_CMD_1.txt"), "second"), 5000));
		// The dumper ends after the next line, which still goes to its file, net_CMD_2.txt, and
		// after the size rotation has opened net_CMD_3.txt.
		assertTrue(waitFor(reading(logger), 5000));
		logger.stop();
		Log.w("Net", "last");
		assertTrue(waitFor(holds(new File(day, "net_CMD_2.txt"), "last"), 5000));
		assertTrue(waitFor(holds(new File(day, "net_CMD_3.txt"), ""), 5000));
		assertFalse(new String(Files.readAllBytes(new File(day, "net_CMD_0.txt").toPath())).contains("connecting"));

		// The next start goes on in the last file.
		OLogger next = new OLogger(dir.getPath(), "net_CMD");
		next.start();
		assertTrue(waitFor(reading(next), 5000));
		Log.e("Net", "third");
		assertTrue(waitFor(holds(new File(day, "net_CMD_3.txt"), "third"), 5000));
		next.stop();
	}

	@Test
	public void dayFoldersAreKeptForTheSaveDaysAcrossTheMonthStart() {
		File dir = folder.getRoot();
		OLogger logger = new OLogger(dir.getPath(), "net_CMD");
		// As many days as this month has had so far: the oldest kept day is the last of last month.
		Calendar day = Calendar.getInstance();
		// Going back as many days as the day of the month lands on the last day of last month; on
		// the 5th, for example, that day is kept and the day before it is dropped.
		int limit = day.get(Calendar.DAY_OF_MONTH);
		day.add(Calendar.DAY_OF_MONTH, -limit);
		File kept = new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
		day.add(Calendar.DAY_OF_MONTH, -1);
		File dropped = new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
		kept.mkdirs();
		dropped.mkdirs();
		logger.setSaveDay(limit);
		logger.clearOld();
		assertTrue(kept.exists());
		assertFalse(dropped.exists());
	}
}
