/*
 * Shared helpers for the Robolectric tests. They start the management and file servers on free
 * ports and seed the preferences the settings screen writes. They also record broadcast states,
 * make bindService reach an already created service, write repeatable test files, and poll
 * conditions while running the main looper. Server settings always start from the properties file
 * and then override port and register; fileServer also sets ftp.dir and ftp.port. Callers usually
 * build a condition with contains or their own Callable and pass it to waitFor.
 */
package com.evvato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.meltevan.preference.MeltevanProviderPreference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.FileServer;
import standin.ManagementServer;

/** What the tests share: the stand-in server, the device's storage, and waiting on the app's threads. */
public class TestHost {

	/** stubs/standin/server.properties with a free management port, authorising these IDs. */
	public static Properties settings(String register) throws IOException {
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream("stubs/standin/server.properties")) {
			settings.load(in);
		}
		// Port 0 lets the server pick any free port, so callers read the real one back from the
		// server, for example files.port().
		settings.setProperty("port", "0");
		settings.setProperty("register", register);
		return settings;
	}

	/** The management stand-in on a free port, authorising these IDs. */
	public static ManagementServer standIn(String register) throws IOException {
		ManagementServer server = new ManagementServer(settings(register));
		server.start();
		return server;
	}

	/**
	 * The file stand-in on a free port, serving dir; a management stand-in made with its settings
	 * names it in the server config.
	 */
	public static FileServer fileServer(String register, File dir) throws IOException {
		Properties settings = settings(register);
		// ftp.port 0 gives the file server a free port as well; ftp.dir is the folder it serves
		// downloads from and stores uploads in.
		settings.setProperty("ftp.dir", dir.getPath());
		settings.setProperty("ftp.port", "0");
		FileServer files = new FileServer(settings);
		files.start();
		return files;
	}

	/** The settings screen's values, pointing the app at the stand-in on port. */
	public static void pointAt(int port, String id, String name) {
		Context context = RuntimeEnvironment.getApplication();
		MeltevanProviderPreference.setMeltevanPreference(context, "niis_ip", "127.0.0.1");
		// The port is stored as text, and redirect_url points at /cityjson on that same port, so
		// both lookups reach one server.
		MeltevanProviderPreference.setMeltevanPreference(context, "niis_port", "" + port);
		MeltevanProviderPreference.setMeltevanPreference(context, "niis_ID", id);
		MeltevanProviderPreference.setMeltevanPreference(context, "niis_name", name);
		MeltevanProviderPreference.setMeltevanPreference(context, "redirect_url",
				"http://127.0.0.1:" + port + "/cityjson");
		// The device's storage, which the handshake reports.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 250);
	}

	/** The extra "state" of every broadcast with this action, in order. */
	public static List<Integer> states(String action) {
		// A copy-on-write list, so onReceive can add while the test thread reads it through
		// contains.
		final List<Integer> states = new CopyOnWriteArrayList<Integer>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				states.add(intent.getIntExtra("state", 0));
			}
		}, new IntentFilter(action), "com.permission.MyBroadcast", null);
		return states;
	}

	/**
	 * Hands what service's onBind returns to bindService calls with intent, as Android does, whether
	 * the caller binds by the action or by the component it resolves to.
	 */
	public static void serveBinds(Service service, Intent intent) {
		// onBind is called once and its binder goes into both mappings, so both ways of binding
		// reach the same object.
		ComponentName name = new ComponentName(service, service.getClass());
		IBinder binder = service.onBind(intent);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
		// The copy with the component set covers callers that resolve the action first and then
		// bind explicitly; copying leaves the caller's intent unchanged.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(intent).setComponent(name), name, binder);
	}

	/** Writes length bytes, the same for the same length, and returns them. */
	public static byte[] write(File file, int length) throws IOException {
		byte[] data = new byte[length];
		// Seeding Random with the length makes the bytes repeatable: two calls with length 5000
		// produce identical data.
		new Random(length).nextBytes(data);
		write(file, data);
		return data;
	}

	public static void write(File file, byte[] data) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	/** A condition that holds once states has state. */
	public static Callable<Boolean> contains(final List<Integer> states, final int state) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return states.contains(state);
			}
		};
	}

	/** Runs the main looper until condition holds; false after timeoutMs. */
	public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
		// Each round idles the main looper first, so posted callbacks and broadcasts run, and then
		// checks the condition. With a 5000 ms timeout that is at most about 250 rounds of a 20 ms
		// sleep plus the work.
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
