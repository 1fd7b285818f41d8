/*
 * Only stores the given context in a static field.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the map SDK, which no registry here serves: it keeps the context it is given and
 * talks to no map server.
 */
public class SDKInitializer {
	public static Context context;

	public static void initialize(Context applicationContext) {
		context = applicationContext;
	}
}
