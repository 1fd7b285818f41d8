/*
 * Opens Shouw with a message, link and image link and checks that it starts a system chooser
 * around a plain-text ACTION_SEND carrying all three, then finishes.
 */
package com.velrovio.seller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The share screen. */
@RunWith(RobolectricTestRunner.class)
public class ShouwTest {

	@Test
	public void sharesMessageLinkAndImageThenCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Shouw.class)
				.putExtra(Shouw.SHOUW_MASSG, "新品上架")
				.putExtra(Shouw.SHOUW_URL, "https://shop.example/item/1")
				.putExtra(Shouw.SHOUW_IMAGE, "https://shop.example/item/1.png");
		Shouw shouw = Robolectric.buildActivity(Shouw.class, intent).setup().get();

		// The shadow records the chooser intent rather than showing it.
		Intent chooser = shadowOf(shouw).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A chooser carries the wrapped intent in EXTRA_INTENT, as Intent.createChooser builds it.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// Only containment is checked, so the separators between the three parts and their order
		// are not pinned down; the text is printed if the assert fails.
		assertTrue(text, text.contains("新品上架") && text.contains("https://shop.example/item/1")
				&& text.contains("https://shop.example/item/1.png"));
		assertTrue(shouw.isFinishing());
	}
}
