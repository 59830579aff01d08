/*
 * Runs NetService, started the way an activity starts it, against a ManagementServer on loopback.
 * It checks what the service leaves behind: the states collected under CMD_STATE_ACTION, the
 * handshakes the server records, and the values stored through MeltevanProviderPreference. setUp
 * creates the server with DEVICE1 as the id it accepts and begins collecting states before any
 * service runs. Each test then starts the service, and tearDown destroys it if it is still set.
 * Connecting, handshaking and reconnecting run off the test thread, so the checks poll with
 * waitFor.
 */
package com.evvato.netservice;

import static com.evvato.TestHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evvato.TestHost;
import com.evvato.net.out.IReceiver;
import com.evvato.net.processor.Data_ProcessorImpl;
import com.meltevan.command.packhead.HandShakeCreator;
import com.meltevan.command.packhead.ProtolcolHandShake;
import com.meltevan.preference.MeltevanProviderPreference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import standin.ManagementServer;

@RunWith(RobolectricTestRunner.class)
public class NetServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ManagementServer server;
	private ServiceController<NetService> service;
	/**
	 * States in the order they arrive; tests read the first and the last entries as well as
	 * whether a value is present.
	 */
	private List<Integer> states;

	@Before
	public void setUp() throws Exception {
		server = TestHost.standIn("DEVICE1");
		states = TestHost.states("CMD_STATE_ACTION");
	}

	@After
	public void tearDown() throws Exception {
		// Tests that destroy the service themselves set it to null, so it is not destroyed a
		// second time here.
		if (service != null) {
			service.destroy();
		}
		server.stop();
	}

	private String pref(String name) {
		return MeltevanProviderPreference.getMeltevanPreference(app, name);
	}

	/** As NetActivity starts it. */
	private void start(int port, String id) {
		// Stores the server address, id and name that the service reads at start; the "start"
		// extra and startCommand then launch the connection.
		TestHost.pointAt(port, id, "lobby");
		service = Robolectric.buildService(NetService.class,
				new Intent(app, NetService.class).putExtra("start", true)).create().startCommand(0, 1);
	}

	/**
	 * Polls until the stored niis_author equals value; each test passes the code it expects for
	 * its outcome.
	 */
	private Callable<Boolean> author(final String value) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return value.equals(pref("niis_author"));
			}
		};
	}

	@Test
	public void connectsIsAuthorisedAndStoresTheServerConfig() throws Exception {
		start(server.port(), "DEVICE1");
		// Once admitted, the service starts another service, whose action is checked next.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedService() != null;
			}
		}, 10000));
		assertEquals("com.evvato.NiisFileTransferService", shadowOf(app).getNextStartedService().getAction());
		assertEquals(Integer.valueOf(10), states.get(0));
		assertEquals("4", pref("niis_author"));
		// Each recorded handshake is an array holding the id first and then the name.
		assertEquals("DEVICE1", server.handshakes.get(0)[0]);
		assertEquals("lobby", server.handshakes.get(0)[1]);
		// The remaining keys are filled from what the server sent back after the handshake.
		assertEquals("127.0.0.1", pref("ftp_ip"));
		assertEquals("18091", pref("ftp_port"));
		assertEquals("http://127.0.0.1:18095/", pref("http_server"));
		assertEquals("http://127.0.0.1:18099/live/", pref("nginx_server"));
		assertEquals("18101", pref("ai_port"));
		assertEquals("127.0.0.1:18092", pref("rtda_ip") + ":" + pref("rtda_port"));
		assertEquals("127.0.0.1:18093", pref("ics_ip") + ":" + pref("ics_port"));
		assertEquals("127.0.0.1:18094", pref("daus_ip") + ":" + pref("daus_port"));
	}

	@Test
	public void anUnregisteredIdIsRefusedAndTheConnectionClosed() throws Exception {
		// For an id the server does not know, the stored code is 5 and the server is left with no
		// open connection.
		start(server.port(), "STRANGER");
		assertTrue(waitFor(author("5"), 10000));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.connections() == 0;
			}
		}, 5000));
	}

	@Test
	public void anIdConnectedElsewhereIsRefusedAndReplaced() throws Exception {
		// Another device holds DEVICE1 already.
		Data_ProcessorImpl other = new Data_ProcessorImpl();
		final List<Integer> otherStates = new CopyOnWriteArrayList<Integer>();
		// Only stateChange records anything; the other two callbacks are required by IReceiver and
		// are ignored here.
		IReceiver receiver = new IReceiver() {
			public void sendState(String id, int state, byte[] data) {
			}

			public void dealBackData(String id, byte[] data) {
			}

			public void stateChange(String id, int state, Object msg) {
				otherStates.add(state);
			}
		};
		other.registerRecv(receiver);
		other.registerConnState(receiver);
		// Opens a raw connection with no handshake yet, and waits for state 10 before sending one.
		other.open("127.0.0.1", server.port());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return otherStates.contains(10);
			}
		}, 5000));
		ProtolcolHandShake shake = new ProtolcolHandShake();
		shake.setChID("DEVICE1");
		// Sixty-three NUL characters fill the name field completely.
		shake.setName(new String(new byte[63]));
		HandShakeCreator creator = new HandShakeCreator();
		// Protocol 273, command 1 carries the handshake, as the server's handshake list growing to
		// one confirms.
		creator.setProtocol((short) 273);
		creator.setCommond((short) 1);
		creator.addParams(shake.initByte());
		other.send(creator.paserByte(), null);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.handshakes.size() == 1;
			}
		}, 5000));

		// The service's own handshake for the held id gets code 6, niis_ID does not stay DEVICE1,
		// and one connection remains open.
		start(server.port(), "DEVICE1");
		assertTrue(waitFor(author("6"), 10000));
		assertNotEquals("DEVICE1", pref("niis_ID"));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.connections() == 1;
			}
		}, 5000));
		other.close();
	}

	@Test
	public void aDroppedConnectionIsReopenedAfterADelay() throws Exception {
		start(server.port(), "DEVICE1");
		assertTrue(waitFor(author("4"), 10000));
		// The drop time is taken so the check below can require a wait of at least 4000 ms, the
		// first delay ReconnectIS gives.
		long dropped = System.currentTimeMillis();
		server.dropConnections();
		// The new connection reports 10 after its handshake has gone out.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.handshakes.size() == 2 && states.get(states.size() - 1) == 10;
			}
		}, 45000));
		assertTrue(System.currentTimeMillis() - dropped >= 4000);
		// -4 must appear but must not be the first state; the message prints the whole list if it
		// fails.
		assertTrue(states.toString(), states.indexOf(-4) > 0);
	}

	@Test
	public void aServerThatIsGoneGivesTheFailureStates() throws Exception {
		// The port is kept before stopping, so the service dials a port where nothing listens.
		int port = server.port();
		server.stop();
		start(port, "DEVICE1");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return states.contains(2);
			}
		}, 10000));
		// The first state reported is -10, and 2 arrives later.
		assertEquals(Integer.valueOf(-10), states.get(0));
	}

	@Test
	public void aPushedNameIsStoredAndUsedByTheNextConnection() throws Exception {
		start(server.port(), "DEVICE1");
		assertTrue(waitFor(author("4"), 10000));
		// A push with no name changes nothing.
		server.push((short) 276, (short) 158);
		// The name is sent GBK-encoded; the service stores it, and the next handshake sends it.
		server.push((short) 276, (short) 158, "hall2".getBytes("GBK"));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "hall2".equals(pref("niis_name"));
			}
		}, 5000));
		// A second start command makes the service connect again, and that handshake carries the
		// stored name.
		service.startCommand(0, 2);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.handshakes.size() == 2;
			}
		}, 10000));
		assertEquals("hall2", server.handshakes.get(1)[1]);
	}

	@Test
	public void aPublicAddressLookupWithoutAnAnswerStillLetsTheDeviceIn() throws Exception {
		// Port 0 takes a free port, and the handler answers every path with a body that holds no
		// address.
		HttpServer lookup = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		lookup.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = "no address here".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		lookup.start();
		TestHost.pointAt(server.port(), "DEVICE1", "lobby");
		// redirect_url sends the service's lookup to this local server.
		MeltevanProviderPreference.setMeltevanPreference(app, "redirect_url",
				"http://127.0.0.1:" + lookup.getAddress().getPort() + "/cityjson");
		service = Robolectric.buildService(NetService.class,
				new Intent(app, NetService.class).putExtra("start", true)).create().startCommand(0, 1);
		// Code 4 shows that the unanswered lookup did not stop the handshake.
		assertTrue(waitFor(author("4"), 10000));
		lookup.stop(0);
	}

	@Test
	public void noConnectionReopensAfterTheServiceIsDestroyed() throws Exception {
		start(server.port(), "DEVICE1");
		assertTrue(waitFor(author("4"), 10000));
		service.destroy();
		service = null;
		// Sleeps for the next delay plus 2 s; calling getNextTimeConnect also moves the delay on a
		// step, as ReconnectISTest shows.
		Thread.sleep(ReconnectIS.getNextTimeConnect() + 2000);
		// No connection is reopened, and only the first handshake was ever received.
		assertEquals(0, server.connections());
		assertEquals(1, server.handshakes.size());
	}

	@Test
	public void aFirstStartFillsTheSettingsAndReplacesAStoredEmptyName() {
		// An empty stored name is set first; creating the service without a start command replaces
		// it and also fills in the default address and port.
		MeltevanProviderPreference.setMeltevanPreference(app, "niis_name", "");
		service = Robolectric.buildService(NetService.class).create();
		assertEquals("127.0.0.1", pref("niis_ip"));
		assertEquals("18090", pref("niis_port"));
		assertEquals("NIIS_ANDROID", pref("niis_name"));
	}
}
