/*
 * Tests Wlog and Log4jLog, two static loggers that echo each message to logcat and store it in a
 * per-day SQLite table through LogDbManager. Both share that database. startBoth starts Wlog first
 * and waits for its manager before starting Log4jLog, and tearDown closes both so every test
 * begins with neither open. Rows are written off the calling thread, so the database checks poll
 * with waitFor.
 */
package com.meltevan.newlog;

import static com.evvato.TestHost.waitFor;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meltevan.preference.NiisPlayerFilePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WlogTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The loggers depend on the paths that init sets up.
		NiisPlayerFilePath.init(app);
	}

	@After
	public void tearDown() {
		Wlog.close();
		Log4jLog.close();
	}

	/** Starts both loggers, the second once the first has made the day's table. */
	private static void startBoth(final Context app) throws Exception {
		Wlog.init(app);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Wlog.get() != null;
			}
		}, 5000));
		Log4jLog.init(app);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Log4jLog.get() != null;
			}
		}, 5000));
	}

	@Test
	public void messagesGoToLogcatAndTheDayTable() throws Exception {
		startBoth(app);
		Wlog.w("Net", "hello");
		Log4jLog.e("Player", "boom");
		assertEquals("hello", ShadowLog.getLogsForTag("Net").get(0).msg);
		assertEquals("boom", ShadowLog.getLogsForTag("Player").get(0).msg);
		final LogDbManager db = Wlog.get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both rows must show up under their own level and tag before the view is checked.
				Cursor player = db.getLog(5, Log4jLog.ERROR, "Player"), net = db.getLog(5, Wlog.WARN, "Net");
				boolean found = player.getCount() == 1 && net.getCount() == 1;
				player.close();
				net.close();
				return found;
			}
		}, 5000));
		// getTypes lists every tag that has been logged.
		assertTrue(Arrays.asList(db.getTypes()).containsAll(Arrays.asList("Net", "Player")));

		Cursor cursor = db.getLog(5, Wlog.WARN, "Net");
		assertEquals(1, cursor.getCount());
		// LogCursorAdaoter renders the row as the formatted time followed by the message.
		TextView row = (TextView) new LogCursorAdaoter(app, cursor, false).getView(0, null, new FrameLayout(app));
		// Only the first 10 characters of the formatted time are compared, so the rest of the time
		// string, which moves on between insert and check, plays no part.
		assertTrue(row.getText().toString().startsWith(LogCursorAdaoter.toString(System.currentTimeMillis()).substring(0, 10)));
		assertTrue(row.getText().toString().endsWith(" hello"));
		cursor.close();
	}

	@Test
	public void linesLoggedJustBeforeCloseAreKept() throws Exception {
		startBoth(app);
		for (int i = 0; i < 50; i++) {
			Wlog.w("Closing", "line " + i);
			Log4jLog.w("Closing4j", "line " + i);
		}
		// Closing right after the last lines must not lose any of the 50 lines from either logger.
		Wlog.close();
		Log4jLog.close();
		// The loggers close their database after the lines.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Wlog.get() == null && Log4jLog.get() == null;
			}
		}, 5000));
		// A new helper reads the database directly, because both loggers have closed theirs.
		SQLiteDatabase db = new LogDbHelper(app).getReadableDatabase();
		Cursor rows = db.rawQuery("select tag, count(*) from t_" + LogDbManager.today() + " where tag like 'Closing%' group by tag", null);
		assertEquals(2, rows.getCount());
		while (rows.moveToNext()) {
			assertEquals(rows.getString(0), 50, rows.getInt(1));
		}
		rows.close();
		db.close();
	}

	/**
	 * Robolectric instruments the newlog package for this test, so its calls go through the
	 * shadowed SystemClock set below.
	 */
	@Test
	@Config(instrumentedPackages = "com.meltevan.newlog")
	public void tablesOfDaysPastTheLimitAreDropped() {
		// The device's clock, which the logger reads, at noon on 2 January 2027.
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2027, 0, 2, 12, 0).getTimeInMillis());
		// Tables for four past days are created directly, with the same columns the logger uses.
		SQLiteDatabase db = new LogDbHelper(app).getWritableDatabase();
		for (String day : new String[] {"2020_01_01", "2026_12_29", "2026_12_30", "2026_12_31"}) {
			db.execSQL("create table t_" + day + " (_id integer primary key, time long, level integer, tag varchar(50), message varchar(50))");
		}
		// Constructing a manager makes today's table and drops those past the limit; with the
		// clock at 2 January 2027, the 2020 and 29 December tables go while 30 and 31 December
		// stay.
		new LogDbManager(app).close();
		// The underscore is escaped because LIKE treats a bare _ as a wildcard.
		Cursor tables = db.rawQuery("select name from sqlite_master where type = 'table' and name like 't\\_2%' escape '\\' order by name", null);
		List<String> names = new ArrayList<String>();
		while (tables.moveToNext()) {
			names.add(tables.getString(0));
		}
		assertEquals(Arrays.asList("t_2026_12_30", "t_2026_12_31", "t_2027_01_02"), names);
		tables.close();
		db.close();
	}
}
