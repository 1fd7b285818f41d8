/*
 * Drives DownloadDialog against a local HTTP server. /app.apk serves a 5000-byte file in full;
 * /half.apk sends 2500 bytes and then waits on a latch before breaking the connection, which lets
 * a test act while the download is mid-way. The tests check the finished download (file contents,
 * 100% progress, toast, installer intent, no second fetch), cancelling with back (partial file
 * deleted), and failures before or during the body (error toast, no file left).
 */
package com.velrovio.seller.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velrovio.seller.R;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The update download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
	/**
	 * Filled with i cast to byte, so the bytes run 0..127, -128..-1 and repeat, and a chunk
	 * written at the wrong offset shows in the array comparison.
	 */
	private final byte[] apk = new byte[5000];
	/**
	 * Counts hits on /app.apk so the second open can be shown to fetch nothing.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	/**
	 * Holds the /half.apk handler after its first half; tearDown also counts it down so no handler
	 * thread stays blocked after a test.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
		// Port 0 lets the system pick a free port, which open() reads back; backlog 0 means the
		// system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.apk", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		// Sends half the file, then waits for the test before it fails.
		server.createContext("/half.apk", exchange -> {
			// A length of 0 makes the server send the body chunked with no total size, so it can
			// stop part-way.
			exchange.sendResponseHeaders(200, 0);
			OutputStream body = exchange.getResponseBody();
			body.write(apk, 0, 2500);
			body.flush();
			try {
				release.await();
			} catch (InterruptedException e) {
			}
			// Throwing ends the exchange before the chunked body is complete, so the client's read
			// fails mid-stream.
			throw new IllegalStateException("connection lost");
		});
		server.start();
	}

	@After
	public void tearDown() {
		release.countDown();
		server.stop(0);
	}

	private DownloadDialog open(String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadDialog.class)
				.putExtra(DownloadDialog.DOWNLO_ADDIALOG, "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name);
		// setup() runs the dialog through resume, as on a real launch.
		return Robolectric.buildActivity(DownloadDialog.class, intent).setup().get();
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 s, running the main looper each round so progress
	 * text, toasts and finish() posted from the download thread take effect; the final assert
	 * fails the test on timeout.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static File saved(String name) {
		// The location DownloadDialog is expected to save under: /DownFile/ in external storage,
		// keeping the URL's file name.
		return new File(Environment.getExternalStorageDirectory() + "/DownFile/" + name);
	}

	private static void assertInstallerOpened(DownloadDialog dialog, File file) {
		Intent view = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		// The APK MIME type on a file URI is what sends the view intent to the package installer.
		assertEquals("application/vnd.android.package-archive", view.getType());
	}

	@Test
	public void downloadsShowsProgressAndOpensInstaller() throws Exception {
		DownloadDialog dialog = open("app.apk");
		await(dialog::isFinishing);
		assertArrayEquals(apk, Files.readAllBytes(saved("app.apk").toPath()));
		// All 5000 of 5000 bytes gives 100%.
		assertEquals("下载进度：100%", ((TextView) dialog.findViewById(R.id.progressText)).getText().toString());
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		assertInstallerOpened(dialog, saved("app.apk"));

		// A file already there opens at once, with no second download.
		DownloadDialog again = open("app.apk");
		// Checked without waiting: an existing file finishes the dialog during setup.
		assertTrue(again.isFinishing());
		assertInstallerOpened(again, saved("app.apk"));
		// Still 1, so the second open made no request.
		assertEquals(1, requests.get());
	}

	@Test
	public void backCancelsAndDeletesThePartialFile() throws Exception {
		DownloadDialog dialog = open("half.apk");
		TextView progress = dialog.findViewById(R.id.progressText);
		// Waiting for the first progress text means some of the 2500 bytes have arrived and the
		// file has been created.
		await(() -> progress.getText().toString().startsWith("下载进度："));
		assertTrue(saved("half.apk").exists());

		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isFinishing());
		// The partial file is gone as soon as back has been handled.
		assertFalse(saved("half.apk").exists());
	}

	@Test
	public void networkErrorToastsAndCloses() throws Exception {
		// Before any byte: the server answers 404, so the connection gives no stream at all.
		DownloadDialog failed = open("missing.apk");
		// The latch is untouched here, since /missing.apk never reaches the /half.apk handler.
		await(failed::isFinishing);
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		assertFalse(saved("missing.apk").exists());

		DownloadDialog dialog = open("half.apk");
		File file = saved("half.apk");
		// The file exists once the download has begun writing; only then is the handler released
		// to break the connection.
		await(file::exists);
		release.countDown();
		await(dialog::isFinishing);
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		assertFalse(file.exists());
	}
}
