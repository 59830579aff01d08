package com.evvato.filetransfer.mutil;

import static com.evvato.TestHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evvato.TestHost;
import com.evvato.filetransfer.consts.IDownloadProgress;
import com.evvato.filetransferservice.MutilFileTransferService;
import com.evvato.netlogic.mutil.INetState;

import org.junit.After;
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

/** Another app opens its own transfer connections through FileServiceFactroy. */
@RunWith(RobolectricTestRunner.class)
public class FileServiceFactroyTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private FileServer files;
	private ServiceController<MutilFileTransferService> service;

	@After
	public void tearDown() throws Exception {
		FileServiceFactroy.getInstance().unBindService();
		service.destroy();
		files.stop();
	}

	@Test
	public void connectionsAreSharedPerAddressDownloadAndAreReleased() throws Exception {
		File served = folder.newFolder("served");
		files = TestHost.fileServer("", served);
		service = Robolectric.buildService(MutilFileTransferService.class).create();
		TestHost.serveBinds(service.get(),
				new Intent("com.evvato.MutilFileTransferService").setPackage("com.evvato.netservice"));
		FileServiceFactroy factory = FileServiceFactroy.getInstance();
		assertTrue(factory.bindService(app));
		shadowOf(Looper.getMainLooper()).idle();

		FileService first = factory.newInstance(app, "127.0.0.1", files.port(), false);
		final List<Integer> states = new CopyOnWriteArrayList<Integer>();
		first.registFileState(new INetState() {
			public void netStateChange(int state, int reCount, int waitTime) {
				states.add(state);
			}
		});
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return states.contains(10);
			}
		}, 5000));
		assertTrue(first.connectIsSuccess());

		byte[] data = TestHost.write(new File(served, "logo.png"), 70 * 1024);
		String path = folder.newFolder("local").getPath() + "/logo.png";
		final List<Integer> progress = new CopyOnWriteArrayList<Integer>();
		first.downloadFile("logo.png", path, new IDownloadProgress() {
			public void fileProgress(int state, String fileName, String localFilePath, long completeLength,
					long fileSize, boolean isMD5, boolean isDownload) {
				progress.add(state);
			}

			public void connStateChange(int state, int reCount, int waitTime) {
			}
		});
		assertTrue(progress.toString(), waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return progress.contains(100003);
			}
		}, 10000));
		assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));

		// A second caller of the same address shares the connection; the last close releases it.
		FileService second = factory.newInstance(app, "127.0.0.1", files.port(), false);
		assertTrue(second.connectIsSuccess());
		assertEquals(1, files.connections());
		first.close();
		assertTrue(second.connectIsSuccess());
		second.close();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return files.connections() == 0;
			}
		}, 5000));
	}
}
