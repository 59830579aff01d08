/*
 * Checks that SecondDisplayShotAidlImp fetches its bitmap over AIDL from the player app's
 * SecondService. Robolectric is told which binder a bind to that action and package returns, and
 * then the client binds. After the main looper runs the connection callback, the very same Bitmap
 * object comes back.
 */
package com.evvato.screenshot.aidl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecondDisplayShotAidlImpTest {

	@Test
	public void theShotComesFromThePlayerAppsService() {
		Application app = RuntimeEnvironment.getApplication();
		final Bitmap shot = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
		// The player app, a host here: its SecondService hands out this binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.service.SecondService").setPackage("com.example.playdispatch"),
				new ComponentName("com.example.playdispatch", "com.service.SecondService"),
				new ISecondShotAidlInterface.Stub() {
					public Bitmap getSecondDisplayBitmap() {
						return shot;
					}
				});
		SecondDisplayShotAidlImp client = SecondDisplayShotAidlImp.getInstance();
		// With no binding yet, the client returns null instead of failing.
		assertNull(client.shotSecondDisplay());
		assertTrue(client._bindService(app));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(client.isConnect());
		assertSame(shot, client.shotSecondDisplay());
		// The client comes from getInstance, so it is unbound here and does not stay bound.
		client.unBindService();
	}
}
