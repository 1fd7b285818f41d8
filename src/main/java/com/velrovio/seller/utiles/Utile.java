/*
 * Holds the share screen's handler and sends text through a plain-text ACTION_SEND chooser.
 */
package com.velrovio.seller.utiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

public class Utile {
	/** The share screen's handler; 1 closes it. */
	public static Handler HADLE;

	/** Opens the system share chooser with the message, the link and the image link as text. */
	public static void shore(Activity activity, String message, String url, String image) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// The three parts go on separate lines; a null part is written as "null", so a null image
		// gives "msg\nurl\nnull".
		send.putExtra(Intent.EXTRA_TEXT, message + "\n" + url + "\n" + image);
		activity.startActivity(Intent.createChooser(send, null));
	}
}
