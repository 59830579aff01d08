/*
 * Checks Data_ParserImpl.removeFrameHead under a 1 KB per second receive limit. A peer writes
 * fixed bytes and closes. A frame that is cut off must return -1 and add nothing, while a whole
 * frame that fits the budget returns 1.
 */
package com.evvato.net.parser;

import static org.junit.Assert.*;

import com.evvato.net.data.Data_TransceiverImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** Frames read under the receive rate limit (1 KB per second here). */
@RunWith(RobolectricTestRunner.class)
public class Data_ParserImplTest {

	/** A parser limited to 1 KB per second, connected to a peer that sends these bytes and closes. */
	private static Data_ParserImpl reading(byte[] sent) throws Exception {
		// Port 0 picks a free local port.
		final ServerSocket server = new ServerSocket(0);
		Data_ParserImpl parser = new Data_ParserImpl();
		parser.setNetLimited(true, 1);
		// conn returns 1 on success; the connect waits up to 3000 ms.
		assertEquals(1, ((Data_TransceiverImpl) parser.getTransceiver()).conn("127.0.0.1", server.getLocalPort(), 3000));
		// The peer writes all bytes and closes, so no more data arrives after them.
		try (Socket peer = server.accept(); OutputStream out = peer.getOutputStream()) {
			out.write(sent);
		}
		server.close();
		return parser;
	}

	private static byte[] head(int length) {
		// The head holds the frame length plus its own 4 bytes, little-endian: for 600 it holds
		// 604.
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(length + 4).array();
	}

	@Test
	public void aFrameCutOffUnderTheLimitIsAFailureAndNotAFrame() throws Exception {
		// Over the limit: 1024 of 3000 bytes arrive.
		ByteBuffer over = ByteBuffer.allocate(4 + 1024);
		// Declares 3000 bytes but sends 1024, exactly one second's budget, so the read fails.
		over.put(head(3000));
		List<byte[]> frames = new ArrayList<byte[]>();
		assertEquals(-1, reading(over.array()).removeFrameHead(frames));
		assertTrue(frames.isEmpty());

		// Under it: a whole 600-byte frame, then 424 of the next 600, the rest of this second's budget.
		ByteBuffer under = ByteBuffer.allocate(4 + 600 + 4 + 424);
		under.put(head(600)).put(new byte[600]).put(head(600));
		Data_ParserImpl parser = reading(under.array());
		// 4 + 600 + 4 + 424 = 1032 bytes: the first frame is whole, then the second is cut off.
		assertEquals(1, parser.removeFrameHead(frames));
		assertEquals(-1, parser.removeFrameHead(frames));
		assertEquals(1, frames.size());
	}
}
