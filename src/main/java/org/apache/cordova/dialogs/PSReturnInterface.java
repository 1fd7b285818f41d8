/*
 * Lets native code push strings to the page. Whatever action the page calls replaces the one
 * stored callback, and transmitOpen answers it with OK results that keep it open.
 */
package org.apache.cordova.dialogs;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

/**
 * The app's plugin for the page: a call from the page keeps its callback, and transmitOpen sends
 * values to it.
 */
public class PSReturnInterface extends CordovaPlugin {
	/**
	 * Static so the static transmitOpen reaches it; only the most recent callback from any
	 * instance is kept.
	 */
	private static CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callback) {
		// Action name and arguments are ignored; returning true tells Cordova the call was
		// handled.
		callbackContext = callback;
		return true;
	}

	/** Sends value to the page's callback, which stays open; does nothing before the page has called. */
	public static void transmitOpen(String value) {
		if (callbackContext == null) return;
		PluginResult result = new PluginResult(PluginResult.Status.OK, value);
		// Without keepCallback Cordova drops the callback after one result, so a second
		// transmitOpen would reach nothing.
		result.setKeepCallback(true);
		callbackContext.sendPluginResult(result);
	}
}
