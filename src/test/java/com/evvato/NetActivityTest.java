/*
 * Drives NetActivity, the app's launcher screen for the server host, port, terminal name and
 * device ID. Every test opens it through launch(), which resolves the launcher intent, so if the
 * manifest stops naming NetActivity the test fails there. pref reads values back from the provider
 * preferences, and field reaches the EditText inside each TextInputLayout. The tests cover
 * first-run defaults, stored values, validation errors, saving by IP or by host name, and a left
 * fling that opens DeviceActivity.
 */
package com.evvato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.view.MotionEvent;
import android.widget.EditText;

import com.evvato.netservice.NetService;
import com.evvato.netservice.R;
import com.meltevan.preference.MeltevanProviderPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Resolves the launcher intent as the home screen does and starts what it names. */
	static NetActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
		launcher.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		// setup runs create, start and resume, so the filled fields and the service start made in
		// those callbacks are visible when this returns.
		return Robolectric.buildActivity(NetActivity.class, launcher).setup().get();
	}

	private static EditText field(NetActivity activity, int id) {
		// The ids name TextInputLayouts, not edits: the tests read error messages from the layout
		// and text from its inner EditText.
		return ((TextInputLayout) activity.findViewById(id)).getEditText();
	}

	private String pref(String name) {
		return MeltevanProviderPreference.getMeltevanPreference(context, name);
	}

	@Test
	public void firstRunShowsNetConfigAndStartsService() {
		NetActivity activity = launch();
		assertEquals("127.0.0.1", field(activity, R.id.host).getText().toString());
		assertEquals("18090", field(activity, R.id.port).getText().toString());
		assertEquals("NIIS_ANDROID", field(activity, R.id.tName).getText().toString());
		assertEquals(pref("niis_ID"), ((EditText) activity.findViewById(R.id.id)).getText().toString());
		// On first run an ID is generated and stored; it is 32 characters long, and the same value
		// appears in the ID field.
		assertEquals(32, pref("niis_ID").length());
		// getNextStartedService removes the intent from the queue, so a later call sees only the
		// next start.
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(NetService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void laterRunsShowTheProviderValuesAndTheDomainBeforeTheIp() {
		MeltevanProviderPreference.setMeltevanPreference(context, "niis_ip", "10.1.2.3");
		MeltevanProviderPreference.setMeltevanPreference(context, "niis_port", "7000");
		MeltevanProviderPreference.setMeltevanPreference(context, "niis_name", "hall_1");
		NetActivity activity = launch();
		assertEquals("10.1.2.3", field(activity, R.id.host).getText().toString());
		assertEquals("7000", field(activity, R.id.port).getText().toString());
		assertEquals("hall_1", field(activity, R.id.tName).getText().toString());

		// Once realm_host is set, a new launch shows it in the host field instead of niis_ip,
		// which still holds 10.1.2.3.
		MeltevanProviderPreference.setMeltevanPreference(context, "realm_host", "server.example");
		assertEquals("server.example", field(launch(), R.id.host).getText().toString());
	}

	@Test
	public void wrongValuesShowErrorsAndAreNotSaved() {
		NetActivity activity = launch();
		field(activity, R.id.host).setText("not an address");
		// The port "08" must be rejected while "8080" below clears the error; these checks run as
		// the text changes, without any save.
		field(activity, R.id.port).setText("08");
		field(activity, R.id.tName).setText("a b");
		assertNotNull(((TextInputLayout) activity.findViewById(R.id.host)).getError());
		assertNotNull(((TextInputLayout) activity.findViewById(R.id.port)).getError());
		assertNotNull(((TextInputLayout) activity.findViewById(R.id.tName)).getError());

		// After the rejected save, the port preference still holds the first-run 18090 and the
		// activity stays open.
		activity.btnCloseClick(null);
		assertEquals("输入有误或者获取ID为空！", ShadowToast.getTextOfLatestToast());
		assertEquals("18090", pref("niis_port"));
		assertFalse(activity.isFinishing());

		field(activity, R.id.port).setText("8080");
		assertNull(((TextInputLayout) activity.findViewById(R.id.port)).getError());
	}

	@Test
	public void savingADottedIpStoresTheSettingsAndStartsTheService() {
		MeltevanProviderPreference.setMeltevanPreference(context, "realm_host", "old.example");
		NetActivity activity = launch();
		// Drains the start made by launch, so the assertion below only sees the start caused by
		// saving.
		shadowOf(activity).getNextStartedService();
		field(activity, R.id.host).setText("192.168.5.6");
		field(activity, R.id.port).setText("9000");
		((EditText) activity.findViewById(R.id.id)).setText("DEVICE1");
		field(activity, R.id.tName).setText("lobby");
		activity.btnCloseClick(null);

		assertEquals("192.168.5.6", pref("niis_ip"));
		// Saving a dotted IP clears the realm_host set before launch, leaving it as the empty
		// string.
		assertEquals("", pref("realm_host"));
		assertEquals("9000", pref("niis_port"));
		assertEquals("DEVICE1", pref("niis_ID"));
		assertEquals("lobby", pref("niis_name"));
		assertEquals(NetService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void savingAHostNameStoresItsAddressAndTheName() throws InterruptedException {
		NetActivity activity = launch();
		field(activity, R.id.host).setText("localhost");
		// Saving by host name completes asynchronously. The loop idles the main looper every 50 ms
		// for up to about 5 s, so the result can be handled and the activity can finish.
		activity.btnConnClick(null);
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals("localhost", pref("realm_host"));
		// niis_ip must equal what GetNetAddress returns for the same name, while realm_host keeps
		// the name exactly as typed.
		assertEquals(NetActivity.GetNetAddress("localhost"), pref("niis_ip"));
	}

	@Test
	public void leftFlingOpensDeviceActivity() {
		NetActivity activity = launch();
		long t = SystemClock.uptimeMillis();
		// Down at x=300, move to x=200, up at x=100, all at y=100: a 200-pixel leftward gesture
		// within 20 ms, which must start DeviceActivity.
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(DeviceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
