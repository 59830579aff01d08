/*
 * Exercises the NiisFileTransferAidlImp client library against a real FileTransferService built by
 * Robolectric and a local FileServer serving a temporary folder. setUp points the ftp_ip and
 * ftp_port preferences at that server and starts the service. It then waits until the service's
 * binder reports a connection, routes binds for the service's action to it, and binds the
 * singleton client. tearDown unbinds, destroys and stops, in that order. Progress listeners record
 * the states they hear; the tests wait for particular state codes, compare file bytes, and count
 * the command heads the server received.
 */
package com.evvato.filetransfer.consts;

import static com.evvato.TestHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evvato.TestHost;
import com.evvato.filetransferservice.FileTransferService;
import com.meltevan.preference.MeltevanProviderPreference;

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
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.FileServer;

/** Another app transfers files through FileTransferService with the NiisFileTransferAidlImp library. */
@RunWith(RobolectricTestRunner.class)
public class NiisFileTransferAidlImpTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private File served, local;
	private FileServer files;
	private ServiceController<FileTransferService> service;
	private NiisFileTransferAidlImp client;

	/** Records the states an IDownloadProgress listener hears. */
	static class Progress implements IDownloadProgress {
		/**
		 * Copy-on-write, so waitFor can read the list while callbacks add states.
		 */
		final List<Integer> states = new CopyOnWriteArrayList<Integer>();

		public void fileProgress(int state, String fileName, String localFilePath, long completeLength,
				long fileSize, boolean isMD5, boolean isDownload) {
			states.add(state);
		}

		public void connStateChange(int state, int reCount, int waitTime) {
		}

		Callable<Boolean> reached(final int state) {
			return new Callable<Boolean>() {
				public Boolean call() {
					return states.contains(state);
				}
			};
		}
	}

	/** FileTransferService as GetServerConfigReceive starts it, after the server config named the stand-in. */
	private ServiceController<FileTransferService> startService() throws Exception {
		// Setting the package makes the intent name this app's service; the same intent is used to
		// start the service and to route binds.
		final Intent bind = new Intent(NiisFileTransferAidlImp.ACTION_NIISFILETRANSFER).setPackage("com.evvato.netservice");
		final ServiceController<FileTransferService> started = Robolectric.buildService(FileTransferService.class,
				new Intent(bind)).create().startCommand(0, 1);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// onBind is asked again in every round and checked for null; the condition holds
				// only once the binder's connectIsSuccess returns true.
				return started.get().onBind(bind) != null
						&& com.evvato.filetransfer.aidl.IService.Stub.asInterface(started.get().onBind(bind)).connectIsSuccess();
			}
		}, 5000));
		// Binds are routed only after the connection is up, so the client's bindService in setUp
		// finds a ready service.
		TestHost.serveBinds(started.get(), bind);
		return started;
	}

	@Before
	public void setUp() throws Exception {
		served = folder.newFolder("served");
		local = folder.newFolder("local");
		files = TestHost.fileServer("", served);
		// These are written before startService, whose wait for connectIsSuccess expects the
		// service to reach this server.
		MeltevanProviderPreference.setMeltevanPreference(app, "ftp_ip", "127.0.0.1");
		MeltevanProviderPreference.setMeltevanPreference(app, "ftp_port", "" + files.port());
		service = startService();
		client = NiisFileTransferAidlImp.getInstance();
		assertTrue(client.bindService(app));
		// Runs the posted onServiceConnected, so the client holds the binder before any test calls
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() throws Exception {
		client.unBindService();
		service.destroy();
		files.stop();
	}

	@Test
	public void downloadsAndUploadsReportToTheirListeners() throws Exception {
		byte[] data = TestHost.write(new File(served, "clip.bin"), 90 * 1024);
		String path = new File(local, "clip.bin").getPath();
		Progress one = new Progress(), two = new Progress();
		assertTrue(client.downloadFile("clip.bin", path, one));
		// A second request for the same file and path adds another listener. Both listeners must
		// hear 100003, the second within 1 s of the first.
		assertTrue(client.downloadFile("clip.bin", path, two));
		// The message carries the states heard so far, so a timeout shows how far the download
		// got.
		assertTrue(one.states.toString(), waitFor(one.reached(100003), 10000));
		assertTrue(waitFor(two.reached(100003), 1000));
		assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));

		File upload = new File(local, "report.txt");
		byte[] text = TestHost.write(upload, 5000);
		Progress up = new Progress();
		assertTrue(client.uploadFile(upload.getPath(), up));
		// The upload must reach state 200005, and the same bytes must then be in the served folder
		// under the same name.
		assertTrue(up.states.toString(), waitFor(up.reached(200005), 10000));
		assertArrayEquals(text, Files.readAllBytes(new File(served, "report.txt").toPath()));
	}

	@Test
	public void downloadsStopOneOrAll() throws Exception {
		TestHost.write(new File(served, "a.bin"), 3 * 1024 * 1024);
		TestHost.write(new File(served, "b.bin"), 3 * 1024 * 1024);
		// setNetLimited(true, 256) is applied before both 3 MiB downloads, which must still be in
		// progress when they are stopped below.
		client.setNetLimited(true, 256);
		String a = new File(local, "a.bin").getPath(), b = new File(local, "b.bin").getPath();
		Progress aProgress = new Progress(), bProgress = new Progress();
		client.downloadFile("a.bin", a, aProgress);
		client.downloadFile("b.bin", b, bProgress);
		assertTrue(waitFor(aProgress.reached(100002), 10000));
		assertEquals(2, client.getFileTransferMessages().size());
		client.stopDownload("a.bin", a);
		// Each stop is checked by counting 0x39 heads at the server: one after stopping a.bin,
		// then two after stopAllDownload. The total of two shows that the already stopped a.bin
		// was not sent again.
		assertTrue(waitFor(pauses(1), 5000));
		client.stopAllDownload();
		assertTrue(waitFor(pauses(2), 5000));
		// Stopped downloads are not asked for again when the connection is suspended.
		client.suspendDownload();
		Thread.sleep(1000);
		// The 0x37 count must stay at the two seen when the downloads were requested, so
		// suspendDownload adds none for stopped downloads.
		assertEquals(2, count(0x37));
	}

	/**
	 * files.received holds one long[] head per command the server got; element 0 is compared with
	 * command.
	 */
	private int count(int command) {
		int count = 0;
		for (long[] head : files.received) {
			count += head[0] == command ? 1 : 0;
		}
		return count;
	}

	private Callable<Boolean> pauses(final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return count(0x39) == count;
			}
		};
	}

	@Test
	public void theDownloadListIsRequestedAgainWhenTheServiceComesBack() throws Exception {
		byte[] data = TestHost.write(new File(served, "a.bin"), 3 * 1024 * 1024);
		client.setNetLimited(true, 256);
		String a = new File(local, "a.bin").getPath();
		Progress progress = new Progress();
		client.downloadFile("a.bin", a, progress);
		assertTrue(waitFor(progress.reached(100002), 10000));
		// The service goes away with its transfers; Android creates it again for its bound client,
		// which connects before the new service is started.
		service.destroy();
		Intent bind = new Intent(NiisFileTransferAidlImp.ACTION_NIISFILETRANSFER).setPackage("com.evvato.netservice");
		service = Robolectric.buildService(FileTransferService.class, bind).create();
		TestHost.serveBinds(service.get(), bind);
		// Index 0 is the client's connection, the only bind in this test; calling
		// onServiceDisconnected by hand plays the system's part.
		shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
		client.suspendDownload();
		shadowOf(Looper.getMainLooper()).idle();
		// The new service is started only after the client has reconnected and suspended, so the
		// re-request first reaches a service that is not yet started.
		service.startCommand(0, 1);
		// The client asks for its downloads again, and the same listener hears them end.
		assertTrue(progress.states.toString(), waitFor(progress.reached(100003), 30000));
		assertArrayEquals(data, Files.readAllBytes(new File(a).toPath()));
	}
}
