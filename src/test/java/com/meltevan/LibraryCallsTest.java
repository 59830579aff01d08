/*
 * Each test builds its own input and checks one library helper's output directly. The only shared
 * state is the Robolectric application. Calls that post to the main looper, the broadcast and the
 * countdown timer, are followed by idling that looper so their effects can be seen.
 */
package com.meltevan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.evnetix.utils.thread.MyCountDownTimer;
import com.evnetix.utils.thread.StopableCircleThread;
import com.meltevan.MonitorRelated.MonitorInterrupt;
import com.meltevan.command.packhead.ControlPackHead;
import com.meltevan.command.packhead.HandShakeCreator;
import com.meltevan.command.packhead.ProtolcolHandShake;
import com.meltevan.preference.NiisPlayerFilePath;
import com.meltevan.preference.WriteWebIpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The library calls the app and other apps make, each on its own input. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void monitorInterruptIsBroadcast() {
		final List<Intent> received = new CopyOnWriteArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(MonitorInterrupt.ACTION), "com.permission.MyBroadcast", null);
		MonitorInterrupt.interruptMonitor(app, "com.example.playdispatch", "com.MainActivity");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.example.playdispatch", received.get(0).getStringExtra("pkgname"));
		assertEquals("com.MainActivity", received.get(0).getStringExtra("actName"));
	}

	@Test
	public void playerFilesAreFoundInTheResourceFolders() throws Exception {
		// init must run first, since the path getters below depend on it.
		NiisPlayerFilePath.init(app);
		for (String dir : new String[] {NiisPlayerFilePath.getPlayListPath(), NiisPlayerFilePath.getLogPath(),
				NiisPlayerFilePath.getUpgradesPath(), NiisPlayerFilePath.getDemandList(), NiisPlayerFilePath.getDemandPath()}) {
			assertTrue(dir, new File(dir).isDirectory());
		}
		String resource = NiisPlayerFilePath.getSDcard() + "/Meltevan/resource/";
		// createNewFile returns false when the file is left over from an earlier run, so an
		// existing file is accepted as well.
		assertTrue(new File(resource, "a.mp4").createNewFile() || new File(resource, "a.mp4").exists());
		assertTrue(new File(resource, "demand/b.mp4").createNewFile() || new File(resource, "demand/b.mp4").exists());
		assertEquals(resource + "a.mp4", NiisPlayerFilePath.checkFile("a.mp4"));
		// checkFile looks only in the resource folder itself, and checkFileDemand looks only in
		// demand/; each returns null for a file that sits in the other place.
		assertNull(NiisPlayerFilePath.checkFile("b.mp4"));
		assertEquals(resource + "demand/b.mp4", NiisPlayerFilePath.checkFileDemand("b.mp4"));
		assertNull(NiisPlayerFilePath.checkFileDemand("a.mp4"));
	}

	@Test
	public void webIpsAreSplitAtCommas() throws Exception {
		assertArrayEquals(new String[] {"10.0.0.1", "10.0.0.2"}, WriteWebIpUtils.parseWebIp("10.0.0.1,10.0.0.2"));
		assertArrayEquals(new String[] {"10.0.0.1"}, WriteWebIpUtils.parseWebIp("10.0.0.1"));
		// An empty string gives null, not an empty array.
		assertNull(WriteWebIpUtils.parseWebIp(""));
	}

	@Test
	public void bothPropertiesParsersSaveAndReadBackAndRefuseAMissingFile() throws Exception {
		File file = File.createTempFile("config", ".properties");
		Properties properties = new Properties();
		properties.setProperty("level", "1");
		// One parser writes and the other reads, in both directions, so their file formats must
		// agree.
		com.meltevan.log.PropertiesParser.saveProperties(file.getPath(), properties);
		assertEquals("1", com.evvato.net.processor.PropertiesParser.getProperties(file.getPath()).getProperty("level"));
		properties.setProperty("level", "3");
		com.evvato.net.processor.PropertiesParser.saveProperties(file.getPath(), properties);
		assertEquals("3", com.meltevan.log.PropertiesParser.getProperties(file.getPath()).getProperty("level"));
		// Once the file is gone, both getProperties calls must throw FileNotFoundException instead
		// of returning empty properties.
		file.delete();
		try {
			com.meltevan.log.PropertiesParser.getProperties(file.getPath());
			fail();
		} catch (FileNotFoundException expected) {
		}
		try {
			com.evvato.net.processor.PropertiesParser.getProperties(file.getPath());
			fail();
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void aCommandPacketReadsBackAsItWasBuilt() throws Exception {
		ProtolcolHandShake shake = new ProtolcolHandShake();
		shake.setTypeID(4);
		shake.setChID("DEVICE1");
		shake.setName(new String(new byte[63]));
		// A version ending in NUL is added as a second parameter after the handshake bytes.
		byte[] version = "1.0\0".getBytes("GBK");
		HandShakeCreator creator = new HandShakeCreator();
		creator.setProtocol((short) 273);
		creator.setCommond((short) 1);
		creator.addParams(shake.initByte());
		creator.addParams(version);
		byte[] packet = creator.paserByte();

		// The first 18 bytes are the head; the data size it records is the sum of the parameter
		// lengths, so the parameters follow with no extra bytes between them.
		ControlPackHead head = new ControlPackHead(Arrays.copyOf(packet, 18));
		assertEquals(273, head.getProtocol());
		assertEquals(1, head.getCommand());
		assertEquals(2, head.getParamCount());
		assertEquals(shake.initByte().length + version.length, head.getDataSize());
		// Requests count above the range of the commands the server starts.
		assertTrue(head.getPtrContext() > 134567);
		assertArrayEquals(Arrays.copyOf(packet, 18), head.initByte());

		HandShakeCreator parsed = new HandShakeCreator();
		// parseByte splits the parameters back out in the order they were added.
		parsed.parseByte(packet);
		assertArrayEquals(version, parsed.getDatas().get(1));
		ProtolcolHandShake read = new ProtolcolHandShake();
		read.initHandShake(parsed.getDatas().get(0));
		assertEquals(4, read.getTypeID());

		// A name shorter than its 63-byte field is padded with zeros, as NetService pads it.
		shake.setName("lobby" + new String(new byte[58]));
		byte[] padded = shake.initByte();
		// Setting the bare name must give the same bytes as the name padded by hand.
		shake.setName("lobby");
		assertArrayEquals(padded, shake.initByte());
	}

	@Test
	public void repeatingThreadAndTimerRunTheirJobUntilStopped() throws Exception {
		final AtomicInteger runs = new AtomicInteger();
		final CountDownLatch ended = new CountDownLatch(1);
		StopableCircleThread thread = new StopableCircleThread() {
			@Override
			public void onRun() {
				runs.incrementAndGet();
			}

			@Override
			public void onEnd() {
				ended.countDown();
			}
		};
		thread.set(10);
		thread.start();
		Thread.sleep(200);
		// andiosStop ends the loop and calls onEnd, which releases the latch awaited next.
		thread.andiosStop();
		assertTrue(ended.await(1, TimeUnit.SECONDS));
		assertTrue(runs.get() > 2);

		final AtomicInteger ticks = new AtomicInteger();
		// The timer runs for 1000 ms with 100 ms ticks; idling the main looper for 2 s lets it run
		// to the end, giving at least 9 ticks.
		new MyCountDownTimer(1000, 100) {
			@Override
			public void onRun() {
				ticks.incrementAndGet();
			}
		}.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(ticks.get() >= 9);
	}
}
