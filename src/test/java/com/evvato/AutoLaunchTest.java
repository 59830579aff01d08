/*
 * Checks that NetService's AutoLaunch starts the other app's MonitorService while the activity
 * manager does not list it as running, and stops starting it once it is listed. The package
 * manager is first made to resolve the monitor's action, then NetService is created and waitFor
 * runs the main looper until a started-service intent names the monitor class. After that the
 * monitor is reported as running and the started-service queue is cleared. A further quiet
 * interval must then produce no new start.
 */
package com.evvato;

import static com.evvato.TestHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evvato.netservice.NetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AutoLaunchTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theMonitorOfTheOtherAppIsStartedWhileItIsNotRunning() throws Exception {
		// The other app, a host here: its MonitorService resolves by its action.
		ComponentName monitor = new ComponentName("com.evvato.monitor", "com.evvato.monitor.MonitorService");
		// Both the service entry and the action filter are registered, so an intent that carries
		// only the monitor's action resolves to this component.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(monitor);
		shadowOf(app.getPackageManager()).addIntentFilterForService(monitor,
				new IntentFilter("com.evvato.monitor.MonitorService"));

		AutoLaunch.getInstance().setAutoLong(500);
		ServiceController<NetService> service = Robolectric.buildService(NetService.class).create();
		// The first check comes 20 s after the start.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent started = shadowOf(app).peekNextStartedService();
				return started != null && monitor(started);
			}
		}, 25000));

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = monitor;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		// The 1 s sleep lets any start already under way land before the queue is cleared, so the
		// null check below only counts starts made after the monitor is listed as running.
		Thread.sleep(1000);
		shadowOf(app).clearStartedServices();
		Thread.sleep(1500);
		assertNull(shadowOf(app).peekNextStartedService());
		service.destroy();
	}

	/**
	 * Matches on the class name alone, so an intent naming this class under any package counts as
	 * a monitor start.
	 */
	private static boolean monitor(Intent intent) {
		return intent.getComponent() != null
				&& "com.evvato.monitor.MonitorService".equals(intent.getComponent().getClassName());
	}
}
