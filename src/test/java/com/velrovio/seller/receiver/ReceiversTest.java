/*
 * Tests the app's broadcast handling with two notifications posted, ids 0 and -111. The Message
 * action under the kxb prefix shows a toast and cancels notification 0. The other Message action,
 * which BroadcastReceivers ignores when called directly, launches MainActivity, sends 111111111111
 * to the page through PSReturnInterface and cancels -111. Each test checks which notification
 * survives, to show what each action touches.
 */
package com.velrovio.seller.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velrovio.seller.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The two broadcast receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private NotificationManager notifications;
	private MainActivity activity;

	@Before
	public void setUp() {
		// The live activity supplies the appView whose plugin manager the third test uses.
		activity = Robolectric.setupActivity(MainActivity.class);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(app).build();
		notifications.notify(0, notification);
		// Two ids, so each test shows which notification an action cancels and which it leaves.
		notifications.notify(-111, notification);
	}

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		// sendBroadcast only queues delivery on the main looper; idling runs onReceive before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void messageToastsAndClearsNotificationZero() {
		broadcast("android.kxb.seller.receiver.broadcastreceiver.action.Message");
		assertEquals("收到消息", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(notifications).getNotification(0));
		assertNotNull(shadowOf(notifications).getNotification(-111));
	}

	@Test
	public void otherActionsDoNothing() {
		// Calling onReceive directly keeps other receivers out, so this shows BroadcastReceivers
		// alone ignores the action that the third test sees handled.
		new BroadcastReceivers().onReceive(app, new Intent("android.com.example.broadcastreceiver.action.Message"));
		assertNull(ShadowToast.getLatestToast());
		assertNotNull(shadowOf(notifications).getNotification(0));
	}

	@Test
	public void openedNotificationLaunchesAppAndTellsThePage() throws Exception {
		// The page calls the plugin once and keeps its callback.
		List<String> page = new ArrayList<>();
		CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
		// The plugin's execute stores this callback whatever the action, so "open" and the empty
		// arguments do not matter.
		appView.getPluginManager().getPlugin("PSReturnInterface").execute("open", new JSONArray(),
				new CallbackContext("PSReturnInterface1", appView) {
					@Override
					public void sendPluginResult(PluginResult result) {
						page.add(result.getStrMessage());
					}
				});

		broadcast("android.com.example.broadcastreceiver.action.Message");
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// Exact equality: the launch carries these two flags and no others.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, launch.getFlags());
		// Exactly one message, so the broadcast sent the value once.
		assertEquals(List.of("111111111111"), page);
		assertNull(shadowOf(notifications).getNotification(-111));
		assertNotNull(shadowOf(notifications).getNotification(0));
	}
}
