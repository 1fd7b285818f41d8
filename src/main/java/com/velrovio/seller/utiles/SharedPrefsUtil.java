/*
 * Returns the string stored under key in the default shared preferences, or defValue when the key
 * is absent.
 */
package com.velrovio.seller.utiles;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's one preferences file.
 */
public class SharedPrefsUtil {
	public static String getValue(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}
}
