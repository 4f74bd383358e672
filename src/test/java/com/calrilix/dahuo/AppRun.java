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
import org.robolectric.RuntimeEnvironment;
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

	/** Hands the result the finished screen done set back to caller, which started it for a result. */
	public static void back(Activity caller, Activity done) {
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle();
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

	/** Logs the cook with this phone in as CookLoginAct does: the backend's CookLogin reply kept by DdUtil.saveCook. */
	public static void cookLogin(String phone) {
		backend();
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
					System.getProperty("dahuo.server") + "CookLogin?cname=" + phone + "&cpass=123456").openConnection();
			String body = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			framework.util.DdUtil.saveCook(Robolectric.buildActivity(Activity.class).get(),
					com.alibaba.fastjson.JSON.parseObject(body, com.calrilix.bean.JsonResult4.class), "123456");
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls a backend endpoint (query "a=1&b=2", values as they are) and returns its reply's infoMap. */
	public static com.alibaba.fastjson.JSONObject call(String endpoint, String query) {
		backend();
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
					System.getProperty("dahuo.server") + endpoint + "?" + query).openConnection();
			return com.alibaba.fastjson.JSON.parseObject(new String(c.getInputStream().readAllBytes(),
					java.nio.charset.StandardCharsets.UTF_8)).getJSONObject("infoMap");
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Logs the buyer with this phone in (registering it) through the code login, kept as UserLoginAct keeps it. */
	public static int userLogin(String phone) {
		call("sendSMS", "phone=" + phone);
		com.alibaba.fastjson.JSONObject im = call("userLoginByCode", "phone=" + phone + "&code=" + Backend.lastCode(phone));
		com.alibaba.fastjson.JSONObject j = new com.alibaba.fastjson.JSONObject();
		j.put("infoMap", im);
		framework.util.DdUtil.writePreferences(org.robolectric.RuntimeEnvironment.getApplication(), "user", j.toJSONString());
		return im.getJSONObject("user").getIntValue("id");
	}

	/**
	 * Takes a photo where act asked for one (its 拍照/相册 menu open): picks 拍照, answers the camera (and
	 * crop) screens in between with a small picture and runs until the app's upload has answered.
	 */
	public static void photo(Activity act) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		View menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ShadowToast.reset();
		click(menu, "拍照");
		idle();
		answer(act);
		try { Thread.sleep(3000); } catch (Exception e) {}
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { System.out.println("DBGT " + e.getKey().getName()); for (StackTraceElement x : e.getValue()) if (x.getClassName().contains("calrilix") || x.getClassName().contains("oss") || x.getClassName().contains("net")) System.out.println("DBGT   " + x); }
		System.out.println("DBG toasts " + ShadowToast.shownToastCount() + " files " + Backend.start().files.keySet());
		try { until(() -> tip() != null && tip().startsWith("上传")); } catch (AssertionError e) {
		System.out.println("DBG2 toasts " + ShadowToast.shownToastCount() + " files " + Backend.start().files.keySet()+" "+((CameraActivity)act).bmp+" "+((CameraActivity)act).pbrs); throw e; }
	}

	private static void answer(Activity act) {
		Intent it;
		while ((it = shadowOf(act).getNextStartedActivity()) != null) {
			android.net.Uri out = it.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
			boolean forResult = it.getComponent() == null || !it.getComponent().getClassName().startsWith("com.yanzhenjie");
			if (out != null) {
				java.io.File f = new java.io.File(out.getPath());
				f.getParentFile().mkdirs();
				try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) {
					android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
							.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
				} catch (java.io.IOException e) {
					throw new RuntimeException(e);
				}
				shadowOf(act).receiveResult(it, Activity.RESULT_OK, new Intent().putExtra(android.provider.MediaStore.EXTRA_OUTPUT, out));
			} else {
				Activity sub = start(it);
				answer(sub);
				if (forResult)
					shadowOf(act).receiveResult(it, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
			}
			idle();
		}
	}

	private static boolean click(View v, String txt) {
		if (v instanceof TextView && txt.equals(((TextView) v).getText().toString()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (click(((ViewGroup) v).getChildAt(i), txt))
					return true;
		return false;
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
