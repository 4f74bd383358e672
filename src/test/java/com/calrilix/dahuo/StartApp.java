/*
 * Opens the app as the launcher would, follows the first screen to the one it starts and waits for
 * MainAct's food list. It then draws that screen into target/screen.png and prints its class,
 * texts and the file path.
 */
package com.calrilix.dahuo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the backend stand-in, launches the app from the launcher intent as
 * Android does, follows it to the screen it settles on and shows that screen's class, texts and a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent it = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity logo = AppRun.start(it);
		// The first screen starts the next one by itself; the wait ends once that start is queued.
		AppRun.until(() -> org.robolectric.Shadows.shadowOf(logo).peekNextStartedActivity() != null);
		Activity act = AppRun.next(logo);
		AppRun.until(() -> act instanceof MainAct && ((MainAct) act).foodlist.size() > 0);
		// A real one-second pause, after which idle runs what was queued on the main thread,
		// before the screen is drawn.
		Thread.sleep(1000);
		AppRun.idle();
		View root = act.getWindow().getDecorView();
		// The bitmap is sized from the laid-out decor view; with native graphics mode the drawing
		// gives real pixels.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		String png = System.getProperty("user.dir") + "/target/screen.png";
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + act.getClass().getName());
		System.out.println("Texts: " + AppRun.texts(root));
		System.out.println("PNG: " + png);
	}
}
