/*
 * Drives the app's screens in Robolectric tests. start ensures the backend runs, drops stale
 * animators, launches an activity and records it, so quiet can later cancel the home screen's
 * timers. Network replies arrive on the main looper, so idle, until and settle pump it or drain
 * android-query's pool. Other helpers find and tap views by their text, answer dialogs and camera
 * or crop screens, and log users in through the backend's HTTP endpoints. Most helpers end with
 * idle, so a tap's effects are applied before the test looks.
 */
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
	/**
	 * Each helper that talks to the server calls this first.
	 */
	public static void backend() {
		Backend.start();
	}

	/**
	 * Activities opened through start since the last quiet; quiet scans them for MainAct and then
	 * clears the list.
	 */
	static final List<Activity> started = new ArrayList<Activity>();

	/**
	 * Lets the app's network calls in flight finish and runs their replies, then stops the home screen's timers,
	 * which would go on laying it out during the next test's set-up.
	 */
	public static void quiet() {
		// Draining runs first, so timers that a late reply creates are cancelled too.
		settle();
		for (Activity a : started)
			if (a instanceof MainAct)
				for (java.lang.reflect.Field f : MainAct.class.getDeclaredFields())
					if (f.getType() == java.util.Timer.class)
						try {
							f.setAccessible(true);
							if (f.get(a) != null)
								((java.util.Timer) f.get(a)).cancel();
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
		started.clear();
	}

	/**
	 * android-query makes a new pool on its next call while its fetchExe is null: the old pool is shut down and
	 * awaited, and its replies run on the main looper, again while those replies start new calls.
	 */
	static void settle() {
		try {
			java.lang.reflect.Field f = com.androidquery.callback.AbstractAjaxCallback.class.getDeclaredField("fetchExe");
			f.setAccessible(true);
			// Repeats because replies run by idle may start new calls, which put a fresh pool in
			// fetchExe; the loop ends only once a pass leaves it null.
			for (java.util.concurrent.ExecutorService pool; (pool = (java.util.concurrent.ExecutorService) f.get(null)) != null;) {
				f.set(null, null);
				pool.shutdown();
				// A pool still busy after 30 seconds fails the test instead of hanging it.
				if (!pool.awaitTermination(30, java.util.concurrent.TimeUnit.SECONDS))
					throw new AssertionError("network calls still in flight");
				idle();
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts a screen with the intent the app uses, as Android does: created, started, resumed, shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent it) {
		// Both run before the activity is built, so its first calls and animations meet a running
		// server and no leftover animators.
		backend();
		freshAnimators();
		try {
			Class<T> cls = (Class<T>) Class.forName(it.getComponent().getClassName());
			// setup takes the activity through create, start, resume and visible; idle then runs
			// what it posted.
			T act = Robolectric.buildActivity(cls, it).setup().get();
			started.add(act);
			idle();
			return act;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static Object animTest;

	/**
	 * nineoldandroids keeps its running animators in statics of the test thread; those of an earlier test lost
	 * their frame messages with its looper queue and would stall every later flight (fly-to-cart): drop them.
	 */
	static void freshAnimators() {
		// Robolectric makes a new Application per test, so a changed Application marks a new test
		// and the animators are cleared once per test.
		if (animTest != org.robolectric.RuntimeEnvironment.getApplication()) {
			animTest = org.robolectric.RuntimeEnvironment.getApplication();
			com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
		}
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls));
	}

	/** Follows the screen that act started last. */
	public static <T extends Activity> T next(Activity act) {
		// getNextStartedActivity consumes the intent, so each started screen is followed once.
		Intent it = shadowOf(act).getNextStartedActivity();
		if (it == null)
			throw new AssertionError("no screen started from " + act.getClass().getSimpleName());
		// An implicit intent gets its component resolved through the package manager, so start can
		// load the class by name.
		if (it.getComponent() == null)
			it.setComponent(new ComponentName(act, it.resolveActivity(act.getPackageManager()).getClassName()));
		return start(it);
	}

	/** Hands the result the finished screen done set back to caller, which started it for a result. */
	public static void back(Activity caller, Activity done) {
		// done's own intent is handed back as the request intent, which the shadow matches to find
		// the request code.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock going with real time, until cond holds (network replies arrive on it). */
	public static void until(BooleanSupplier cond) {
		// The 15-second limit is wall time; each pass advances the looper clock by 20 ms and
		// sleeps 20 ms so background threads can post their replies.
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

	/**
	 * Logs the cook with this phone in as CookLoginAct does: the CookLogin reply, fetched through the app's own
	 * client (which keeps the login cookie), kept by DdUtil.saveCook.
	 */
	public static void cookLogin(String phone) {
		backend();
		// A bare Activity serves as the context getJson needs.
		Activity a = Robolectric.buildActivity(Activity.class).get();
		java.util.HashMap<String, Object> parm = new java.util.HashMap<String, Object>();
		parm.put("cname", phone);
		parm.put("cpass", "123456");
		// A one-element array lets the anonymous callback store the reply for the wait below.
		final com.calrilix.bean.JsonResult4[] r = { null };
		framework.util.DdUtil.getJson(a, framework.util.DdUtil.getUrl(a, R.string.CookLogin), parm,
				framework.util.DdUtil.LoadingType.NOLOADING, new com.taldario.util.OnCallBack() {
					public void onGetFinish(String url, com.calrilix.bean.JsonResult4 j, com.androidquery.callback.AjaxStatus st) {
						r[0] = j;
					}

					// An error reply leaves r[0] null, so the wait below times out after 15 s.
					public void onGetBinError(String msg) {
					}

					public void onGet(int percent) {
					}
				});
		// The password is the same fixed string sent in parm, so saveCook keeps what the login
		// used.
		until(() -> r[0] != null);
		framework.util.DdUtil.saveCook(a, r[0], "123456");
	}

	/** Calls a backend endpoint (query "a=1&b=2", values as they are) and returns its reply's infoMap. */
	public static com.alibaba.fastjson.JSONObject call(String endpoint, String query) {
		// Query values are passed as given, not encoded; the server base comes from the
		// dahuo.server system property.
		backend();
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
					System.getProperty("dahuo.server") + endpoint + "?" + query).openConnection();
			// An HTTP error surfaces as IOException and fails the test; a reply without infoMap
			// returns null.
			return com.alibaba.fastjson.JSON.parseObject(new String(c.getInputStream().readAllBytes(),
					java.nio.charset.StandardCharsets.UTF_8)).getJSONObject("infoMap");
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The page at url of the app's site, fetched as the WebView would from the site's server (the backend here); form: what the page's form posts. */
	public static String webPage(String url, String form) {
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
					framework.util.DdUtil.adjustUrl(RuntimeEnvironment.getApplication(), url)).openConnection();
			// Writing a body turns the request into a POST; without form it stays a GET.
			if (form != null) {
				c.setDoOutput(true);
				c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			}
			return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The text of the QR code that img shows once the app has loaded it from the backend, read with zxing. */
	public static String qrText(android.widget.ImageView img) {
		String[] got = new String[1];
		// Each looper pass tries to decode the image; an unloaded or unreadable image returns
		// false and the wait continues, up to 15 s.
		until(() -> {
			if (!(img.getDrawable() instanceof android.graphics.drawable.BitmapDrawable))
				return false;
			android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) img.getDrawable()).getBitmap();
			int w = b.getWidth(), h = b.getHeight();
			int[] px = new int[w * h];
			b.getPixels(px, 0, w, 0, 0, w, h);
			try {
				got[0] = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
						new com.google.zxing.RGBLuminanceSource(w, h, px)))).getText();
			} catch (com.google.zxing.ReaderException e) {
			}
			return got[0] != null;
		});
		return got[0];
	}

	/** The app's JS bridge (javatojs) that the page of web calls. */
	public static com.taldario.util.WebJs js(com.taldario.act.WebViewActivity web) {
		// Looks up the object registered as javatojs on the WebView with id R.id.WebView through
		// its shadow.
		return (com.taldario.util.WebJs) shadowOf((android.webkit.WebView) web.findViewById(R.id.WebView)).getJavascriptInterface("javatojs");
	}

	/** Logs the buyer with this phone in (registering it) through the code login, kept as UserLoginAct keeps it. */
	public static int userLogin(String phone) {
		// The code the SMS step issued is read back through Backend.lastCode. The login reply's
		// infoMap is wrapped as {"infoMap": ...} and saved under the preference key user, and the
		// user id is returned.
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
		// Toasts are reset, so only this upload's toast, success or failure, ends the wait.
		ShadowToast.reset();
		// The latest dialog is taken as the open photo menu.
		snap(act, org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
		until(() -> ShadowToast.showedToast("上传成功!") || ShadowToast.showedToast("上传失败，请检查网络是否通畅"));
	}

	/** Taps 拍照 under root and answers the camera (and crop) screens in between with a small picture. */
	public static void snap(Activity act, View menu) {
		// Granting these permissions lets the app's permission checks pass without a prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		// as on a device, the app's external files dir lies in external storage (where the album's file provider points);
		// the app keeps its paths in statics, which may still name the dir of an earlier test of this JVM
		String app = framework.util.DdUtil.APPPATH;
		new java.io.File(framework.util.DdUtil.IMGFILEPATH_CAMERA).mkdirs();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
				java.nio.file.Paths.get(app.contains("/Android/") ? app.substring(0, app.indexOf("/Android/")) : app));
		try {
			// FileProvider keeps its path strategies in the static sCache. Clearing it makes the
			// provider read the new storage root instead of one from an earlier test.
			java.lang.reflect.Field f = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
			f.setAccessible(true);
			((java.util.Map<?, ?>) f.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		// The click result is ignored; answer then handles whatever screens the tap started.
		click(menu, "拍照");
		idle();
		answer(act);
	}

	/**
	 * Takes each screen act started, in order. A screen with EXTRA_OUTPUT gets an 8x8 PNG at its
	 * target and a RESULT_OK reply. Any other is started and answered the same way, and its result
	 * is passed back unless its class is in com.yanzhenjie.
	 */
	private static void answer(Activity act) {
		Intent it;
		while ((it = shadowOf(act).getNextStartedActivity()) != null) {
			android.net.Uri out = it.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
			boolean forResult = it.getComponent() == null || !it.getComponent().getClassName().startsWith("com.yanzhenjie");
			if (out != null) {
				// a content uri is the album's camera file provider: external_files/... lies in external storage
				java.io.File f = "file".equals(out.getScheme()) ? new java.io.File(out.getPath()) : new java.io.File(
						android.os.Environment.getExternalStorageDirectory(), out.getPath().substring(out.getPath().indexOf('/', 1)));
				f.getParentFile().mkdirs();
				try (java.io.OutputStream o = new java.io.FileOutputStream(f)) {
					// a real PNG (Bitmap.compress writes none in Robolectric's legacy graphics), so the app can show it
					javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", o);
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
			// idle lets the app react to each reply, which may start the next screen the loop then
			// picks up.
			idle();
		}
	}

	/**
	 * Taps the view under root that shows text, as a finger would: the text must show (laid out, not 0 px),
	 * and the tap goes to it or to the nearest clickable view that holds it, else to the shown image (a switch) it labels in
	 * its holder.
	 */
	public static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null)
			throw new AssertionError("nothing shows " + text + " in " + texts(root));
		// A view that was never laid out fails here, since a finger could not reach it.
		if (v.getWidth() == 0 || v.getHeight() == 0)
			throw new AssertionError(text + " is 0 px");
		View word = v;
		// Walks up to the first clickable ancestor, stopping at root.
		while (!v.isClickable() && v != root && v.getParent() instanceof View)
			v = (View) v.getParent();
		ViewGroup holder = (ViewGroup) word.getParent();
		// If no ancestor is clickable, shown ImageView siblings of the text with non-zero width
		// are tried: the first clickable one wins, else the last one.
		for (int i = 0; !v.isClickable() && i < holder.getChildCount(); i++)
			if (holder.getChildAt(i) instanceof android.widget.ImageView && holder.getChildAt(i).isShown() && holder.getChildAt(i).getWidth() > 0)
				v = holder.getChildAt(i);
		// performClick returns false when no listener handled the click, which fails the test.
		if (!v.performClick())
			throw new AssertionError("nothing answers a tap on " + text);
		idle();
	}

	/**
	 * Depth-first search for a TextView whose whole text equals txt; a view that is not VISIBLE
	 * hides its whole subtree.
	 */
	static View find(View v, String txt) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && txt.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), txt);
				if (f != null)
					return f;
			}
		return null;
	}

	/**
	 * Unlike find, this ignores visibility. A match whose performClick reports no handler lets the
	 * search go on to later views.
	 */
	private static boolean click(View v, String txt) {
		if (v instanceof TextView && txt.equals(((TextView) v).getText().toString()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (click(((ViewGroup) v).getChildAt(i), txt))
					return true;
		return false;
	}

	/** Picks item in the list dialog the app opened last (AlertDialog list, or DDAlert menu once it shows). */
	public static void choose(String item) {
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// A showing list AlertDialog is tried first, and its item is clicked by index.
		CharSequence[] items = d == null || !d.isShowing() ? null : shadowOf(d).getItems();
		if (items != null)
			for (int i = 0; i < items.length; i++)
				if (item.contentEquals(items[i])) {
					shadowOf(d).clickOnItem(i);
					idle();
					return;
				}
		// Otherwise waits until the latest dialog shows the item text, then clicks it; a menu that
		// appears only after a network reply is caught by this wait.
		until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(item));
		click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
		idle();
	}

	/** Opens the 500dp card (at the density MainAct keeps) by the word on act, and closes it with its 关闭. */
	public static void closeCard(Activity act, String word) {
		// The density is set first, so the card is sized at this activity's density.
		MainAct.density = act.getResources().getDisplayMetrics().density;
		tap(act.getWindow().getDecorView(), word);
		// The card counts as open once its img_c view has a height.
		until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.img_c) != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.img_c).getHeight() > 0);
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		tap(d.getWindow().getDecorView(), "关闭");
		// Tapping 关闭 must have dismissed the dialog.
		org.junit.Assert.assertFalse(d.isShowing());
	}

	/** Checks the message of the confirm dialog the app opened last and presses its OK button. */
	public static void confirm(String msg) {
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// Fails unless the latest alert dialog is showing and its message equals msg exactly.
		if (d == null || !d.isShowing() || !msg.equals(String.valueOf(shadowOf(d).getMessage())))
			throw new AssertionError("no dialog " + msg);
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Types text into the input dialog the app opened last (DdUtil.showInputDlg) and presses its OK button. */
	public static void input(String text) {
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.EditText) shadowOf(d).getView()).setText(text);
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Lays the list out tall enough for all rows and returns the row view whose texts include text. */
	public static View row(android.widget.AbsListView lv, String text) {
		// An exact 1000 by 20000 px layout makes the list create a child for every row that fits,
		// so rows off-screen can be found among getChildAt.
		lv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1000, 20000);
		for (int i = 0; i < lv.getChildCount(); i++)
			if (texts(lv.getChildAt(i)).contains(text))
				return lv.getChildAt(i);
		throw new AssertionError("no row " + text + " in " + texts(lv));
	}

	/** Taps the list row whose texts include text. */
	public static void tapRow(android.widget.AbsListView lv, String text) {
		View v = row(lv, text);
		int pos = lv.getPositionForView(v);
		// Fires the list's item-click listener with the row's position and id, as a tap on the row
		// would.
		lv.performItemClick(v, pos, lv.getItemIdAtPosition(pos));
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

	/**
	 * Adds non-empty TextView texts in depth-first order, skipping any view that is not VISIBLE
	 * along with its children.
	 */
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
