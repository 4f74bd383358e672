/*
 * Drives the buyer's pick-up QR screen under Robolectric. A logged-in user taps row 11 of
 * MainAct's right drawer, and the intent that tap started is replayed into a controlled UserQrAct.
 * The test checks that the system brightness setting is raised while the screen is alive and put
 * back once it is destroyed. The brightness is set to 100 after the tap and before setup, so 100
 * is the value the screen must restore.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J23: drawer 11 shows the buyer's pick-up QR code at full brightness; leaving restores it. */
@RunWith(RobolectricTestRunner.class)
public class J23QrTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	@Test
	public void showQrAtFullBrightness() {
		int uid = AppRun.userLogin("13900000001");
		MainAct main = AppRun.start(MainAct.class);
		ListView d = (ListView) main.findViewById(R.id.right_drawer);
		d.getAdapter().getView(11, null, d).performClick();
		AppRun.idle();
		Intent it = shadowOf(main).getNextStartedActivity();
		Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
		ActivityController<UserQrAct> c = Robolectric.buildActivity(UserQrAct.class, it).setup();
		UserQrAct qr = c.get();
		// 255 is the top of Android's SCREEN_BRIGHTNESS range, so setup alone must already have
		// pushed brightness to the maximum.
		assertEquals(255, Settings.System.getInt(qr.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
		ImageView img = (ImageView) qr.findViewById(R.id.qrimg);
		// The QR bitmap arrives asynchronously, so the test waits for a BitmapDrawable exactly 264
		// pixels wide before decoding, rather than reading whatever drawable is shown first.
		AppRun.until(() -> {
			Drawable dr = img.getDrawable();
			return dr instanceof BitmapDrawable && ((BitmapDrawable) dr).getBitmap().getWidth() == 264;
		});
		// The encoded text is the server base plus u?uid= and the logged-in uid. J33 feeds the
		// same form to the cook's scanner.
		assertEquals(System.getProperty("dahuo.server") + "u?uid=" + uid, AppRun.qrText(img));
		assertEquals("张三", ((android.widget.TextView) qr.findViewById(R.id.cname)).getText().toString());
		// The full teardown is what restores brightness; reading the setting before destroy would
		// still give 255.
		c.pause().stop().destroy();
		assertEquals(100, Settings.System.getInt(qr.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
	}
}
