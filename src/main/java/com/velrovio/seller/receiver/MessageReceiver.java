/*
 * Opens the app from a matching broadcast, clears notification -111 and collapses the status bar.
 * The type, message and name extras are copied into fields on every broadcast, before the action
 * is checked.
 */
package com.velrovio.seller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velrovio.seller.MainActivity;

import java.lang.reflect.Method;

import org.apache.cordova.dialogs.PSReturnInterface;

public class MessageReceiver extends BroadcastReceiver {

	private final String MY_ACTION = "android.com.example.broadcastreceiver.action.Message";
	private String type = "";
	private String message = "";
	private String payload = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		type = intent.getStringExtra("type");
		message = intent.getStringExtra("message");
		payload = intent.getStringExtra("name");
		if (action.equals(MY_ACTION)) {
			System.out.println("context.getPackageName()===="+context.getPackageName());
			Intent launch=context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			launch.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK is needed because a receiver's context is not an activity. SINGLE_TOP
			// reuses the top activity if it is already shown.
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PSReturnInterface.transmitOpen("111111111111");
			context.startActivity(launch);

			MainActivity.clearNotify(-111);

			// 收起通知栏
			try {
				Object statusBarManager = context.getSystemService("statusbar");
				
				Method collapse;
				// The status bar method was renamed after Jelly Bean, so the name is chosen by SDK
				// level and called by reflection. Any failure is printed and ignored.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
					collapse = statusBarManager.getClass().getMethod("collapse");
				} else {
					collapse = statusBarManager.getClass().getMethod("collapsePanels");
				}
				collapse.invoke(statusBarManager);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
