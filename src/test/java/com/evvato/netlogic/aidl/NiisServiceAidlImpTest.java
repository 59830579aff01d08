/*
 * Shows another app's flow through NetService with NiisServiceAidlImp: NetService connects to a
 * local ManagementServer, the client library binds to it, and a request's reply is routed back to
 * its callback. Replies arrive as broadcasts that the embedding app's receiver passes to
 * returnCallBack. A push from the server arrives as a broadcast with context 0 and does not reach
 * the request's callback.
 */
package com.evvato.netlogic.aidl;

import static com.evvato.TestHost.waitFor;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evvato.TestHost;
import com.evvato.netservice.NetService;
import com.meltevan.command.packhead.ControlPackHead;
import com.meltevan.command.packhead.HandShakeCreator;
import com.meltevan.preference.MeltevanProviderPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ManagementServer;

/** Another app sends through NetService with the NiisServiceAidlImp client library. */
@RunWith(RobolectricTestRunner.class)
public class NiisServiceAidlImpTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ManagementServer server;
	private ServiceController<NetService> service;

	@After
	public void tearDown() throws Exception {
		// The client is a singleton, so it is unbound before the service is destroyed and the next
		// test starts unbound.
		NiisServiceAidlImp.getInstance().unBindService();
		service.destroy();
		server.stop();
	}

	@Test
	public void requestsGetTheirReplyAndServerCommandsArriveAsBroadcasts() throws Exception {
		server = TestHost.standIn("DEVICE1");
		TestHost.pointAt(server.port(), "DEVICE1", "lobby");
		service = Robolectric.buildService(NetService.class, new Intent(app, NetService.class)).create().startCommand(0, 1);
		// Waits until NetService has stored niis_author as "4", the point after which the test
		// proceeds to bind.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "4".equals(MeltevanProviderPreference.getMeltevanPreference(app, "niis_author"));
			}
		}, 10000));

		// Lets bindService with this intent reach the running NetService.
		TestHost.serveBinds(service.get(), new Intent("com.evvato.NiisNetService").setPackage("com.evvato.netservice"));
		final NiisServiceAidlImp client = NiisServiceAidlImp.getInstance();
		assertTrue(client.bindService(app));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return client.isConnect();
			}
		}, 5000));

		// The embedding app's receiver hands each reply to the library.
		final List<Intent> broadcasts = new CopyOnWriteArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
				ControlPackHead head = new ControlPackHead();
				// Rebuilds the reply head and parameters from the extras, so returnCallBack can
				// match it by context.
				head.setPtrContext(intent.getIntExtra("Context", 0));
				head.setProtocol(intent.getShortExtra("Protocol", (short) 0));
				head.setCommand(intent.getShortExtra("Command", (short) 0));
				List<byte[]> params = new ArrayList<byte[]>();
				for (int i = 0; i < intent.getShortExtra("ParamCount", (short) 0); i++) {
					params.add(intent.getByteArrayExtra("param" + i));
				}
				client.returnCallBack(head, params);
			}
		}, new IntentFilter("Action.NIIS.network.300.5"), "com.permission.MyBroadcast", null);

		HandShakeCreator request = new HandShakeCreator();
		request.setProtocol((short) 300);
		request.setCommond((short) 5);
		request.addParams("hello".getBytes());
		final List<ControlPackHead> replies = new CopyOnWriteArrayList<ControlPackHead>();
		final List<byte[]> replyParams = new CopyOnWriteArrayList<byte[]>();
		// The callback receives only the reply whose context matches this request.
		client.sendData(request.paserByte(), new INetRequestReturn() {
			public void requesReturn(ControlPackHead head, List<byte[]> params) {
				replies.add(head);
				replyParams.addAll(params);
			}
		});
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !replies.isEmpty();
			}
		}, 5000));
		// The reply carries the request's context and the echoed parameter.
		assertEquals(request.getPackHead().getPtrContext(), replies.get(0).getPtrContext());
		assertEquals("hello", new String(replyParams.get(0)));

		// A push from the server is a second broadcast on the same action.
		server.push((short) 300, (short) 5, "news".getBytes());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return broadcasts.size() == 2;
			}
		}, 5000));
		// Server-initiated commands have context 0, so they do not trigger the request callback
		// again.
		assertEquals(0, broadcasts.get(1).getIntExtra("Context", -1));
		assertEquals("news", new String(broadcasts.get(1).getByteArrayExtra("param0")));
		// Still one reply: the push reached only the broadcast receiver.
		assertEquals(1, replies.size());
	}
}
