/*
 * Gives the running device's API level, read from Build.VERSION.SDK_INT.
 */
package com.velrovio.seller.asy;

import android.os.Build;

public class AndroidUtil {
	/** The SDK level the app runs on. */
	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
}
