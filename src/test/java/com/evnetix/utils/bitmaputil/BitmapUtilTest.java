/*
 * Runs BitmapUtil and its helpers under Robolectric against real PNGs, files in a temporary folder
 * and a local HTTP server. The tests cover rotation, scaling, size estimates and the 10 MB decode
 * limit, then the caches that hand back the same Bitmap object on repeat requests. They also cover
 * the URL fetch that retries after a failure, the row-by-row splitter and the asynchronous loader
 * callback. The PNG and file helpers supply the inputs for every test.
 */
package com.evnetix.utils.bitmaputil;

import static com.evvato.TestHost.waitFor;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Encodes a blank bitmap of exactly this size as PNG, so decoding tests know the expected
	 * dimensions.
	 */
	private static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Each call creates a new file in the rule's folder, which is deleted after the test.
	 */
	private File file(byte[] data) throws IOException {
		File file = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	@Test
	public void conversionsAndScaling() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		// A 90 degree turn swaps the sides, so 400x200 becomes 200x400.
		assertEquals(200, BitmapUtil.rotate(bitmap, 90).getWidth());
		assertEquals(400, BitmapUtil.rotate(bitmap, 90).getHeight());
		// With the filter both sides shrink by the smaller factor; without, each by its own.
		Bitmap kept = BitmapUtil.scaleImage(bitmap, 100, 100, true);
		// The smaller factor is min(100/400, 100/200) = 0.25, giving 100x50.
		assertEquals(100, kept.getWidth());
		assertEquals(50, kept.getHeight());
		// Without the filter each side goes to its own target, so the height 200 becomes 100.
		assertEquals(100, BitmapUtil.scaleImage(bitmap, 100, 100, false).getHeight());

		byte[] png = png(400, 200);
		// With sample size 1 the expected size is width*height*4 plus 16, which is 320016 for
		// 400x200.
		assertEquals(400 * 200 * 4 + 16, BitmapUtil.getBitmapSize(png, 1));
		File file = file(png);
		// The path overload must agree with the byte-array overload for the same PNG.
		assertEquals(400 * 200 * 4 + 16, BitmapUtil.getBitmapSize(file.getPath(), 1));
		assertEquals(400, BitmapUtil.getFileBitmap(file.getPath()).getWidth());
		// A missing file gives null rather than an exception.
		assertNull(BitmapUtil.getFileBitmap(new File(folder.getRoot(), "missing.png").getPath()));
		// Over the 10 MB limit, the decode shrinks to about the limit.
		int bytes = BitmapUtil.getFileBitmap(file(png(3000, 2000)).getPath()).getByteCount();
		// 3000x2000 ARGB is 24,000,000 bytes, above 10,485,760, so the decode shrinks; the bounds
		// allow 5% under and 1% over the limit.
		assertTrue(bytes + " bytes", bytes > 0.95 * 10 * 1024 * 1024 && bytes < 1.01 * 10 * 1024 * 1024);

		// A picture still over 100 KB at quality 0 comes back at that quality.
		Bitmap noise = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888);
		int[] pixels = new int[2000 * 2000];
		// The fixed seed makes the noise, and so its compressed size, the same on every run.
		Random random = new Random(1);
		for (int i = 0; i < pixels.length; i++) {
			// Setting the top byte makes every pixel fully opaque.
			pixels[i] = random.nextInt() | 0xFF000000;
		}
		noise.setPixels(pixels, 0, 2000, 0, 0, 2000, 2000);
		// The width check shows that compression lowers quality without resizing the picture.
		assertEquals(2000, new BitmapUtil().compressImage(noise).getWidth());
		// getByteBitmap decodes the 400x200 PNG at full size.
		assertEquals(200, BitmapUtil.getByteBitmap(png).getHeight());
	}

	@Test
	public void cachesKeepTheFirstDecode() throws Exception {
		byte[] png = png(40, 20);
		Bitmap first = BitmapUtil.getBmp(png);
		// The same bytes give the same object, keyed by their MD5 in BitmapCache.
		assertSame(first, BitmapUtil.getBmp(png));
		assertTrue(BitmapCache.getInstance().contain(BitmapUtil.md5(png)));
		BitmapUtil.clearCache();
		// After clearCache the MD5 key is gone from BitmapCache.
		assertFalse(BitmapCache.getInstance().contain(BitmapUtil.md5(png)));

		String path = file(png).getPath();
		// Path lookups use BitmapLruCache instead, keyed by the path itself.
		Bitmap fromFile = BitmapUtil.getBmp(path);
		assertSame(fromFile, BitmapUtil.getBmp(path));
		assertSame(fromFile, BitmapLruCache.getInstance().getBitmap(path));

		// BitmapManager caches what it fetched from a URL, so the next fetch needs no server; a
		// failed fetch is tried again.
		final byte[] served = png(30, 10);
		final AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the OS pick a free port, read back later through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Only the first request fails with 500 and no body (length -1); every later
				// request gets the PNG.
				boolean fail = requests.incrementAndGet() == 1;
				exchange.sendResponseHeaders(fail ? 500 : 200, fail ? -1 : served.length);
				exchange.getResponseBody().write(fail ? new byte[0] : served);
				exchange.close();
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png";
		// The failed fetch gives null and must not be cached, otherwise the second call would
		// never reach the server.
		assertNull(BitmapManager.getInstance().getPicture(url, true));
		Bitmap fetched = BitmapManager.getInstance().getPicture(url, true);
		server.stop(0);
		assertEquals(30, fetched.getWidth());
		// The server is already stopped, so the same object can only come from the cache.
		assertSame(fetched, BitmapManager.getInstance().getPicture(url, true));
		// A name with no scheme or host gives null.
		assertNull(BitmapManager.getInstance().getPicture("logo.png", true));
	}

	@Test
	public void splitterCutsRowByRow() {
		// 3 columns by 2 rows over 100x60 gives pieces 100/3 = 33 wide (integer division) and 60/2
		// = 30 high; counting row by row, index 4 is row 1, column 1.
		List<ImagePiece> pieces = ImageSplitter.split(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888), 3, 2);
		assertEquals(6, pieces.size());
		assertEquals(4, pieces.get(4).index);
		assertEquals(33, pieces.get(4).bitmap.getWidth());
		assertEquals(30, pieces.get(4).bitmap.getHeight());
	}

	@Test
	public void loadCompletePictureCallsBackWithTheFile() throws Exception {
		String path = file(png(40, 20)).getPath();
		// The one-element array lets the anonymous callback, which may run on another thread, hand
		// back its result.
		final Bitmap[] loaded = new Bitmap[1];
		new BitmapLoad().loadCompletePicture(path, new BitmapLoad.ImageCallback() {
			public void imageLoaded(Bitmap bitmap) {
				loaded[0] = bitmap;
			}
		});
		// Polls for up to 5 s because the load finishes asynchronously.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loaded[0] != null;
			}
		}, 5000));
		assertEquals(40, loaded[0].getWidth());
	}
}
