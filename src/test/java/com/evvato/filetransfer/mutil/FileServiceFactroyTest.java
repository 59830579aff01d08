/*
 * Tests FileServiceFactroy and FileService, which let an app open its own transfer connections
 * through MutilFileTransferService's ITransferServiceAidl binder, each connection being an
 * ITransferObjAidl. setUp starts a local FileServer on a temporary folder, creates the service and
 * routes binds for its action to it. tearDown unbinds the factory singleton, destroys the service
 * and stops the server. The tests cover one shared server connection per address, a retry after
 * DeadObjectException, and closing one connection while another keeps transferring. States are
 * heard either through listeners or through broadcasts whose action names the connection, the file
 * and the path.
 */
package com.evvato.filetransfer.mutil;

import static com.evvato.TestHost.contains;
import static com.evvato.TestHost.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Looper;

import com.evvato.TestHost;
import com.evvato.filetransfer.aidl.ITransferObjAidl;
import com.evvato.filetransfer.aidl.ITransferServiceAidl;
import com.evvato.filetransfer.consts.IDownloadProgress;
import com.evvato.filetransfer.transfer.DownloadProcess;
import com.evvato.filetransferservice.FileTransferIntent;
import com.evvato.filetransferservice.MutilFileTransferService;
import com.evvato.netlogic.mutil.INetState;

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
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.FileServer;

