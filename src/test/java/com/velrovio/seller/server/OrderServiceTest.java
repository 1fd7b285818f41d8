/*
 * Tests OrderService's polling, its repeating new-order alert and ConfirmActivity. A local server
 * records each request URI and answers with the current reply. A ShadowMediaPlayer info provider
 * records each data source and releases one permit per alert tick, so tests can wait for ticks.
 * The service's timer, alert timer and player, and Constants.activityStart, are static and outlive
 * a test, so tearDown closes polling, stops the alert with a no-order reply and clears the screen
 * reference before the next test.
 */
package com.velrovio.seller.server;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;
import com.velrovio.seller.MainActivity;
import com.velrovio.seller.R;
import com.velrovio.seller.asy.AsyRequests;
import com.velrovio.seller.asy.Refresh;
import com.velrovio.seller.custom.ConfirmActivity;
import com.velrovio.seller.utiles.Constants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Order polling, the new-order alert and the confirm screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderServiceTest {
	/**
	 * The reply body is a JSON array inside quotes. retmsg true starts the alert, and false stops
	 * it, as the tests below show.
	 */
	private static final String NEW_ORDER = "\"[{\"retmsg\":true}]\"";
	private static final String NO_ORDER = "\"[{\"retmsg\":false}]\"";

	private final Application app = RuntimeEnvironment.getApplication();
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
	/**
	 * One permit per media-info lookup, so each tick that plays the sound can be awaited with
	 * tryAcquire.
	 */
	private final Semaphore alertTicks = new Semaphore(0);
	private final BlockingQueue<DataSource> sources = new LinkedBlockingQueue<>();
	/**
	 * Volatile because the server's handler thread reads it while the test thread sets it.
	 */
	private volatile String reply = NEW_ORDER;
	private HttpServer server;
	private OrderService service;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			byte[] body = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The host's part: each alert tick hands music/1.mp3 to the media player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sources.add(source);
			alertTicks.release();
			// Duration 600 ms with no preparation delay, so the player becomes ready at once.
			return new ShadowMediaPlayer.MediaInfo(600, 0);
		});
		service = Robolectric.setupService(OrderService.class);
	}

	@After
	public void tearDown() {
		// Stops polling and the alert and clears the screen reference, since this state is static
		// and would carry into the next test.
		service.getPinkuanClose();
		service.onRefresh(1, NO_ORDER);
		Constants.activityStart = null;
		server.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/**
	 * Up to 100 rounds of idle, check and 50 ms sleep, about 5 s; getNextStartedActivity consumes
	 * what it returns, so each call sees the next start, and null means none came.
	 */
	private Intent awaitStartedActivity() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) return started;
			Thread.sleep(50);
		}
		return null;
	}

	/** Launches MainActivity without a shop id, so getPinkuan only remembers it. */
	private void alertWithActivity() throws InterruptedException {
		// Preferences start empty in each test, so there is no id and no poll; the reply is fed in
		// directly below with task id 1.
		service.getPinkuan(Robolectric.setupActivity(MainActivity.class));
		service.onRefresh(1, NEW_ORDER);
		assertTrue(alertTicks.tryAcquire(5, SECONDS));
		assertEquals(ConfirmActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pollSendsSignedRequestAndReplyReachesService() throws Exception {
		// commit writes synchronously, so MainActivity finds id and url when it is created.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("id", "shop7").putString("url", url()).commit();
		Robolectric.setupActivity(MainActivity.class);

		String request = requests.poll(10, SECONDS);
		// \w{32} accepts the 32 hex digits of an MD5 sign; the time is 14 digits in
		// yyyyMMddHHmmss.
		Matcher m = Pattern.compile("/GetIsOrder\\?ShopGUID=shop7&time=(\\d{14})&sign=(\\w{32})").matcher(request);
		assertTrue(request, m.matches());
		// Parsed in local time, the stamp must fall within 10 s of now.
		long sent = new SimpleDateFormat("yyyyMMddHHmmss").parse(m.group(1)).getTime();
		assertTrue(Math.abs(System.currentTimeMillis() - sent) < 10000);
		// The sign must be the MD5 of "ShopGUID=shop7&time=<time>&key=YOUR_SIGN_KEY" as 32
		// lowercase hex digits; %032x restores leading zeros that BigInteger drops, so a digest
		// starting 0x0a gives "0a…".
		byte[] md5 = MessageDigest.getInstance("MD5")
				.digest(("ShopGUID=shop7&time=" + m.group(1) + "&key=YOUR_SIGN_KEY").getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), m.group(2));
		// The server's default NEW_ORDER reply is what leads to ConfirmActivity.
		Intent confirm = awaitStartedActivity();
		assertEquals(ConfirmActivity.class.getName(), confirm.getComponent().getClassName());

		Timer timer = ReflectionHelpers.getStaticField(OrderService.class, "timer");
		service.getPinkuanClose();
		// java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, which
		// proves getPinkuanClose cancelled the static timer.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void noShopIdPollsNothing() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url", url()).commit();
		Robolectric.setupActivity(MainActivity.class);
		// No request within 1 s counts as no polling.
		assertNull(requests.poll(1, SECONDS));
	}

	@Test
	public void blankReplyReachesRefreshAsEmpty() throws Exception {
		reply = " ";
		BlockingQueue<Object> results = new LinkedBlockingQueue<>();
		Refresh refresh = new Refresh() {
			public void onRefresh(int taskId, Object... objects) {
				results.add(taskId + ":" + objects[0]);
			}

			public void onDoing(int taskId, Object... objects) {
			}
		};
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// Task id 4 and the path /x are checked below; a one-space body arrives at onRefresh as
		// the empty string, giving "4:".
		new AsyRequests(app, false, false, true, false, refresh, url() + "x", 4).perform();
		for (int i = 0; i < 100 && results.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("4:", results.poll());
		assertEquals("/x", requests.poll());

		// The request's own pool thread ends once it has been idle for 10 s.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only threads new since the snapshot and named like default executor threads are
			// checked, each allowed 15 s to end.
			if (before.contains(thread) || !thread.getName().startsWith("pool-")) continue;
			thread.join(15000);
			assertFalse(thread.getName(), thread.isAlive());
		}
	}

	@Test
	public void newOrderPlaysAlertAndOpensOneConfirmScreen() throws Exception {
		// The player is handed the bytes of music/1.mp3, not of the package around it. The stream
		// stays open, as closing it would close the descriptor under the player.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			byte[] head = new byte[16];
			try {
				new FileInputStream(fd).getChannel().read(ByteBuffer.wrap(head), offset);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return Arrays.toString(head);
		});
		byte[] sound = new byte[16];
		// The expected key comes from the first 16 bytes of the asset itself.
		app.getAssets().open("music/1.mp3").read(sound);

		alertWithActivity();
		// Equal keys show the player read from the asset's own start within the package.
		assertEquals(DataSource.toDataSource(Arrays.toString(sound)), sources.poll());
		MediaPlayer player = ReflectionHelpers.getStaticField(OrderService.class, "player");
		assertTrue(player.isPlaying());

		// The host opens the screen; the next tick, 5 s on, plays again but opens no second one,
		// and releases the previous player.
		Robolectric.setupActivity(ConfirmActivity.class);
		assertTrue(alertTicks.tryAcquire(7, SECONDS));
		// Gives anything the tick posts time to reach the main looper before asserting that no
		// activity started.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		// END means the previous player was released when the next tick began.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void emptyReplyKeepsAlertAndNoOrderStopsIt() throws Exception {
		alertWithActivity();
		Object alert = ReflectionHelpers.getStaticField(OrderService.class, "timerPlay");
		service.onRefresh(1, "");
		// The same timerPlay object shows an empty reply neither restarts nor stops the alert.
		assertSame(alert, ReflectionHelpers.getStaticField(OrderService.class, "timerPlay"));

		service.onRefresh(1, NO_ORDER);
		assertNull(ReflectionHelpers.getStaticField(OrderService.class, "timerPlay"));
		// A new order after the stop starts a fresh alert at once.
		service.onRefresh(1, NEW_ORDER);
		// 3 s is less than the 5 s between ticks, so this tick comes from the fresh start.
		assertTrue(alertTicks.tryAcquire(3, SECONDS));
	}

	private void pressOnConfirmScreen(int button) throws InterruptedException {
		alertWithActivity();
		ConfirmActivity confirm = Robolectric.setupActivity(ConfirmActivity.class);
		assertSame(confirm, Constants.activityStart);
		while (shadowOf(app).getNextStartedService() != null) ;
		confirm.findViewById(button).performClick();
		Intent launch = awaitStartedActivity();
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(confirm.isFinishing());
		assertNull(Constants.activityStart);
		// Either button clears the screen reference and stops the alert, and the app is brought
		// forward.
		assertNull(ReflectionHelpers.getStaticField(OrderService.class, "timerPlay"));
	}

	@Test
	public void okStopsAlertAndBringsAppForward() throws Exception {
		pressOnConfirmScreen(R.id.btn_ok);
	}

	@Test
	public void cancelAlsoStartsOrderServiceAgain() throws Exception {
		pressOnConfirmScreen(R.id.btn_cancel);
		assertEquals(OrderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void backClosesConfirmScreen() {
		ActivityController<ConfirmActivity> controller = Robolectric.buildActivity(ConfirmActivity.class).setup();
		// Back is consumed (true) and finishes the screen even with no alert running.
		assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(controller.get().isFinishing());
		assertNull(Constants.activityStart);
	}
}
