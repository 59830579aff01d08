/*
 * Checks that Data_ProcessorImpl restores its connection after a server drop, a heartbeat that
 * goes unanswered, or a failed send. Each test uses one IReceiver that records data and connection
 * states in thread-safe lists, with state counts polled through count. roundTrip sends a protocol
 * 300, command 5 request and waits for the echo. SilentPeer is a local echo server that can delay
 * pongs or stop reading.
 */
package com.evvato.net.processor;

import static com.evvato.TestHost.waitFor;
import static org.junit.Assert.*;

import com.evvato.TestHost;
import com.evvato.net.data.Data_TransceiverImpl;
import com.evvato.net.out.IReceiver;
import com.evvato.net.parser.Data_ParserImpl;
import com.meltevan.command.packhead.HandShakeCreator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ManagementServer;

/** The net core's recovery: a connection that drops, times out or fails to send comes back. */
@RunWith(RobolectricTestRunner.class)
public class Data_ProcessorImplTest {
	/**
	 * One processor per test; tearDown closes it.
	 */
	private final Data_ProcessorImpl processor = new Data_ProcessorImpl();
	/**
	 * Written from the processor's threads while the test polls, so copy-on-write lists are used.
	 */
	private final List<Integer> states = new CopyOnWriteArrayList<Integer>();
	private final List<byte[]> data = new CopyOnWriteArrayList<byte[]>();

	@After
	public void tearDown() {
		processor.close();
	}

	/**
	 * Registers the same receiver for data and connection state, then waits up to 5 s for state 10
	 * once.
	 */
	private void open(int port) throws Exception {
		IReceiver receiver = new IReceiver() {
			public void sendState(String id, int state, byte[] sent) {
			}

			public void dealBackData(String id, byte[] received) {
				data.add(received);
			}

			public void stateChange(String id, int state, Object msg) {
				states.add(state);
			}
		};
		processor.registerRecv(receiver);
		processor.registerConnState(receiver);
		processor.open("127.0.0.1", port);
		assertTrue(waitFor(count(10, 1), 5000));
	}

