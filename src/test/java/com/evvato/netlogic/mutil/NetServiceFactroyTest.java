/*
 * Drives NetServiceFactroy end to end against a ManagementServer from TestHost and a
 * MultNetService built by Robolectric. The factory binds to the service, then hands out NetService
 * handles for an address, and those handles report state changes, send requests and receive server
 * pushes. The test assigns server and service itself, and tearDown unbinds, destroys and stops
 * them unconditionally, so both must be set before anything can fail. The bind completes only once
 * the main looper is idled, which is why that idle comes before newInstance.
 */
package com.evvato.netlogic.mutil;

import static com.evvato.TestHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evvato.TestHost;
import com.evvato.netlogic.aidl.INetRequestReturn;
import com.evvato.netservice.MultNetService;
import com.meltevan.command.packhead.ControlPackHead;
import com.meltevan.command.packhead.HandShakeCreator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ManagementServer;

/** Another app opens its own connections through MultNetService with NetServiceFactroy. */
@RunWith(RobolectricTestRunner.class)
public class NetServiceFactroyTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Per-test server whose port, connection count and push drive the assertions.
	 */
	private ManagementServer server;
	private ServiceController<MultNetService> service;

	@After
	public void tearDown() throws Exception {
		// Order matters: release the factory's binding, then destroy the service it was bound to,
		// then stop the server that the service's connections point at.
		NetServiceFactroy.getInstance().unBindService();
		service.destroy();
		server.stop();
	}

	@Test
	public void connectionsAreSharedPerAddressAnswerRequestsAndAreReleased() throws Exception {
		server = TestHost.standIn("");
		service = Robolectric.buildService(MultNetService.class).create();
		// Registers this service instance for binds to the given action and package, so the
		// factory's bindService below is answered by it.
		TestHost.serveBinds(service.get(), new Intent("com.evvato.MultNetService").setPackage("com.evvato.netservice"));
		NetServiceFactroy factory = NetServiceFactroy.getInstance();
		assertTrue(factory.bindService(app));
		// The bind result arrives on the main looper, so idling it runs the connection callback
		// before newInstance needs the bound service.
		shadowOf(Looper.getMainLooper()).idle();

		NetServiceIntentFilter filter = new NetServiceIntentFilter();
		// Protocol 300, command 5 is the pair that both the request and the push below use, so
		// both of them reach this handle.
		filter.addProtAndComm(300, 5);
		NetService first = factory.newInstance(app, "127.0.0.1", server.port(), false, filter);
		// Callbacks arrive on other threads, so these lists are concurrent ones that waitFor can
		// poll while the callbacks add to them.
		final List<Integer> states = new CopyOnWriteArrayList<Integer>();
		first.registNetStateReturn(new INetState() {
			public void netStateChange(int state, int reCount, int waitTime) {
				states.add(state);
			}
		});
		final List<ControlPackHead> pushed = new CopyOnWriteArrayList<ControlPackHead>();
		first.registServerRetrun(new INetRequestReturn() {
			public void requesReturn(ControlPackHead head, List<byte[]> params) {
				pushed.add(head);
			}
		});
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return states.contains(10);
			}
		}, 5000));

		// The server echoes the parameter back, so the reply to this request must hold "hello".
		HandShakeCreator request = new HandShakeCreator();
		request.setProtocol((short) 300);
		request.setCommond((short) 5);
		request.addParams("hello".getBytes());
		final List<byte[]> reply = new CopyOnWriteArrayList<byte[]>();
		first.sendData(request.paserByte(), new INetRequestReturn() {
			public void requesReturn(ControlPackHead head, List<byte[]> params) {
				reply.addAll(params);
			}
		});
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !reply.isEmpty();
			}
		}, 5000));
		assertEquals("hello", new String(reply.get(0)));
		// The reply went only to the sendData callback, so the listener registered with
		// registServerRetrun has seen nothing yet.
		assertTrue(pushed.isEmpty());
		// An unasked-for packet with the same protocol and command must reach that listener
		// exactly once.
		server.push((short) 300, (short) 5, "news".getBytes());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pushed.size() == 1;
			}
		}, 5000));

		// A second caller of the same address shares the connection; the last close releases it.
		NetServiceIntentFilter filter2 = new NetServiceIntentFilter();
		filter2.addProtAndComm(300, 5);
		// For the same host and port, newInstance returns a handle that is already connected, and
		// the server still counts one connection.
		NetService second = factory.newInstance(app, "127.0.0.1", server.port(), false, filter2);
		assertTrue(second.isConnect());
		assertEquals(1, server.connections());
		// Closing one handle leaves the shared connection open for the other.
		first.close();
		assertTrue(second.isConnect());
		second.close();
		// Only after the last close does the server see its connection end.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.connections() == 0;
			}
		}, 5000));
	}
}
