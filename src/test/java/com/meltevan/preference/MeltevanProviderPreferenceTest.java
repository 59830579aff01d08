/*
 * Checks that MeltevanProviderPreference keeps name/value pairs behind a content provider: an
 * unset name reads as an empty string, each write notifies a registered observer, and another
 * app's raw query on the provider URI sees the stored row.
 */
package com.meltevan.preference;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeltevanProviderPreferenceTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void valuesRoundTripThroughTheProviderUri() {
		assertEquals("", MeltevanProviderPreference.getMeltevanPreference(context, "niis_ip"));
		// A one-element array lets the anonymous observer set a flag that the test can read.
		final boolean[] changed = new boolean[1];
		// With no Handler, the observer's onChange runs as soon as the change is announced, so the
		// flag can be checked right after the write.
		MeltevanProviderPreference.registNotify(context, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changed[0] = true;
			}
		});

		MeltevanProviderPreference.setMeltevanPreference(context, "niis_ip", "10.0.0.1");
		assertTrue(changed[0]);
		changed[0] = false;
		MeltevanProviderPreference.setMeltevanPreference(context, "niis_ip", "10.0.0.2");
		assertEquals("10.0.0.2", MeltevanProviderPreference.getMeltevanPreference(context, "niis_ip"));
		assertTrue("a changed value is announced", changed[0]);

		// Another app reads the same row through the content URI.
		Cursor cursor = context.getContentResolver().query(
				Uri.parse("content://com.evvato.netservice/preference"), null, "name = ?",
				new String[] {"niis_ip"}, null);
		// Exactly one row matches the name, so the second write replaced the first value instead
		// of adding a row.
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("10.0.0.2", cursor.getString(cursor.getColumnIndex("value")));
		cursor.close();
	}
}