	/**
	 * True once state has been seen at least times times, so states seen earlier still count.
	 */
	private Callable<Boolean> count(final int state, final int times) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return Collections.frequency(states, state) >= times;
			}
		};
	}

	/** Sends a request and waits for its echo. */
	private boolean roundTrip() throws Exception {
		// Both servers echo it back, so any new data entry counts as the reply.
		HandShakeCreator request = new HandShakeCreator();
		request.setProtocol((short) 300);
		request.setCommond((short) 5);
		// Size taken before sending, so only data arriving after this send counts.
		final int before = data.size();
		processor.send(request.paserByte(), null);
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return data.size() > before;
			}
		}, 3000);
	}

	@Test
	public void afterTheServerDropsTheHandshakeIsMatchedBeforeData() throws Exception {
		ManagementServer server = TestHost.standIn("");
		open(server.port());
		// The second state 3 means a new handshake echo matched, and no data may have reached the
		// receiver before it.
		server.dropConnections();
		// 3 from the reconnect, then 3 when the new handshake echo matches.
		assertTrue(waitFor(count(3, 2), 15000));
		assertTrue(data.isEmpty());
		assertTrue(roundTrip());
		server.stop();
	}

	@Test
	public void aHeartbeatTimeoutReconnectsAndReadsTheNewConnection() throws Exception {
		SilentPeer peer = new SilentPeer();
		open(peer.server.getLocalPort());
		// After 1 s without a frame a heartbeat is sent; SilentPeer never answers it because
		// pongAfter stays -1.
		processor.setHeartbeatFrequency(1000);
		// The next frame sets the next heartbeat 1 s ahead; the peer never answers it.
		assertTrue(roundTrip());
		// 3 from the reconnect, then 3 when the new handshake echo matches.
		assertTrue(states.toString(), waitFor(count(3, 2), 15000));
		assertTrue(roundTrip());
		// Either the old socket is closed, or the peer saw its connection fail.
		assertTrue(peer.sockets.get(0).isClosed() || peer.closedByClient);
		peer.server.close();
	}

	@Test
	public void aFailedSendReconnects() throws Exception {
		SilentPeer peer = new SilentPeer();
		open(peer.server.getLocalPort());
		// The client socket is reached by reflection; shutting its output makes the next send
		// fail.
		Data_TransceiverImpl transceiver = (Data_TransceiverImpl) ((Data_ParserImpl) processor.getParser()).getTransceiver();
		((Socket) ReflectionHelpers.getField(transceiver, "clientSocket")).shutdownOutput();
		assertFalse(roundTrip());
		assertTrue(waitFor(count(3, 2), 15000));
		assertTrue(roundTrip());
		peer.server.close();
	}

	@Test
	public void aHeartbeatAnsweredWithinHalfTheFrequencyKeepsTheConnection() throws Exception {
		SilentPeer peer = new SilentPeer();
		// Answers pings 1.5 s late, within the 4 s allowed by half of an 8 s frequency.
		peer.pongAfter = 1500;
		open(peer.server.getLocalPort());
		processor.setHeartbeatFrequency(8000);
		// The next heartbeat goes 8 s after this frame and is answered 1.5 s later, within 4 s.
		assertTrue(roundTrip());
		// 11 s covers the heartbeat at 8 s and its answer near 9.5 s.
		Thread.sleep(11000);
		assertFalse(peer.closedByClient);
		assertEquals(1, peer.sockets.size());
		peer.server.close();
	}

	@Test
	public void aSendWaitingForRoomInTheQueueHoldsNothingElseUp() throws Exception {
		SilentPeer peer = new SilentPeer();
		open(peer.server.getLocalPort());
		// The peer reads no more: the socket's buffers fill, then the send queue, which stays full.
		peer.deaf = true;
		// 256 KB frames fill the socket buffers quickly.
		final byte[] frame = new byte[256 * 1024];
		// Stops after 20 refusals in a row, so the send queue is full and stays full.
		for (int refused = 0; refused < 20; Thread.sleep(10)) {
			refused = processor.send(frame, null) ? 0 : refused + 1;
		}
		// send4fullWait blocks because the queue is full.
		Thread waiting = new Thread() {
			public void run() {
				processor.send4fullWait(frame, null);
			}
		};
		waiting.start();
		// close is run on its own thread and must end within 3 s even while a send waits.
		Thread closing = new Thread() {
			public void run() {
				processor.close();
			}
		};
		try {
			Thread.sleep(200);
			closing.start();
			closing.join(3000);
			assertFalse(closing.isAlive());
		} finally {
			// Ends the blocked sender so it does not outlive the test.
			waiting.interrupt();
			peer.server.close();
		}
	}

	/**
	 * A peer that echoes every frame but never closes a connection; it answers a ping only after
	 * pongAfter ms, if that is set, and reads nothing more once deaf.
	 */
	private static class SilentPeer extends Thread {
		/**
		 * Port 0 picks a free port; accept runs on this daemon thread.
		 */
		final ServerSocket server = new ServerSocket(0);
		final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
		/**
		 * closedByClient is set when a connection fails or closes; deaf stops the echo loop.
		 */
		volatile boolean closedByClient, deaf;
		volatile long pongAfter = -1;

		SilentPeer() throws IOException {
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			try {
				while (true) {
					final Socket socket = server.accept();
					sockets.add(socket);
					new Thread() {
						public void run() {
							try {
								DataInputStream in = new DataInputStream(socket.getInputStream());
								OutputStream out = socket.getOutputStream();
								// Once deaf, the peer stops reading, so the client's sends fill
								// up.
								while (!deaf) {
									byte[] head = new byte[4];
									in.readFully(head);
									// Little-endian length; the top byte is not masked, so a head
									// of -1 bytes gives -1.
									int length = (head[0] & 0xff) | (head[1] & 0xff) << 8 | (head[2] & 0xff) << 16 | head[3] << 24;
									// A zero-length head is a ping; when pongAfter is set it is
									// answered with four -1 bytes after that delay.
									if (length == 0 && pongAfter >= 0) {
										Thread.sleep(pongAfter);
										out.write(new byte[] {-1, -1, -1, -1});
									}
									// Heads of 0 and -1 carry no body, so the next head is read.
									if (length == 0 || length == -1) {
										continue;
									}
									// The length counts the head, so the frame is rebuilt in full
									// and echoed as received.
									byte[] frame = new byte[length];
									System.arraycopy(head, 0, frame, 0, 4);
									in.readFully(frame, 4, length - 4);
									out.write(frame);
								}
							} catch (IOException e) {
								// EOF or a reset on this connection.
								closedByClient = true;
							} catch (InterruptedException e) {
								// ended
							}
						}
					}.start();
				}
			} catch (IOException e) {
				// closed
			}
		}
	}
}
