/*
 * Checks two ad helpers. MeltevanProviderPreference.setAllConfig must store a new adjson and
 * broadcast it to AdConfigBroadcastReceiver only when the text has changed and is not empty.
 * AdUtils.adIsAllowPlay must return a zone's max only when ads are enabled and the current time
 * falls inside one of that zone's frames.
 */
package com.meltevan.preference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aChangedAdConfigIsStoredAndSentToThePlayer() {
		final List<String> sent = new CopyOnWriteArrayList<String>();
		app.registerReceiver(new AdConfigBroadcastReceiver() {
			@Override
			public void onAdConfigChange(String sdkJsonConfig) {
				sent.add(sdkJsonConfig);
			}
		}, new IntentFilter(AdConfigBroadcastReceiver.ACTION), "com.permission.MyBroadcast", null);
		// IPInfo is an inner class, so it is created through an IPXmlParser instance.
		IPXmlParser.IPInfo info = new IPXmlParser().new IPInfo();
		info.adjson = "{\"enable\":true}";
		MeltevanProviderPreference.setAllConfig(app, info);
		// The same text again, and an empty one, change nothing.
		MeltevanProviderPreference.setAllConfig(app, info);
		info.adjson = "";
		MeltevanProviderPreference.setAllConfig(app, info);
		shadowOf(Looper.getMainLooper()).idle();
		// Three calls produce a single broadcast, carrying the first text.
		assertEquals(1, sent.size());
		assertEquals("{\"enable\":true}", sent.get(0));
		assertEquals("{\"enable\":true}", MeltevanProviderPreference.getMeltevanPreference(app, MeltevanProviderPreference.AD_JSON));
	}

	@Test
	public void aZoneMayPlayItsCountOnlyInsideItsTimeFrame() {
		// Frames that hold the time of day now (bounds excluded) and that do not.
		boolean afternoon = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12;
		String inside = afternoon ? frame("11:59", "23:59") : frame("00:00", "12:00");
		String outside = afternoon ? frame("00:00", "11:00") : frame("13:00", "23:00");
		String zones = "[{\"name\":\"banner\",\"max\":3,\"tframe\":[" + outside + "," + inside + "]},"
				+ "{\"name\":\"video\",\"max\":5,\"tframe\":[" + outside + "]}]";
		AdConfig config = new Gson().fromJson("{\"enable\":true,\"zones\":" + zones + "}", AdConfig.class);
		// banner has one frame that holds the present time, so it gets its max of 3; video has
		// none, an unknown zone gets 0, and disabled ads give 0.
		assertEquals(3, AdUtils.adIsAllowPlay("banner", config));
		assertEquals(0, AdUtils.adIsAllowPlay("video", config));
		assertEquals(0, AdUtils.adIsAllowPlay("poster", config));
		AdConfig off = new Gson().fromJson("{\"enable\":false,\"zones\":" + zones + "}", AdConfig.class);
		assertEquals(0, AdUtils.adIsAllowPlay("banner", off));
	}

	private static String frame(String start, String end) {
		return "{\"stime\":\"" + start + "\",\"etime\":\"" + end + "\"}";
	}
}
