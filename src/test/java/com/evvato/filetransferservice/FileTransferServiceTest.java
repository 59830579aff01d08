/*
 * Drives FileTransferService end to end under Robolectric against a local ManagementServer and the
 * test FileServer, each test using fresh temporary folders. setUp starts both servers and
 * NetService, takes the start intent NetService issues as the transfer service's own start intent,
 * and binds IService by calling onBind directly. Each test registers a broadcast receiver per file
 * and path through progress, issues downloads or uploads through IService, and polls the collected
 * states with waitFor. The FileServer's received headers and its ids counter let tests check what
 * the client asked for and control how conversations are numbered.
 */
package com.evvato.filetransferservice;

import static com.evvato.TestHost.contains;
import static com.evvato.TestHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.evvato.TestHost;
import com.evvato.filetransfer.aidl.IService;
import com.evvato.filetransfer.transfer.IDUtil;
import com.evvato.netservice.NetService;
import com.evvato.transfer.db.DBManeger;
import com.evvato.transfer.db.DiskManager;
import com.meltevan.preference.NiisPlayerFilePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.FileServer;
import standin.ManagementServer;

/** FileTransferService, started as GetServerConfigReceive starts it, against the file stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferServiceTest {
	/**
	 * Gives every test new served and local directories, so files and .md5 files from one test
	 * never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private File served, local;
	private FileServer files;
	private ManagementServer server;
	private ServiceController<NetService> net;
	private ServiceController<FileTransferService> transfer;
	private IService service;

	@Before
	public void setUp() throws Exception {
		served = folder.newFolder("served");
		local = folder.newFolder("local");
		// The management server is built from this file server's settings, so the client is sent
		// on to it.
		files = TestHost.fileServer("DEVICE1", served);
		server = new ManagementServer(files.settings());
		server.start();
		TestHost.pointAt(server.port(), "DEVICE1", "lobby");
		net = Robolectric.buildService(NetService.class, new Intent(app, NetService.class)).create().startCommand(0, 1);
		// Waits up to 10 s for NetService to ask for a service start; that intent is reused below
		// so the transfer service starts with the same extras.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedService() != null;
			}
		}, 10000));
		Intent intent = shadowOf(app).getNextStartedService();
		transfer = Robolectric.buildService(FileTransferService.class, intent).create().startCommand(0, 1);
		// Calling onBind directly yields the local stub, which asInterface returns as is, so calls
		// run without IPC.
		service = IService.Stub.asInterface(transfer.get().onBind(intent));
		// Tests only begin once the transfer service reports a connection; otherwise the first
		// request would race the connect.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return service.connectIsSuccess();
			}
		}, 5000));
	}

	@After
	public void tearDown() throws Exception {
		// Torn down in the reverse order of setUp.
		transfer.destroy();
		net.destroy();
		files.stop();
		server.stop();
	}

	/** States broadcast for one transfer, as FileTransferBroadCastRecevice listens for them. */
	private List<Integer> progress(String fileName, String path) throws Exception {
		// Copy-on-write because broadcasts arrive on another thread while waitFor and count
		// iterate the list.
		final List<Integer> states = new CopyOnWriteArrayList<Integer>();
		// The filter action joins FILEACTION, the connect id, the file name and the local path, so
		// each list sees one transfer only; a null file name, as for uploads, becomes the text
		// "null". Senders must hold the named permission.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				states.add(intent.getIntExtra("state", 0));
			}
		}, new IntentFilter(FileTransferIntent.FILEACTION + service.getConnectId() + "." + fileName + "." + path),
				"com.permission.MyBroadcast", null);
		return states;
	}

	@Test
	public void aDownloadArrivesWithItsMd5AndIsVerified() throws Exception {
		// TestHost.write returns the bytes it wrote, so the download can be compared byte for
		// byte.
		byte[] data = TestHost.write(new File(served, "clip.bin"), 300 * 1024);
		String path = new File(local, "clip.bin").getPath();
		List<Integer> states = progress("clip.bin", path);
		service.downloadFile("clip.bin", path);
		// Contents and .md5 are checked only after state 100003 appears.
		assertTrue(states.toString(), waitFor(contains(states, 100003), 10000));
		assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
		// The served .md5 is made on the server side; the client must write an identical copy
		// beside the download.
		assertArrayEquals(Files.readAllBytes(new File(served, "clip.bin.md5").toPath()),
				Files.readAllBytes(new File(path + ".md5").toPath()));
		// Ready (100000) is announced once the request is sent, so the first reply may come before it.
		assertTrue(states.toString(), waitFor(contains(states, 100000), 5000));
		// The finished download is recorded for the disk cleaning.
		assertFalse(DBManeger.getDBManeger().find(path).isEmpty());
	}

	@Test
	public void aMissingFileIsReported() throws Exception {
		String path = new File(local, "nothere.bin").getPath();
		List<Integer> states = progress("nothere.bin", path);
		service.downloadFile("nothere.bin", path);
		// Waits for state 100007 for a file the server does not have.
		assertTrue(states.toString(), waitFor(contains(states, 100007), 10000));
	}

	@Test
	public void aDownloadWhoseMd5CannotBeWrittenIsReported() throws Exception {
		TestHost.write(new File(served, "clip.bin"), 1000);
		String path = new File(local, "clip.bin").getPath();
		// A directory at path.md5 makes writing that file fail, which must show up as state
		// 100008.
		assertTrue(new File(path + ".md5").mkdir());
		List<Integer> states = progress("clip.bin", path);
		service.downloadFile("clip.bin", path);
		assertTrue(states.toString(), waitFor(contains(states, 100008), 10000));
	}

	@Test
	public void uploadsBuildTheirMd5AndArriveWhole() throws Exception {
		// 192 KB is six whole 32 KB blocks.
		File first = new File(local, "first.bin");
		File second = new File(local, "second.bin");
		byte[] firstData = TestHost.write(first, 192 * 1024);
		byte[] secondData = TestHost.write(second, 150 * 1024);
		// A fixed time, so the download back below can check that exactly this value is restored.
		first.setLastModified(1700000000000L);
		// Uploads are listened for with a null file name, matching the action they broadcast on.
		List<Integer> firstStates = progress(null, first.getPath());
		List<Integer> secondStates = progress(null, second.getPath());
		service.uploadFile(first.getPath());
		service.uploadFile(second.getPath());
		assertTrue(firstStates.toString(), waitFor(contains(firstStates, 200005), 10000));
		assertTrue(secondStates.toString(), waitFor(contains(secondStates, 200005), 10000));
		assertArrayEquals(firstData, Files.readAllBytes(new File(served, "first.bin").toPath()));
		assertArrayEquals(secondData, Files.readAllBytes(new File(served, "second.bin").toPath()));
		// The .md5 is a 64-byte head plus one 16-byte MD5 digest per 32 KB block: 192 KB gives 6
		// blocks, so 64 + 96 = 160 bytes.
		assertEquals(64 + 6 * 16, new File(first.getPath() + ".md5").length());
		// Downloaded back, the copy takes the time the uploaded .md5 records.
		String back = folder.newFolder("back").getPath() + "/first.bin";
		List<Integer> backStates = progress("first.bin", back);
		service.downloadFile("first.bin", back);
		assertTrue(backStates.toString(), waitFor(contains(backStates, 100003), 10000));
		assertEquals(1700000000000L, new File(back).lastModified());
	}

	@Test
	public void aLimitedDownloadIsListedAndResumesAfterTheConnectionDrops() throws Exception {
		// 6 MB: after the first 4 MB reach the disk, at least one more second's worth is still to
		// come, so the connection drops while the download runs.
		final int length = 6 * 1024 * 1024;
		byte[] data = TestHost.write(new File(served, "movie.bin"), length);
		final String path = new File(local, "movie.bin").getPath();
		List<Integer> states = progress("movie.bin", path);
		// The second argument is in KB per second, so 1024 allows about 1 MB/s; reaching 4 MB then
		// takes at least 3 s, which is checked next.
		service.setNetLimited(true, 1024);
		long start = System.currentTimeMillis();
		service.downloadFile("movie.bin", path);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new File(path).length() >= 4 * 1024 * 1024;
			}
		}, 15000));
		assertTrue(System.currentTimeMillis() - start >= 3000);
		// While data still flows, the one listed transfer is in state 100002.
		assertEquals(100002, service.getTransferManagerList().get(0).getState());
		// Cutting the connection mid-download forces a reconnect; the file must still end whole.
		files.dropConnections();
		assertTrue(states.toString(), waitFor(contains(states, 100003), 30000));
		assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
		boolean resumed = false;
		// Each received entry is one request header; a resumed request has 0x34 first and the 4 MB
		// already on disk as its fourth field.
		for (long[] head : files.received) {
			resumed |= head[0] == 0x34 && head[3] == 4 * 1024 * 1024;
		}
		assertTrue(resumed);
	}

	/**
	 * Counts how many times one state was broadcast, since some states repeat per progress step.
	 */
	private static int count(List<Integer> states, int state) {
		int n = 0;
		for (int s : states) {
			n += s == state ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aFailedDownloadIsRetriedOnceUnlessItIsPaused() throws Exception {
		TestHost.write(new File(served, "a.bin"), 3 * 1024 * 1024);
		TestHost.write(new File(served, "b.bin"), 3 * 1024 * 1024);
		String a = new File(local, "a.bin").getPath(), b = new File(local, "b.bin").getPath();
		final List<Integer> aStates = progress("a.bin", a), bStates = progress("b.bin", b);
		// At 512 KB/s each 3 MB file takes several seconds, so the deletions below land
		// mid-transfer.
		service.setNetLimited(true, 512);
		service.downloadFile("a.bin", a);
		service.downloadFile("b.bin", b);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(aStates, 100002) > 2 && count(bStates, 100002) > 2;
			}
		}, 15000));
		// The server loses both files mid-transfer and reports an error; the app queues a retry.
		new File(served, "a.bin").delete();
		new File(served, "b.bin").delete();
		// After the error the transfer list empties; the retry waits outside it.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return service.getTransferManagerList().isEmpty();
			}
		}, 10000));
		// b is no longer active, so pausing returns 0; the pause still has to cancel b's queued
		// retry.
		assertEquals(0, service.pauseTransferFile("b.bin", b));
		// Waits 26 s and then runs tasks due on the main looper, so any delayed retry has run
		// before states are counted.
		Thread.sleep(26000);
		shadowOf(Looper.getMainLooper()).idle();
		// a: the first request and one retry, which finds the file gone; b: no retry.
		assertEquals(aStates.toString(), 2, count(aStates, 100000));
		assertEquals(aStates.toString(), 1, count(aStates, 100007));
		assertEquals(bStates.toString(), 1, count(bStates, 100000));
	}

	/** Changes one byte in place and sets the file's time back. */
	private static void flip(File file, long offset, long time) throws IOException {
		// XOR 1 flips the lowest bit of the byte read at offset, so the length stays the same and
		// the content differs.
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.seek(offset);
			int b = raf.read();
			raf.seek(offset);
			raf.write(b ^ 1);
		}
		// Resetting the time keeps the modification time from showing the change.
		file.setLastModified(time);
	}

	@Test
	public void aPieceThatFailsItsCheckIsFetchedAgain() throws Exception {
		File file = new File(served, "show.bin");
		byte[] data = TestHost.write(file, 250 * 1024);
		String first = new File(local, "first.bin").getPath();
		List<Integer> firstStates = progress("show.bin", first);
		service.downloadFile("show.bin", first);
		assertTrue(waitFor(contains(firstStates, 100003), 10000));
		// The stand-in has made show.bin.md5; block 5 (32 KB blocks) now changes under it.
		long time = file.lastModified() - 60000;
		// Offset 5 * 32768 + 100 = 163940 lies inside block 5, which spans 163840 to 196607.
		flip(file, 5 * 32 * 1024 + 100, time);
		String path = new File(local, "show.bin").getPath();
		List<Integer> states = progress("show.bin", path);
		service.downloadFile("show.bin", path);
		// The client asks for the bad block again, at its start.
		boolean refetched = waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (long[] head : files.received) {
					// Looks for a 0x35 header whose fourth field is 163840, the first byte of
					// block 5.
					if (head[0] == 0x35 && head[3] == 5 * 32 * 1024) {
						return true;
					}
				}
				return false;
			}
		}, 10000);
		assertTrue(refetched);
		// A second flip restores the original byte, so the refetched block matches and the
		// download completes.
		flip(file, 5 * 32 * 1024 + 100, time);
		assertTrue(states.toString(), waitFor(contains(states, 100003), 10000));
		assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void pausingStopsAnActiveOrAQueuedDownload() throws Exception {
		TestHost.write(new File(served, "long.bin"), 3 * 1024 * 1024);
		TestHost.write(new File(served, "other.bin"), 3 * 1024 * 1024);
		final String active = new File(local, "long.bin").getPath(), other = new File(local, "other.bin").getPath();
		final List<Integer> states = progress("long.bin", active), otherStates = progress("other.bin", other);
		// The server numbers its conversations one below the app's, as after a reconnect.
		files.ids.set(IDUtil.createID() - 1);
		service.setNetLimited(true, 512);
		service.downloadFile("long.bin", active);
		service.downloadFile("other.bin", other);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(states, 100002) > 1;
			}
		}, 10000));
		// Pausing the active download returns 1 and must send a 0x39 header to the server.
		assertEquals(1, service.pauseTransferFile("long.bin", active));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (long[] head : files.received) {
					if (head[0] == 0x39) {
						return true;
					}
				}
				return false;
			}
		}, 5000));
		// The other download goes on to its end.
		service.setNetLimited(false, 0);
		assertTrue(otherStates.toString(), waitFor(contains(otherStates, 100003), 10000));

		// While the file server is down, downloads wait in the queue.
		files.stop();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !service.connectIsSuccess();
			}
		}, 5000));
		TestHost.write(new File(served, "kept.bin"), 1000);
		TestHost.write(new File(served, "dropped.bin"), 1000);
		String kept = new File(local, "kept.bin").getPath(), dropped = new File(local, "dropped.bin").getPath();
		List<Integer> keptStates = progress("kept.bin", kept), droppedStates = progress("dropped.bin", dropped);
		service.downloadFile("kept.bin", kept);
		service.downloadFile("dropped.bin", dropped);
		// dropped.bin is only queued, so pausing returns 0 and it must never broadcast a state.
		assertEquals(0, service.pauseTransferFile("dropped.bin", dropped));
		// A new server on the same settings, so the client reconnects to the same place and the
		// queued kept.bin runs.
		files = new FileServer(files.settings());
		files.start();
		assertTrue(keptStates.toString(), waitFor(contains(keptStates, 100003), 20000));
		assertFalse(DBManeger.getDBManeger().find(kept).isEmpty());
		assertTrue(droppedStates.isEmpty());
	}

	@Test
	public void recordedFilesAreCleanedOldestFirstWhenSpaceRunsOut() throws Exception {
		// Files on the device's own storage, where the downloads go.
		File dir = new File(NiisPlayerFilePath.getResourcePath());
		// Files are made under the resource path so that cleanDisk considers them.
		File old = new File(dir, "old.bin"), older = new File(dir, "older.bin"), fresh = new File(dir, "fresh.bin");
		TestHost.write(fresh, 600);
		// updateFileTime records fresh.bin in the database with the current time.
		service.updateFileTime(fresh.getPath());
		DBManeger db = DBManeger.getDBManeger();
		assertFalse(db.find(fresh.getPath()).isEmpty());
		TestHost.write(old, 600);
		TestHost.write(older, 600);
		// Back-dated records: older.bin must be deleted before old.bin.
		db.insert(old.getPath(), "2020-01-02 08:00:00");
		db.insert(older.getPath(), "2020-01-01 08:00:00");
		// RESERVE_SIZE is static; it is lowered to 1000 here and restored in finally so other
		// tests see the usual value.
		int reserve = DiskManager.RESERVE_SIZE;
		DiskManager.RESERVE_SIZE = 1000;
		try {
			// A folder that is not there has no free space.
			String nowhere = new File(dir, "missing/next.bin").getPath();
			// cleanDisk returns true after removing the back-dated files.
			assertTrue(transfer.get().cleanDisk(nowhere));
			assertFalse(older.exists());
			assertFalse(old.exists());
			assertTrue(fresh.exists());
			// Only today's file is left, and it is not old enough to go.
			assertFalse(transfer.get().cleanDisk(nowhere));
			assertTrue(fresh.exists());
		} finally {
			DiskManager.RESERVE_SIZE = reserve;
		}
	}

	@Test
	public void anUploadTheServerAlreadyHasEndsOnlyItself() throws Exception {
		TestHost.write(new File(served, "long.bin"), 3 * 1024 * 1024);
		File copy = new File(local, "copy.bin");
		TestHost.write(new File(served, "copy.bin"), 1000);
		TestHost.write(copy, 1000);
		// The same file: its .md5 head, which the server compares, holds the modification time too.
		copy.setLastModified(new File(served, "copy.bin").lastModified());
		final String active = new File(local, "long.bin").getPath();
		final List<Integer> states = progress("long.bin", active), copyStates = progress(null, copy.getPath());
		// The server numbers the download as the app will number the upload.
		files.ids.set(IDUtil.createID() + 1);
		service.setNetLimited(true, 512);
		service.downloadFile("long.bin", active);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(states, 100002) > 1;
			}
		}, 10000));
		service.uploadFile(copy.getPath());
		// The upload ends with 200008, while the download must still reach 100003 afterwards.
		assertTrue(copyStates.toString(), waitFor(contains(copyStates, 200008), 10000));
		service.setNetLimited(false, 0);
		assertTrue(states.toString(), waitFor(contains(states, 100003), 10000));
	}
}
