/*
 * Fills DeviceActivity's address, city and camera-number fields, clicks save, reads the three
 * values back from the provider preferences, and requires the activity to be finishing.
 */
package com.evvato;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.evvato.netservice.R;
import com.meltevan.preference.MeltevanProviderPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

	@Test
	public void saveStoresTheFormAndFinishes() {
		DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.address)).setText("Hall 3");
		((EditText) activity.findViewById(R.id.own_city)).setText("Hangzhou");
		((EditText) activity.findViewById(R.id.camera_num)).setText("4");
		// The values are read back through the preference API rather than from the views, so the
		// assertions hold only if the click stored them before it returned.
		activity.findViewById(R.id.btnSave).performClick();

		assertEquals("Hall 3", MeltevanProviderPreference.getMeltevanPreference(activity,
				MeltevanProviderPreference.NIIS_INTALLATION_ADDRESS));
		assertEquals("Hangzhou", MeltevanProviderPreference.getMeltevanPreference(activity,
				MeltevanProviderPreference.NIIS_OWN_CITY));
		assertEquals("4", MeltevanProviderPreference.getMeltevanPreference(activity,
				MeltevanProviderPreference.NIIS_CAMERA_NUMBER));
		assertTrue(activity.isFinishing());
	}
}
