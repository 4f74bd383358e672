package com.calrilix.dahuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;

/** Test helper: runs the app's screens in Robolectric against the backend stand-in. */
public class AppRun {
	public static void backend() {
		Backend.start();
	}

	/** Starts a screen with the intent the app uses, as Android does: created, started, resumed, shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent it) {
		backend();
		try {
			Class<T> cls = (Class<T>) Class.forName(it.getComponent().getClassName());
			T act = Robolectric.buildActivity(cls, it).setup().get();
			idle();
			return act;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls));
	}

	/** Follows the screen that act started last. */
	public static <T extends Activity> T next(Activity act) {
		Intent it = shadowOf(act).getNextStartedActivity();
		if (it == null)
			throw new AssertionError("no screen started from " + act.getClass().getSimpleName());
		if (it.getComponent() == null)
			it.setComponent(new ComponentName(act, it.resolveActivity(act.getPackageManager()).getClassName()));
		return start(it);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock going with real time, until cond holds (network replies arrive on it). */
	public static void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		idle();
	}

	public static String tip() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts that the screen shows. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
