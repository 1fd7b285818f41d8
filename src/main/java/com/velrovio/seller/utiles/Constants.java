package com.velrovio.seller.utiles;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.velrovio.seller.asy.Refresh;

/**
 * State shared by the application, OrderService and ConfirmActivity.
 */
public class Constants {
	/** The application, set by MyApplication. */
	public static Context serverCon;
	/** Where poll replies go, set by OrderService. */
	public static Refresh refreshCon;
	/** OrderService's handler; ConfirmActivity sends it 1 to stop the alert. */
	public static Handler handDialog;
	/** The ConfirmActivity on screen, or null when none is up. */
	public static Activity activityStart;
}
