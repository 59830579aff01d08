/*
 * Runs the app's startup end to end under Robolectric, printing what it did. A local management
 * server and file server are started, and NetActivity saves the management server's port. The
 * services the activity asked for are then created by hand from the recorded intents, because
 * Robolectric does not run started services on its own. The test waits for NetService to request
 * FileTransferService after the server config arrives, checks the stored authorisation and
 * file-server port, and binds FileTransferService until its connection succeeds.
 */
package com.evvato;

import static com.evvato.TestHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.evvato.filetransfer.aidl.IService;
import com.evvato.filetransferservice.FileTransferService;
import com.evvato.netservice.NetService;
import com.evvato.netservice.R;
import com.meltevan.preference.MeltevanProviderPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.Callable;

import standin.FileServer;
import standin.ManagementServer;

/**
 * The app's start, as the README's start command runs it: the stand-in servers, the launcher
 * opening NetActivity, the settings saved there (the stand-in's port), NetService started by it,
 * and FileTransferService started once the server config arrives. Prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The single Robolectric application shared by the activity, the services and the preference
	 * reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private String pref(String name) {
		return MeltevanProviderPreference.getMeltevanPreference(app, name);
	}

	@Test
	public void theAppConnectsToTheStandInAndStoresTheServerConfig() throws Exception {
		FileServer files = TestHost.fileServer("D41D8CD98F00B204E9800998ECF8427E", folder.getRoot());
		// The management server is given the file server's settings; the ftp_port check below
		// confirms they reach the app.
		ManagementServer server = new ManagementServer(files.settings());
		server.start();
		System.out.println("stand-ins: management server on 127.0.0.1:" + server.port() + ", file server on 127.0.0.1:"
				+ files.port());
		NetActivity activity = NetActivityTest.launch();
		// TextInputLayout wraps the field, and getEditText reaches the EditText the user types
		// into.
		EditText port = ((TextInputLayout) activity.findViewById(R.id.port)).getEditText();
		System.out.println("NetActivity shown: host="
				+ ((TextInputLayout) activity.findViewById(R.id.host)).getEditText().getText()
				+ " port=" + port.getText()
				+ " id=" + ((EditText) activity.findViewById(R.id.id)).getText()
				+ " name=" + ((TextInputLayout) activity.findViewById(R.id.tName)).getEditText().getText());
		// The management server's port is chosen at start, so it replaces the port shown in the
		// field.
		port.setText("" + server.port());
		TestHost.pointAt(server.port(), pref("niis_ID"), pref("niis_name"));
		// Set up before the save, which starts the connection, so the list can hold its first
		// states.
		final List<Integer> states = TestHost.states("CMD_STATE_ACTION");
		// Called directly, so no View is passed.
		activity.btnCloseClick(null);
		System.out.println("saved: niis_ip=" + pref("niis_ip") + " niis_port=" + pref("niis_port")
				+ " finishing=" + activity.isFinishing());

		ServiceController<NetService> service = null;
		// Drains every service intent the activity recorded and sends all of them to one
		// NetService built from the first, so repeated starts reach the same instance.
		for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null;) {
			System.out.println("NetActivity started " + intent.getComponent().getClassName());
			service = service == null ? Robolectric.buildService(NetService.class, intent).create() : service;
			// Passes flags 0 and start id 1 to onStartCommand.
			service.withIntent(intent).startCommand(0, 1);
		}
		// The service's own start request is recorded on the application, so the wait peeks at the
		// application's queue for up to 15 s.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedService() != null;
			}
		}, 15000));
		System.out.println("connection states: " + states);
		System.out.println("authorisation niis_author=" + pref("niis_author") + " (4 authorised)");
		for (String name : new String[] {"niis_real_ip", "niis_real_port", "ftp_ip", "ftp_port", "http_server",
				"log_server", "demand_server", "nginx_server", "hls_server", "redirect_url"}) {
			System.out.println("server config " + name + "=" + pref(name));
		}
		// Removes the intent that the wait above only peeked at.
		Intent transferIntent = shadowOf(app).getNextStartedService();
		System.out.println("NetService started " + transferIntent.getAction());
		assertEquals("4", pref("niis_author"));
		// The stored file-server port must equal the local file server's port, which shows the
		// config passed through.
		assertEquals("" + files.port(), pref("ftp_port"));

		ServiceController<FileTransferService> transfer = Robolectric.buildService(FileTransferService.class,
				transferIntent).create().startCommand(0, 1);
		// Binding with the same intent returns the service's binder, which asInterface wraps as
		// IService.
		final IService transfers = IService.Stub.asInterface(transfer.get().onBind(transferIntent));
		// Polls for up to 5 s until the service reports its connection.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return transfers.connectIsSuccess();
			}
		}, 5000));
		System.out.println("FileTransferService connected to the file server, connection " + transfers.getConnectId());
		// Teardown runs in reverse order of start-up: the services are destroyed before the
		// servers stop.
		transfer.destroy();
		service.destroy();
		files.stop();
		server.stop();
	}
}
