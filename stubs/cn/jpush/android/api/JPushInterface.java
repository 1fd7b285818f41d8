/*
 * Tests read these fields to see the app's push calls.
 */
package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the push SDK, which no registry here serves: it keeps what the app hands it and
 * talks to no push server.
 */
public class JPushInterface {
	public static boolean debugMode;
	public static Context initContext;
	public static Context resumedContext;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		initContext = context;
	}

	public static void onResume(Context context) {
		resumedContext = context;
	}

	public static void onPause(Context context) {
		if (resumedContext == context) resumedContext = null;
	}
}
