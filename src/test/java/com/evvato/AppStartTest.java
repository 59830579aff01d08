package com.evvato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;

import com.evvato.netservice.NetService;
import com.evvato.netservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as the README's start command runs it: the launcher opens NetActivity, which
 * starts NetService. Prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherOpensNetActivityWhichStartsNetService() throws InterruptedException {
		NetActivity activity = NetActivityTest.launch();
		System.out.println("NetActivity shown: host="
				+ ((TextInputLayout) activity.findViewById(R.id.host)).getEditText().getText()
				+ " port=" + ((TextInputLayout) activity.findViewById(R.id.port)).getEditText().getText()
				+ " name=" + ((TextInputLayout) activity.findViewById(R.id.tName)).getEditText().getText());

		final List<Integer> states = new ArrayList<Integer>();
		activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				states.add(intent.getIntExtra("state", 0));
				System.out.println("CMD_STATE_ACTION state=" + intent.getIntExtra("state", 0));
			}
		}, new IntentFilter("CMD_STATE_ACTION"), "com.permission.MyBroadcast", null);

		Intent intent = shadowOf(activity).getNextStartedService();
		System.out.println("NetActivity started " + intent.getComponent().getClassName());
		ServiceController<NetService> service = Robolectric.buildService(NetService.class, intent)
				.create().startCommand(0, 1);
		for (int i = 0; i < 200 && states.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// No server answers yet: the connection reports its failure (-10).
		assertEquals(Integer.valueOf(-10), states.get(0));
		service.destroy();
	}
}
