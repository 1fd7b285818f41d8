/*
 * Robolectric tests of MainActivity: its startup loads the local page, starts OrderService, goes
 * fullscreen and initialises the push stub; the application is kept in Constants; resume and pause
 * are passed on to push; and the static notification helpers cancel one notification or all of
 * them. The push stub's static fields show what the activity handed it.
 */
package com.velrovio.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.view.WindowManager;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.velrovio.seller.server.OrderService;
import com.velrovio.seller.utiles.Constants;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchLoadsThePageAndStartsOrderService() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		// ReflectionHelpers reads the field by name, whatever its access.
		CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
		WebView webView = (WebView) appView.getView();
		// The shadow records the URL given to loadUrl; no page is actually fetched.
		String url = shadowOf(webView).getLastLoadedUrl();
		// Robolectric records the service intent instead of running the service, so this only
		// shows which class was asked for.
		String service = shadowOf(activity).getNextStartedService().getComponent().getClassName();
		System.out.println("MainActivity loaded " + url + " and started " + service);
		assertEquals("https://localhost/index.html", url);
		assertEquals(OrderService.class.getName(), service);
		// FLAG_FULLSCREEN must be set among the window flags; other flags may be set too.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(JPushInterface.debugMode);
		assertSame(activity, JPushInterface.initContext);
	}

	@Test
	public void applicationIsKeptInConstants() {
		// This holds only if the application has stored itself in Constants.serverCon before any
		// test runs.
		assertSame(RuntimeEnvironment.getApplication(), Constants.serverCon);
	}

	@Test
	public void resumeAndPauseReachPush() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// setup() runs create, start and resume, so the stub holds this activity; the stub clears
		// it on pause only when the same context is passed.
		assertSame(controller.get(), JPushInterface.resumedContext);
		controller.pause();
		assertEquals(null, JPushInterface.resumedContext);
	}

	@Test
	public void clearNotifyCancelsOneAndClearAllNotifyTheRest() {
		Context app = RuntimeEnvironment.getApplication();
		Robolectric.setupActivity(MainActivity.class);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent intent = MainActivity.getDefalutIntent(0, app);
		Notification notification = new Notification.Builder(app).setContentIntent(intent).build();
		// Two notifications with ids 1 and 2: cancelling 1 leaves one behind, and clearAllNotify
		// then leaves none.
		manager.notify(1, notification);
		manager.notify(2, notification);

		MainActivity.clearNotify(1);
		assertEquals(null, shadowOf(manager).getNotification(1));
		assertEquals(1, shadowOf(manager).size());
		MainActivity.clearAllNotify();
		assertEquals(0, shadowOf(manager).size());
		// The intent built by getDefalutIntent must be an activity PendingIntent, so tapping the
		// notification opens a screen.
		assertTrue(shadowOf(intent).isActivityIntent());
	}
}