/** Another app opens its own transfer connections through FileServiceFactroy. */
@RunWith(RobolectricTestRunner.class)
public class FileServiceFactroyTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private FileServer files;
	private ServiceController<MutilFileTransferService> service;
	/**
	 * Setting the package makes the intent target this app; serveBinds maps both this intent and
	 * its resolved component to the service.
	 */
	private Intent bind = new Intent("com.evvato.MutilFileTransferService").setPackage("com.evvato.netservice");
	private File served, local;

	@Before
	public void setUp() throws Exception {
		served = folder.newFolder("served");
		local = folder.newFolder("local");
		files = TestHost.fileServer("", served);
		service = Robolectric.buildService(MutilFileTransferService.class).create();
		TestHost.serveBinds(service.get(), bind);
	}

	@After
	public void tearDown() throws Exception {
		FileServiceFactroy.getInstance().unBindService();
		service.destroy();
		files.stop();
	}

	@Test
	public void connectionsAreSharedPerAddressDownloadAndAreReleased() throws Exception {
		FileServiceFactroy factory = FileServiceFactroy.getInstance();
		assertTrue(factory.bindService(app));
		// Runs the posted onServiceConnected, so newInstance below has the binder.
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
				// connectIsSuccess is asserted only after the registered listener has heard state
				// 10.
				return states.contains(10);
			}
		}, 5000));
		assertTrue(first.connectIsSuccess());

		byte[] data = TestHost.write(new File(served, "logo.png"), 70 * 1024);
		String path = local.getPath() + "/logo.png";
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
		// After first closes, second is still connected, so the connection is released only when
		// its last holder closes.
		assertTrue(second.connectIsSuccess());
		second.close();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return files.connections() == 0;
			}
		}, 5000));
	}

	@Test
	public void aDownloadTheServiceDidNotStartIsRefusedAndCanBeAskedAgain() throws Exception {
		// Goes to the binder directly rather than through the factory, so the real connection can
		// be wrapped below.
		ITransferServiceAidl transfers = ITransferServiceAidl.Stub.asInterface(service.get().onBind(bind));
		final ITransferObjAidl connection = transfers.newInstance("127.0.0.1", files.port(), false);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return connection.connectIsSuccess();
			}
		}, 5000));
		// The service's process dies during the first request only.
		final AtomicBoolean dies = new AtomicBoolean(true);
		// The proxy forwards every call to the real connection except the first downloadFile,
		// which throws DeadObjectException. getAndSet turns dies false on that call, so later
		// calls pass through.
		FileService fileService = new FileService(app, (ITransferObjAidl) Proxy.newProxyInstance(
				ITransferObjAidl.class.getClassLoader(), new Class<?>[] {ITransferObjAidl.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("downloadFile") && dies.getAndSet(false)) {
							throw new DeadObjectException();
						}
						return method.invoke(connection, args);
					}
				}));
		TestHost.write(new File(served, "logo.png"), 1000);
		String path = local.getPath() + "/logo.png";
		final List<Integer> progress = new CopyOnWriteArrayList<Integer>();
		IDownloadProgress listener = new IDownloadProgress() {
			public void fileProgress(int state, String fileName, String localFilePath, long completeLength,
					long fileSize, boolean isMD5, boolean isDownload) {
				progress.add(state);
			}

			public void connStateChange(int state, int reCount, int waitTime) {
			}
		};
		// The failed request returns false rather than throwing; the second request, with the same
		// listener, goes through and completes.
		assertFalse(fileService.downloadFile("logo.png", path, listener));
		assertTrue(fileService.downloadFile("logo.png", path, listener));
		assertTrue(progress.toString(), waitFor(contains(progress, 100003), 10000));
		fileService.close();
	}

	/** The states broadcast for one transfer of connection. */
	private static List<Integer> states(ITransferObjAidl connection, String fileName, String path) throws Exception {
		// The action is FILEACTION followed by the connection id, the file name and the path,
		// joined with dots. For an upload the name is null, and string concatenation writes it as
		// "null".
		return TestHost.states(FileTransferIntent.FILEACTION + connection.getId() + "." + fileName + "." + path);
	}

	/** Download workers of all connections that are still running. */
	private static int downloadWorkers() {
		int workers = 0;
		// Counts every live thread in the JVM that is a DownloadProcess, whichever connection or
		// test created it.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			workers += thread instanceof DownloadProcess ? 1 : 0;
		}
		return workers;
	}

	@Test
	public void closingOneConnectionLeavesAnotherTransferring() throws Exception {
		// The starting count lets the final check tolerate workers left behind by earlier tests.
		final int workers = downloadWorkers();
		ITransferServiceAidl transfers = ITransferServiceAidl.Stub.asInterface(service.get().onBind(bind));
		// Two connections to the same address, both with flag true; closing b must not stop a.
		final ITransferObjAidl a = transfers.newInstance("127.0.0.1", files.port(), true);
		final ITransferObjAidl b = transfers.newInstance("127.0.0.1", files.port(), true);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return a.connectIsSuccess() && b.connectIsSuccess();
			}
		}, 5000));
		byte[] data = TestHost.write(new File(served, "a.bin"), 3300000);
		TestHost.write(new File(served, "b.bin"), 3300000);
		String aPath = local.getPath() + "/a.bin", bPath = local.getPath() + "/b.bin";
		final List<Integer> aStates = states(a, "a.bin", aPath), bStates = states(b, "b.bin", bPath);
		// Both 3,300,000-byte downloads are limited with 512, so they are still running when b is
		// closed. Lifting a's limit afterwards lets it finish within the 10 s wait.
		a.setNetLimited(true, 512);
		b.setNetLimited(true, 512);
		a.downloadFile("a.bin", aPath);
		b.downloadFile("b.bin", bPath);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return aStates.contains(100002) && bStates.contains(100002);
			}
		}, 10000));
		// closed ends b only; a must still reach 100003 and hold the whole file.
		b.closed();
		a.setNetLimited(false, 0);
		assertTrue(aStates.toString(), waitFor(contains(aStates, 100003), 10000));
		assertArrayEquals(data, Files.readAllBytes(new File(aPath).toPath()));

		File upload = new File(local, "up.bin");
		byte[] uploaded = TestHost.write(upload, 150 * 1024);
		List<Integer> uploadStates = states(a, null, upload.getPath());
		a.uploadFile(upload.getPath());
		assertTrue(uploadStates.toString(), waitFor(contains(uploadStates, 200005), 10000));
		assertArrayEquals(uploaded, Files.readAllBytes(new File(served, "up.bin").toPath()));
		// After a is closed too, the worker count must fall back to at most the starting count
		// within 5 s.
		a.closed();
		// Each closed connection's download worker ends, though it was waiting for a task.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return downloadWorkers() <= workers;
			}
		}, 5000));
	}
}
