/*
 * Static fields here act as process-wide state: screen size, storage paths, server choice, the
 * activity list and the pending login callback. The buyer and cook login replies live as JSON text
 * in one private preferences file, and every getter parses that text again, so the saved reply is
 * the single source for ids, names and tokens. Network calls go through getJson, which escapes the
 * url, adds login cookies, drives the chosen loading layer and parses the reply into JsonResult4.
 * initEnv sets the paths and sizes, and checkNeedRestart repeats it when screenWidth reads zero.
 */
package framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.mapapi.model.LatLng;
import com.calrilix.bean.JsonResult4;
import com.calrilix.dahuo.CookDetailAct;
import com.calrilix.dahuo.CookMainAct;
import com.calrilix.dahuo.CookOrderDetailAct;
import com.calrilix.dahuo.CookOrderUsersListAct;
import com.calrilix.dahuo.CookDianpinAct;
import com.calrilix.dahuo.BrowserActivity;
import com.calrilix.dahuo.FoodDetailAct;
import com.calrilix.dahuo.FoodMakeCookListAct;
import com.calrilix.dahuo.ImageBrower;
import com.calrilix.dahuo.LogoAct;
import com.calrilix.dahuo.MainAct;
import com.calrilix.dahuo.NeighbourDetailAct;
import com.calrilix.dahuo.OrderListAct;
import com.calrilix.dahuo.PublishFoodListAct;
import com.calrilix.dahuo.R;
import com.calrilix.dahuo.UserAddrChangeAct;
import com.calrilix.dahuo.UserLoginAct;
import com.taldario.act.PageListAct;
import com.taldario.act.WebViewActivity;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.util.OnCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The app's shared helpers: value conversion, preferences and the user/cook login records, the
 * activity registry, navigation, dialogs and tips, and the JSON requests to the backend.
 */
public class DdUtil {
	/**
	 * NOLOADING shows nothing, PAGELOADING drives the page's loading_net/error_net layer, and
	 * SYSTEMLOADING shows a blocking ProgressDialog until the reply comes.
	 */
	public enum LoadingType {
		NOLOADING, PAGELOADING, SYSTEMLOADING
	}

	/**
	 * When true, initEnv replaces surl and url_test with values stored in preferences.
	 */
	public static boolean ISDEBUG = false;
	/**
	 * A string resource id, not an address; base resolves it through getResources.
	 */
	public static int surl = R.string.server_url;
	/**
	 * When non-empty, this beats every other server address in base.
	 */
	public static String url_test = "";
	public static final long hour1 = 3600000L;
	/**
	 * Zero until initEnv or displayWidth runs, which checkNeedRestart relies on. cutSize is
	 * SaveStream's long-side pixel limit.
	 */
	public static int screenWidth, screenHeight, versionCode, cutSize = 800;
	public static String appversionStr = "", kfphone = "", kf400 = "", kfweixin = "", waterRemark = "";
	public static float Red_give_mon;
	/**
	 * Placeholders until initEnv sets them to the app's external files folder (or internal files
	 * folder) and the external storage root.
	 */
	public static String APPPATH = "/sdcard/dahuo/", AppidFPATH = "/sdcard/";
	/**
	 * Built once from the placeholder APPPATH when the class loads, so initEnv must assign them
	 * again after it changes APPPATH.
	 */
	public static String IMGFILEPATH_CAMERA = APPPATH + "camera/", IMGFILEPATH_UPIMGS = APPPATH + "upimgs/";
	/**
	 * Filled by addActivity; cleanAct, cleanActsExcept and exitApp finish entries and drop them.
	 */
	public static List<Activity> actset = new LinkedList<Activity>();
	public static View onClickLayout;
	/** Waits for the login screen (UserLoginAct): it calls OnLogin after a login and clears it. */
	public static ILoginCallBack loginCallBack;

	// ---------------------------------------------------------------- value conversion

	public static String getStr(Object o) { return o == null ? "" : StrUtil.getStr(o.toString()); }
	public static boolean isTextEmpty(String s) { return StrUtil.isNullOrEmpty(s); }

	/**
	 * A Number converts directly; anything else is parsed from its trimmed getStr text. Null,
	 * empty or unparseable input gives 0.
	 */
	public static double getDoubleZero(Object o) {
		try {
			return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(getStr(o).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** As getDoubleZero, but -1 for null/empty/unparseable (HpSetAct reads -1 as "not filled in"). */
	public static double getDouble(Object o) { return o instanceof Number || getStr(o).trim().matches("-?[0-9.]+") ? getDoubleZero(o) : -1; }
	public static float getFloat(Object o) { return (float) getDoubleZero(o); }

	/**
	 * Whole-number text parses exactly, which keeps precision above 2^53 that the double path
	 * would lose. Text with a decimal part falls back to getDoubleZero and is cut toward zero:
	 * 12.9 gives 12, and -12.9 gives -12.
	 */
	public static long getLong(Object o) {
		if (o instanceof Number)
			return ((Number) o).longValue();
		try {
			return Long.parseLong(getStr(o).trim());
		} catch (Exception e) {
			return (long) getDoubleZero(o);
		}
	}

	/**
	 * A plain narrowing cast, so values outside the int range wrap: 3000000000 gives -1294967296.
	 */
	public static int getInt(Object o) { return (int) getLong(o); }

	/** Like getInt, but -1 when there is no number. */
	public static int getInt_(Object o) {
		// The pattern needs digits before any point, so ".5" and "abc" give -1, while "7.9" passes
		// and gives 7 through getInt's double fallback.
		String s = getStr(o).trim();
		return s.matches("-?\\d+(\\.\\d*)?") ? getInt(s) : -1;
	}

	/** At most two decimals, no trailing zeros: 12.50 gives "12.5". */
	public static String formatMoney(Object o) { return new DecimalFormat("0.##").format(getDoubleZero(o)); }
	public static String getDistance(double metres) { return StrUtil.getDistance(String.valueOf(metres)); }
	public static String dealPhone(String phone) { return StrUtil.replacePhoneByStar(phone); }
	/**
	 * Both ends are inclusive: (1, 3) returns 1, 2 or 3. When max is below min, the bound is not
	 * positive and nextInt throws.
	 */
	public static int getRandom(int min, int max) { return min + new Random().nextInt(max - min + 1); }
	public static String FormatDate(Object o) { return FormatDate(o, "yyyy-MM-dd HH:mm"); }

	/** A Date or a time in ms (number or numeric text); other text is returned as it is. */
	public static String FormatDate(Object o, String pattern) {
		if (o == null)
			return "";
		// Only Date, Number or all-digit text is taken as a time in milliseconds. Any other text,
		// such as "-5" or an already formatted date, comes back unchanged.
		if (!(o instanceof Date) && !(o instanceof Number) && !getStr(o).trim().matches("\\d+"))
			return getStr(o);
		return new SimpleDateFormat(pattern).format(o instanceof Date ? (Date) o : new Date(getLong(o)));
	}

	/**
	 * 60000L makes the product a long, so large minute counts do not overflow int.
	 */
	public static Date dateAddMin(Date d, int min) { return new Date(d.getTime() + min * 60000L); }
	/**
	 * Whole minutes from d1 to d2, cut toward zero and negative when d2 is earlier: 90 s gives 1,
	 * and -90 s gives -1.
	 */
	public static int getDaysDiff_Min(Date d1, Date d2) { return (int) ((d2.getTime() - d1.getTime()) / 60000L); }
	public static int getDaysDiff_Sec(Date d1, Date d2) { return (int) ((d2.getTime() - d1.getTime()) / 1000L); }

	/**
	 * The separator is quoted, so "." or "|" split literally: "a|b|" with "|" gives [a, b, ""].
	 */
	public static ArrayList<String> toArrayListString(String s, String sep) {
		ArrayList<String> l = new ArrayList<String>();
		// empty parts stay, trailing ones too: callers read the lists in parallel by index ("" gives [""])
		for (String p : getStr(s).split(java.util.regex.Pattern.quote(sep), -1))
			l.add(p);
		return l;
	}

	public static String toStringByArrayList(ArrayList<String> l, String sep) {
		return l == null ? "" : android.text.TextUtils.join(sep, l);
	}

	/** The same map when it is one (changes stay in the list it came from); JSON text is parsed. */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> getHashMap(Object o) {
		if (o instanceof HashMap)
			return (HashMap<String, Object>) o;
		// A fastjson JSONObject keeps its data in an inner map. When that map is a HashMap, which
		// includes the LinkedHashMap that OrderedField gives, it is returned itself, so edits
		// write through to the JSONObject.
		if (o instanceof JSONObject && ((JSONObject) o).getInnerMap() instanceof HashMap)
			return (HashMap<String, Object>) ((JSONObject) o).getInnerMap();
		// Any other Map is copied, so later changes no longer reach the source.
		if (o instanceof Map)
			return new HashMap<String, Object>((Map<String, Object>) o);
		// Parsing with OrderedField yields a JSONObject whose map the recursive call returns
		// without copying, keeping the keys in text order.
		if (o instanceof String && getStr(o).startsWith("{"))
			return getHashMap(JSON.parseObject((String) o, Feature.OrderedField));
		// Everything else, including null, gives a new empty map, never null.
		return new HashMap<String, Object>();
	}

	@SuppressWarnings("unchecked")
	public static LinkedHashMap<String, Object> getLinkedHashMap(Object o) {
		// Unlike getHashMap, a plain HashMap is not returned as is; it falls through to the copy
		// at the end and keeps the HashMap's iteration order.
		if (o instanceof LinkedHashMap)
			return (LinkedHashMap<String, Object>) o;
		if (o instanceof JSONObject && ((JSONObject) o).getInnerMap() instanceof LinkedHashMap)
			return (LinkedHashMap<String, Object>) ((JSONObject) o).getInnerMap();
		if (o instanceof String && getStr(o).startsWith("{"))
			return getLinkedHashMap(JSON.parseObject((String) o, Feature.OrderedField));
		return o instanceof Map ? new LinkedHashMap<String, Object>((Map<String, Object>) o) : new LinkedHashMap<String, Object>();
	}

	public static LinkedHashMap<String, Object> getInfoMap_LinkedHashMap(Object o) { return getLinkedHashMap(o); }

	/**
	 * Lists pass through, text starting with "[" is parsed, and anything else, including null,
	 * becomes an empty list, so the get*List helpers never return null.
	 */
	private static List<?> asList(Object o) {
		if (o instanceof List)
			return (List<?>) o;
		if (o instanceof String && getStr(o).startsWith("["))
			return JSON.parseArray((String) o);
		return new ArrayList<Object>();
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<HashMap<String, Object>> getList(Object o) {
		// Every element goes through getHashMap, so an element that is not a map becomes an empty
		// map and keeps its index.
		ArrayList<HashMap<String, Object>> l = new ArrayList<HashMap<String, Object>>();
		for (Object e : asList(o))
			l.add(getHashMap(e));
		return l;
	}

	public static ArrayList<String> getListStr(Object o) {
		ArrayList<String> l = new ArrayList<String>();
		for (Object e : asList(o))
			l.add(getStr(e));
		return l;
	}

	public static ArrayList<Integer> getListInt(Object o) {
		ArrayList<Integer> l = new ArrayList<Integer>();
		// Elements without a number become 0 through getInt.
		for (Object e : asList(o))
			l.add(getInt(e));
		return l;
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> getInfoMap(JsonResult4 j) {
		return j == null || j.getInfoMap() == null ? new HashMap<String, Object>() : getHashMap(j.getInfoMap());
	}

	public static ArrayList<HashMap<String, Object>> getResultList(JsonResult4 j) {
		// The reply's own list is returned, not a copy; a null reply or a null list gives a new
		// empty list.
		return j == null || j.getResultList() == null ? new ArrayList<HashMap<String, Object>>() : j.getResultList();
	}

	public static ArrayList<HashMap<String, Object>> getResultList2(JsonResult4 j) {
		return j == null || j.getResultList2() == null ? new ArrayList<HashMap<String, Object>>() : j.getResultList2();
	}

	public static ArrayList<HashMap<String, Object>> getResultList3(JsonResult4 j) {
		return j == null || j.getResultList3() == null ? new ArrayList<HashMap<String, Object>>() : j.getResultList3();
	}

	public static ArrayList<HashMap<String, Object>> getResultList4(JsonResult4 j) {
		return j == null || j.getResultList4() == null ? new ArrayList<HashMap<String, Object>>() : j.getResultList4();
	}

	public static String getHasNextPage(JsonResult4 j) {
		// Reads infoMap.pageinfo.hasNextPage as text. Any missing level gives "", because
		// getHashMap and getStr turn null into empty values.
		return getStr(getHashMap(getInfoMap(j).get("pageinfo")).get("hasNextPage"));
	}

	/** status 1 runs ick; otherwise the server's message is shown. */
	public static void dealStatus(Context ctx, JsonResult4 j, ICallBack ick) {
		HashMap<String, Object> imap = getInfoMap(j);
		// Status is read through getInt, so 1 and "1" both count. A status other than 1 with an
		// empty message does nothing at all.
		if (getInt(imap.get("status")) == 1) {
			if (ick != null)
				ick.OnCallBack();
		} else if (getStr(imap.get("message")).length() > 0) {
			showTip(ctx, getStr(imap.get("message")));
		}
	}

	// ---------------------------------------------------------------- preferences and login records

	private static SharedPreferences sp(Context ctx) { return ctx.getSharedPreferences("dahuo", Context.MODE_PRIVATE); }
	public static String readPreferences(Context ctx, String key) { return readPreferences(ctx, key, ""); }

	public static String readPreferences(Context ctx, String key, String def) {
		// getString throws ClassCastException when the key holds another type, such as an int; the
		// default is returned then.
		try {
			return sp(ctx).getString(key, def);
		} catch (ClassCastException e) {
			return def;
		}
	}

	public static int readPreferencesInt(Context ctx, String key, int def) {
		try {
			return sp(ctx).getInt(key, def);
		} catch (ClassCastException e) {
			return def;
		}
	}

	public static boolean readPreferencesBoolean(Context ctx, String key, boolean def) {
		try {
			return sp(ctx).getBoolean(key, def);
		} catch (ClassCastException e) {
			return def;
		}
	}

	/**
	 * commit writes to disk before it returns, on the caller's thread.
	 */
	public static void writePreferences(Context ctx, String key, String v) { sp(ctx).edit().putString(key, v).commit(); }

	/**
	 * A null Boolean is stored as false.
	 */
	public static void writePreferences(Context ctx, String key, Boolean v) {
		writePreferencesBoolean(ctx, key, v != null && v);
	}

	public static void writePreferencesInt(Context ctx, String key, int v) { sp(ctx).edit().putInt(key, v).commit(); }

	public static void writePreferencesBoolean(Context ctx, String key, boolean v) {
		sp(ctx).edit().putBoolean(key, v).commit();
	}

	/** Last order id seen per food (and kind), read back with readPreferencesInt(fid + food_kind). */
	public static void saveLastOid(Context ctx, String fid, String food_kind, int oid) {
		// A null food_kind stores the id under fid alone; otherwise the two are joined, so fid
		// "12" with kind "a" uses key "12a".
		writePreferencesInt(ctx, food_kind == null ? fid : fid + food_kind, oid);
	}

	/** The record under "user"/"cook": a saved reply, infoMap.user / infoMap.cook (or the infoMap). */
	private static HashMap<String, Object> rec(Context ctx, String key) {
		try {
			// The whole saved reply is parsed again on every call. An empty or malformed
			// preference ends in the catch, and every getter then reads "".
			HashMap<String, Object> im = getHashMap(JSON.parseObject(readPreferences(ctx, key), Feature.OrderedField).get("infoMap"));
			// When infoMap has no nested record under the same key, infoMap itself is used, so
			// both reply shapes work.
			return im.get(key) != null ? getHashMap(im.get(key)) : im;
		} catch (Exception e) {
			return new HashMap<String, Object>();
		}
	}

	private static String user(Context ctx, String k) { return getStr(rec(ctx, "user").get(k)); }
	private static String cook(Context ctx, String k) { return getStr(rec(ctx, "cook").get(k)); }

	/**
	 * Prefers uid and falls back to id; isUserLogin depends on this result being non-empty.
	 */
	public static String getUserId(Context ctx) {
		String id = user(ctx, "uid");
		return id.length() > 0 ? id : user(ctx, "id");
	}

	public static boolean isUserLogin(Context ctx) { return getUserId(ctx).length() > 0; }

	/**
	 * A name saved separately under user_name wins over the one in the login reply.
	 */
	public static String getUserName(Context ctx) {
		String s = readPreferences(ctx, "user_name");
		return s.length() > 0 ? s : user(ctx, "uname");
	}

	public static String getUserPic(Context ctx) {
		String s = readPreferences(ctx, "user_pic");
		return s.length() > 0 ? s : user(ctx, "pic");
	}

	public static String getUserPhone(Context ctx) { return user(ctx, "phone"); }
	public static String getUserNeiid(Context ctx) { return user(ctx, "nid"); }
	public static String getUserNeiname(Context ctx) { return user(ctx, "nname"); }

	/** Opens the login screen unless a buyer is logged in; cb runs once one is. */
	public static void userLogin(Context ctx, ILoginCallBack cb) {
		// Only one pending callback is kept, so a second call before the login finishes replaces
		// the first.
		if (isUserLogin(ctx)) {
			if (cb != null)
				cb.OnLogin();
		} else {
			loginCallBack = cb;
			toIntent(ctx, UserLoginAct.class);
		}
	}

	public static void userQuit(Activity act) {
		// Removes only the buyer's keys; a stored cook login is left as it is.
		sp(act).edit().remove("user").remove("user_name").remove("user_pic").commit();
		messUtil.logout_user();
	}

	public static String getCookId(Context ctx) {
		String id = cook(ctx, "cid");
		return id.length() > 0 ? id : cook(ctx, "id");
	}

	public static boolean isCookLogin(Context ctx) { return getCookId(ctx).length() > 0; }

	/**
	 * The password saved by saveCook comes first; a cpass field inside the cook record is the
	 * fallback.
	 */
	public static String getCookPass(Context ctx) {
		String s = readPreferences(ctx, "cpass");
		return s.length() > 0 ? s : cook(ctx, "cpass");
	}

	/**
	 * Falls back to the phone, and CheckCook sends this value as the login name.
	 */
	public static String getCookCname(Context ctx) {
		String s = cook(ctx, "cname");
		return s.length() > 0 ? s : getCookPhone(ctx);
	}

	public static String getCookNickname(Context ctx) { return cook(ctx, "nickname"); }
	public static String getCookPhone(Context ctx) { return cook(ctx, "phone"); }
	public static String getCookPic(Context ctx) { return cook(ctx, "pic"); }
	public static String getCookSex(Context ctx) { return cook(ctx, "sex"); }
	public static String getCookAddr(Context ctx) { return cook(ctx, "addr"); }
	public static String getCookNid(Context ctx) { return cook(ctx, "nid"); }
	public static String getCookNname(Context ctx) { return cook(ctx, "nname"); }
	public static String getCookNotice(Context ctx) { return cook(ctx, "notice"); }
	public static int getCookSupply_type(Context ctx) { return getInt(cook(ctx, "supply_type")); }
	public static String getCookSupply_money(Context ctx) { return cook(ctx, "supply_money"); }

	/** Stores the cook login reply ("cook"), its password, chat token and published-foods count. */
	public static void saveCook(Activity act, JsonResult4 j, String cpass) {
		// The reply must be stored first, because the next lines read token and pbfoods_num back
		// through cook(), which parses the stored text. Reordering them would read the previous
		// record.
		writePreferences(act, "cook", JSON.toJSONString(j));
		writePreferences(act, "cpass", getStr(cpass));
		writePreferences(act, "token_c", cook(act, "token"));
		writePreferencesInt(act, "pbfoods_num", getInt(cook(act, "pbfoods_num")));
	}

	public static void cookQuit(Activity act) {
		// Clears the same four keys that saveCook writes, plus the chat token held in messUtil.
		sp(act).edit().remove("cook").remove("cpass").remove("token_c").remove("pbfoods_num").commit();
		messUtil.c_token = null;
	}

	/** Logs the stored cook in again; a refused account is logged out. */
	public static void CheckCook(final Activity act, final ICallBack ick) {
		// With no cook stored, it returns at once without calling ick.
		if (!isCookLogin(act))
			return;
		final String cpass = getCookPass(act);
		HashMap<String, Object> parm = new HashMap<String, Object>();
		parm.put("cname", getCookCname(act));
		parm.put("cpass", cpass);
		// NOLOADING keeps the re-login silent. A network failure goes to the empty onGetBinError,
		// which leaves the stored login untouched.
		getJson(act, getUrl(act, R.string.CookLogin), parm, LoadingType.NOLOADING, new OnCallBack() {
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				if (getInt(getInfoMap(j).get("status")) == 1) {
					saveCook(act, j, cpass);
					if (ick != null)
						ick.OnCallBack();
				} else {
					// Any reply whose status is not 1 logs the cook out before showing the
					// server's message.
					cookQuit(act);
					showTip(act, getStr(getInfoMap(j).get("message")));
				}
			}

			public void onGetBinError(String msg) {
			}

			public void onGet(int p) {
			}
		});
	}

	// ---------------------------------------------------------------- activity registry

	public static void addActivity(Activity act) {
		// Duplicates are skipped, so each activity appears in the list once.
		if (!actset.contains(act))
			actset.add(act);
	}

	private static boolean named(Activity a, String names) {
		// Commas on both sides match whole names only: "MainAct" does not match in "MainActivity".
		// A space after a comma in the list also prevents a match.
		return ("," + names + ",").contains("," + a.getClass().getSimpleName() + ",");
	}

	/** Finishes the live activities whose simple names are in the comma-separated list. */
	public static void cleanAct(String names) {
		// Iterates over a copy, so removing from actset inside the loop cannot cause a
		// ConcurrentModificationException.
		for (Activity a : new ArrayList<Activity>(actset))
			if (named(a, names)) {
				actset.remove(a);
				a.finish();
			}
	}

	public static void cleanActsExcept(String names) {
		// Every activity not named is finished, including the caller when it is missing from the
		// list.
		for (Activity a : new ArrayList<Activity>(actset))
			if (!named(a, names)) {
				actset.remove(a);
				a.finish();
			}
	}

	public static Activity getAct(String name) {
		// Returns the first live match in registration order. Finishing activities are skipped but
		// stay in the list.
		for (Activity a : actset)
			if (a.getClass().getSimpleName().equals(name) && !a.isFinishing())
				return a;
		return null;
	}

	public static boolean hasAct(String name) { return getAct(name) != null; }
	/**
	 * A null activity, one that is finishing, or one without window focus (such as one behind a
	 * dialog) all count as background.
	 */
	public static boolean isBackground(Activity act) { return act == null || act.isFinishing() || !act.hasWindowFocus(); }

	/**
	 * act is finished as well, even if it was never registered.
	 */
	public static void exitApp(Activity act) {
		for (Activity a : new ArrayList<Activity>(actset))
			a.finish();
		actset.clear();
		act.finish();
	}

	public static void exit(Activity act) { exitApp(act); }

	public static void restartApp(Activity act) {
		Intent it = act.getPackageManager().getLaunchIntentForPackage(act.getPackageName());
		if (it == null)
			it = new Intent(act, MainAct.class);
		// CLEAR_TASK together with NEW_TASK clears the current task so the launch screen starts
		// alone; exitApp then finishes the registered activities.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		act.startActivity(it);
		exitApp(act);
	}

	/** Statics lost with the process (screen size, paths, version) are set up again. */
	public static void checkNeedRestart(Activity act) {
		// screenWidth is zero only before initEnv has run in this process.
		if (screenWidth == 0)
			initEnv(act);
	}

	/** App start: screen size, folders, version; the logo screen moves on to the home screen. */
	public static void intiApp(final Activity act) {
		initEnv(act);
		// Only the logo screen moves on, 1.5 s later, and only if it is still open by then.
		if (act instanceof LogoAct)
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					if (!act.isFinishing()) {
						act.startActivity(new Intent(act, MainAct.class));
						act.finish();
					}
				}
			}, 1500);
	}

	private static void initEnv(Activity act) {
		displayWidth(act);
		// getExternalFilesDir gives null when shared storage is unavailable, and the internal
		// files folder is used instead.
		File dir = act.getExternalFilesDir(null);
		APPPATH = (dir != null ? dir : act.getFilesDir()).getAbsolutePath() + "/";
		AppidFPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		IMGFILEPATH_CAMERA = APPPATH + "camera/";
		IMGFILEPATH_UPIMGS = APPPATH + "upimgs/";
		// mkdirs leaves existing folders alone, so running this again changes nothing; its result
		// is not checked.
		new File(IMGFILEPATH_CAMERA).mkdirs();
		new File(IMGFILEPATH_UPIMGS).mkdirs();
		appversionStr = getVersionName(act);
		versionCode = getLocalVerCode(act);
		// In debug mode, values stored under "surl" and "DdUtil.url_test" replace the defaults.
		if (ISDEBUG) {
			surl = readPreferencesInt(act, "surl", surl);
			url_test = readPreferences(act, "DdUtil.url_test");
		}
	}

	/** Marks the order lists and the order screens for a reload after an order changed. */
	public static void doRefreshOrderStatus() {
		// Only sets the static flags; nothing reloads until those screens read them.
		CookMainAct.isRefresh = true;
		OrderListAct.isRefresh = true;
		CookOrderUsersListAct.isRefresh = true;
		CookOrderDetailAct.isRefresh = true;
	}

	// ---------------------------------------------------------------- navigation

	public static void toIntent(Context ctx, Class<?> cls) { start(ctx, new Intent(ctx, cls)); }

	private static void start(Context ctx, Intent it) {
		// A context that is not an Activity has no task of its own, so the intent needs
		// FLAG_ACTIVITY_NEW_TASK. An Activity keeps the new screen in its own task.
		if (!(ctx instanceof Activity))
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(it);
	}

	public static void toFood(Context ctx, int fsid) {
		start(ctx, new Intent(ctx, FoodDetailAct.class).putExtra("fsid", fsid));
	}

	/** Called by reflection too (DhUserProfileActivity): keep it (Context, int). */
	public static void toCook(Context ctx, int cid) { start(ctx, new Intent(ctx, CookDetailAct.class).putExtra("cid", cid)); }

	public static void toNeighbour(Context ctx, String nname, String nid) {
		start(ctx, new Intent(ctx, NeighbourDetailAct.class).putExtra("n_name", nname).putExtra("n_id", nid));
	}

	public static void toUserAddr(Context ctx, int id) {
		start(ctx, new Intent(ctx, UserAddrChangeAct.class).putExtra("id", id));
	}

	public static void toImageBig(Context ctx, String url) {
		start(ctx, new Intent(ctx, ImageBrower.class).putExtra("urls", url).putExtra("url", url));
	}

	public static void toVod(Context ctx, String url) {
		start(ctx, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(getStr(url)), "video/*"));
	}

	public static void toWeb(Context ctx, String url) { toWeb(ctx, null, 0, url); }
	public static void toWeb(Context ctx, String tit, String url) { toWeb(ctx, tit, 0, url); }

	public static void toWeb(Context ctx, String tit, int isapp, String url) {
		// tit may be null, and the shorter overloads pass isapp 0.
		start(ctx, new Intent(ctx, WebViewActivity.class).putExtra("tit", tit).putExtra("isapp", isapp).putExtra("url", url));
	}

	public static void toWebqq(Context ctx, String url) { toWebqq(ctx, null, url); }

	public static void toWebqq(Context ctx, String tit, String url) {
		start(ctx, new Intent(ctx, BrowserActivity.class).putExtra("tit", tit).putExtra("url", url));
	}

	/**
	 * Banner / message links. goto_type as in pushes: 1 cook orders, 2 web page, 3 publish list,
	 * 6 my orders, 7 shop reviews, 8 neighbourhood (nid, nname), 9 shop, 10 dish, 13 articles;
	 * goto_content holds the ids, split by sep.
	 */
	public static void dealGoto(final Activity act, int goto_type, String goto_content, String sep) {
		// An empty goto_content still splits into one element, so c[0] always exists. For type 8
		// the order is nid then nname.
		String[] c = getStr(goto_content).split(java.util.regex.Pattern.quote(sep));
		switch (goto_type) {
		case 1:
			CookMainAct.isRefresh = true;
			toIntent(act, CookMainAct.class);
			break;
		case 2:
			// Type 2 opens the whole goto_content as the address, including any separators.
			toWeb(act, getStr(goto_content));
			break;
		case 3:
			toIntent(act, PublishFoodListAct.class);
			break;
		case 6:
			userLogin(act, new ILoginCallBack() {
				public void OnLogin() {
					toIntent(act, OrderListAct.class);
				}
			});
			break;
		case 7:
			// An id that does not parse becomes 0 through getInt.
			start(act, new Intent(act, CookDianpinAct.class).putExtra("cid", getInt(c[0])));
			break;
		case 8:
			if (c.length >= 2)
				toNeighbour(act, c[1], c[0]);
			break;
		case 9:
			toCook(act, getInt(c[0]));
			break;
		case 10:
			toFood(act, getInt(c[0]));
			break;
		case 13:
			if (isCookLogin(act))
				toIntent(act, FoodMakeCookListAct.class);
			break;
		default:
			// Any other type opens goto_content as a web page only when it starts with http;
			// otherwise the link does nothing.
			if (getStr(goto_content).startsWith("http"))
				toWeb(act, goto_content);
		}
	}

	// ---------------------------------------------------------------- network

	private static String base(Context ctx) { return url_test.length() > 0 ? url_test : System.getProperty("dahuo.server", ctx.getResources().getString(surl)); }

	/** Server address (R.string.server_url) + the endpoint path of the string resource. */
	public static String getUrl(Context ctx, int id) { return base(ctx) + ctx.getResources().getString(id); }

	/** Uploaded files are named relative to this address. */
	public static String getImgBaseUrl(Context ctx) { return base(ctx) + "files/"; }

	/** Points a web page of the app's site at the configured server. */
	public static String adjustUrl(Context ctx, String url) {
		// Swaps the scheme and host, up to the first "/" after the host, for base. Text that is
		// not http(s) or has no such slash comes back unchanged.
		return getStr(url).replaceFirst("^https?://[^/]+/", java.util.regex.Matcher.quoteReplacement(base(ctx)));
	}

	/**
	 * Puts "?" before the first pair and "&" before the rest, judged on the text built so far, so
	 * a url that already has a query gets "&" throughout. Values are appended as getStr text
	 * without escaping.
	 */
	public static String getPostUrl(String url, Map<String, ?> params) {
		StringBuilder b = new StringBuilder(getStr(url));
		if (params != null)
			for (Map.Entry<String, ?> e : params.entrySet())
				b.append(b.indexOf("?") < 0 ? "?" : "&").append(e.getKey()).append("=").append(getStr(e.getValue()));
		return b.toString();
	}

	public static String getQueryString(String url, String key) {
		try {
			// getQueryParameter decodes the value; a missing key or any exception gives "".
			return getStr(Uri.parse(url).getQueryParameter(key));
		} catch (Exception e) {
			return "";
		}
	}

	public static void getJson(Context ctx, String url, OnCallBack cb) {
		// The shorter overloads fill in -1 for the cache time, NOLOADING and no params as needed,
		// and all end in the seven-argument form.
		getJson(ctx, url, -1, LoadingType.NOLOADING, null, cb, null);
	}

	public static void getJson(Context ctx, String url, LoadingType type, OnCallBack cb) {
		getJson(ctx, url, -1, type, null, cb, null);
	}

	public static void getJson(Context ctx, String url, Map<String, ?> params, OnCallBack cb) {
		getJson(ctx, url, -1, LoadingType.NOLOADING, null, cb, params);
	}

	public static void getJson(Context ctx, String url, Map<String, ?> params, LoadingType type, OnCallBack cb) {
		getJson(ctx, url, -1, type, null, cb, params);
	}

	public static void getJson(Context ctx, String url, long cachetime, LoadingType type, OnCallBack cb) {
		getJson(ctx, url, cachetime, type, null, cb, null);
	}

	public static void getJson(Context ctx, String url, long cachetime, LoadingType type, String noDataMsg, OnCallBack cb) {
		getJson(ctx, url, cachetime, type, noDataMsg, cb, null);
	}

	/**
	 * GET (or POST of params) through AQuery; the reply is parsed into JsonResult4 and handed to
	 * cb.onGetFinish on the main thread, a failure to cb.onGetBinError. type picks the loading
	 * layer; noDataMsg (paged lists) fills the page's no-data tip. The cache time is not used.
	 */
	public static void getJson(final Context ctx, final String url, long cachetime, final LoadingType type, final String noDataMsg,
			final OnCallBack cb, Map<String, ?> params) {
		// The loading layers and the no-data tip need an Activity. With any other Context they are
		// skipped, but the request still runs.
		final Activity act = ctx instanceof Activity ? (Activity) ctx : null;
		// The blocking dialog is made only for SYSTEMLOADING on an activity that is not finishing,
		// so no window is opened on a closing screen.
		final ProgressDialog pd = act != null && type == LoadingType.SYSTEMLOADING && !act.isFinishing() ? new ProgressDialog(act) : null;
		if (pd != null) {
			pd.setMessage("加载中...");
			pd.show();
		}
		if (type == LoadingType.PAGELOADING)
			loading(act, 0);
		AjaxCallback<String> ac = new AjaxCallback<String>() {
			@Override
			public void callback(String u, String body, AjaxStatus status) {
				// Dismissing can throw when the activity's window has gone by the time the reply
				// arrives. The error is printed and the reply is still handled.
				if (pd != null && pd.isShowing())
					try {
						pd.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				// A null body or JSON that cannot be mapped to JsonResult4 leaves j null and takes
				// the error path below.
				JsonResult4 j = null;
				try {
					if (body != null)
						j = JSON.parseObject(body, JsonResult4.class, Feature.OrderedField);
				} catch (Exception e) {
					log("getJson " + url + ": " + e);
				}
				// On error the page layer turns to its network-error state, and cb gets the status
				// code and message joined by a space.
				if (j == null) {
					if (type == LoadingType.PAGELOADING)
						loading(act, 2);
					if (cb != null)
						cb.onGetBinError(status.getCode() + " " + getStr(status.getMessage()));
					return;
				}
				if (type == LoadingType.PAGELOADING)
					loading(act, 1);
				// The no-data tip is touched only when noDataMsg is given and the page has
				// R.id.tip_nodata.
				View nd = act == null || noDataMsg == null ? null : act.findViewById(R.id.tip_nodata);
				// Pages other than PageListAct count as empty. A PageListAct already holding rows,
				// as on a later page, never shows the tip for an empty reply.
				boolean listEmpty = !(act instanceof PageListAct) || ((PageListAct) act).list.isEmpty();
				if (nd != null && listEmpty && getResultList(j).isEmpty()) {
					nd.setVisibility(View.VISIBLE);
					View t = act.findViewById(R.id.txt_nodata);
					if (t instanceof TextView)
						((TextView) t).setText(noDataMsg);
				}
				// The callback runs after the tip may have been shown. If the callback filled a
				// PageListAct's list, the check that follows hides the tip again.
				if (cb != null)
					cb.onGetFinish(url, j, status);
				if (nd != null && act instanceof PageListAct && !((PageListAct) act).list.isEmpty())
					nd.setVisibility(View.GONE);
			}
		};
		ac.encoding("UTF-8");
		// The login cookies the server set (AQuery keeps none between requests): calls without uid/cid still name the user.
		if (isUserLogin(ctx))
			ac.cookie("dhuid", getUserId(ctx));
		if (isCookLogin(ctx))
			ac.cookie("dhcid", getCookId(ctx));
		AQuery aq = act != null ? new AQuery(act) : new AQuery(ctx);
		if (params != null)
			aq.ajax(encodeUrl(url), params, String.class, ac);
		else
			aq.ajax(encodeUrl(url), String.class, ac);
	}

	/** Escapes spaces and non-ASCII text typed into query strings. */
	private static String encodeUrl(String url) {
		// Walks code points rather than chars, and escapes each UTF-8 byte as %XX, so "中" becomes
		// "%E4%B8%AD". % and the reserved marks & = ? # pass through, so escaping twice changes
		// nothing.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
			int c = url.codePointAt(i);
			// A space is written as %20 here because URLEncoder would turn it into "+".
			if (c == ' ')
				b.append("%20");
			else if (c > 127 || "\"<>{}|\\^`".indexOf(c) >= 0)
				try {
					b.append(URLEncoder.encode(new String(Character.toChars(c)), "UTF-8"));
				} catch (Exception e) {
					b.appendCodePoint(c);
				}
			else
				b.appendCodePoint(c);
		}
		return b.toString();
	}

	/** The page's loading layer (Base*Activity): 0 shown, 1 hidden, 2 network error. */
	private static void loading(Activity act, int state) {
		// State 0 shows the layer and calls the activity's startLoadingAnim if there is one.
		// States 1 and 2 first try stopLoadingAnim or setError, and the views are changed here
		// only when that method is missing or throws.
		if (act == null)
			return;
		View l = act.findViewById(R.id.loading_net), e = act.findViewById(R.id.error_net);
		if (state == 0) {
			if (l != null)
				l.setVisibility(View.VISIBLE);
			if (e != null)
				e.setVisibility(View.GONE);
			call(act, "startLoadingAnim");
		} else if (!call(act, state == 1 ? "stopLoadingAnim" : "setError")) {
			if (l != null)
				l.setVisibility(View.GONE);
			if (e != null && state == 2)
				e.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * getMethod finds only public no-argument methods, inherited ones included. Any failure,
	 * including an exception thrown inside the method, returns false.
	 */
	private static boolean call(Object o, String method) {
		try {
			o.getClass().getMethod(method).invoke(o);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void stopLoadingAnim(Activity act) { loading(act, 1); }

	/** The "get code" button (tag: its Activity): sends an SMS code to the phone typed in edt_phone. */
	public static View.OnClickListener onClickListenerCode = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The button's tag must hold its Activity before the first click; otherwise act is
			// null and findViewById fails.
			final Activity act = (Activity) v.getTag();
			View e = act.findViewById(R.id.edt_phone);
			// On a page without an edt_phone field, the logged-in buyer's phone is used.
			String phone = e instanceof TextView ? getStr(((TextView) e).getText()).trim() : getUserPhone(act);
			if (phone.length() == 0) {
				showTip(act, "手机号不能为空!");
				return;
			}
			// The phone is added to the query without escaping, apart from what encodeUrl does.
			getJson(act, getUrl(act, R.string.sendSMS) + "?phone=" + phone, LoadingType.SYSTEMLOADING, new OnCallBack() {
				public void onGetFinish(String url, final JsonResult4 j, AjaxStatus status) {
					dealStatus(act, j, new ICallBack() {
						public void OnCallBack() {
							String msg = getStr(getInfoMap(j).get("message"));
							showTip(act, msg.length() > 0 ? msg : "验证码已发送");
							if (!(v instanceof TextView))
								return;
							final CharSequence txt = ((TextView) v).getText();
							v.setEnabled(false);
							// The button stays disabled for 60 s and shows whole seconds left, so
							// 45999 ms shows "45秒". onFinish restores the saved text.
							new CountDownTimer(60000, 1000) {
								public void onTick(long left) {
									((TextView) v).setText(left / 1000 + "秒");
								}

								public void onFinish() {
									((TextView) v).setText(txt);
									v.setEnabled(true);
								}
							}.start();
						}
					});
				}

				public void onGetBinError(String msg) {
				}

				public void onGet(int p) {
				}
			});
		}
	};

	// ---------------------------------------------------------------- tips and dialogs

	public static void showTip(Context ctx, String msg) { toast(ctx, msg, false); }
	public static void showTipNew(Context ctx, String msg, boolean ok) { toast(ctx, msg, false); }
	public static void showTipWin(Context ctx, String msg) { toast(ctx, msg, true); }
	public static void showTipWinCenter(Context ctx, String msg) { toast(ctx, msg, true); }

	private static void toast(final Context ctx, final String msg, final boolean center) {
		// Toast needs a looper thread, so calls from other threads are posted again to the main
		// thread with the same arguments.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					toast(ctx, msg, center);
				}
			});
			return;
		}
		Toast t = Toast.makeText(ctx, getStr(msg), Toast.LENGTH_SHORT);
		if (center)
			t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	/** Popup of a layout (title in R.id.tit, action R.id.btn_ok runs ick, R.id.btn_close closes). */
	public static void showTipWin(Activity act, String tit, int layout, final ICallBack ick) {
		// Each of the three views is optional in the layout, and missing ones are skipped. tit is
		// read as HTML.
		final Dialog d = new Dialog(act, R.style.dialog);
		d.setContentView(layout);
		d.setCanceledOnTouchOutside(true);
		View t = d.findViewById(R.id.tit), ok = d.findViewById(R.id.btn_ok), close = d.findViewById(R.id.btn_close);
		if (t instanceof TextView && tit != null)
			((TextView) t).setText(Html.fromHtml(tit));
		if (ok != null)
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
					if (ick != null)
						ick.OnCallBack();
				}
			});
		if (close != null)
			close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
				}
			});
		d.show();
	}

	public static void showTipWinClose(Context act, String tit, String txt) {
		new AlertDialog.Builder(act).setTitle(tit).setMessage(html(txt)).setPositiveButton("关闭", null).show();
	}

	public static void showTipDialog(Context act, String msg) { showTipDialog(act, msg, null); }

	public static void showTipDialog(Context act, String msg, final ICallBack ick) {
		new AlertDialog.Builder(act).setMessage(html(msg)).setCancelable(false).setPositiveButton("确定", click(ick)).show();
	}

	/**
	 * Newlines become <br> first, because Html.fromHtml would otherwise fold them into spaces.
	 */
	private static CharSequence html(String s) { return s == null ? null : Html.fromHtml(s.replace("\n", "<br>")); }

	private static DialogInterface.OnClickListener click(final ICallBack ick) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int w) {
				if (ick != null)
					ick.OnCallBack();
			}
		};
	}

	public static void showDialog(Context ctx, String msg, ICallBack ick) {
		showDialog(ctx, 0, null, msg, Gravity.CENTER, null, null, ick);
	}

	public static void showDialog(Context act, String msg, int gravity, ICallBack ick) {
		showDialog(act, 0, null, msg, gravity, null, null, ick);
	}

	/** (message, cancel text, confirm text). */
	public static void showDialog(Context act, String msg, String btnNo, String btnOk, ICallBack ick) {
		// This overload takes cancel before confirm, but it passes them on in confirm-then-cancel
		// order as the others do.
		showDialog(act, 0, null, msg, Gravity.CENTER, btnOk, btnNo, ick);
	}

	public static void showDialog(Context act, String msg, int gravity, String btnOk, String btnNo, ICallBack ick) {
		showDialog(act, 0, null, msg, gravity, btnOk, btnNo, ick);
	}

	public static void showDialog(Context act, String tit, String msg, int gravity, String btnOk, String btnNo, ICallBack ick) {
		showDialog(act, 0, tit, msg, gravity, btnOk, btnNo, ick);
	}

	/** Confirm dialog: ick runs on btnOk ("确定" when null), btnNo ("取消") only closes. */
	public static void showDialog(Context act, int icon, String tit, String msg, int gravity, String btnOk, String btnNo, ICallBack ick) {
		// A null label picks the default text, and the negative button never runs ick.
		AlertDialog.Builder b = new AlertDialog.Builder(act).setMessage(html(msg))
				.setPositiveButton(btnOk == null ? "确定" : btnOk, click(ick)).setNegativeButton(btnNo == null ? "取消" : btnNo, null);
		if (getStr(tit).length() > 0)
			b.setTitle(tit);
		if (icon != 0)
			b.setIcon(icon);
		AlertDialog d = b.show();
		// The message view exists only after show(), so its gravity is set afterwards.
		View m = d.findViewById(android.R.id.message);
		if (m instanceof TextView)
			((TextView) m).setGravity(gravity);
	}

	public static void showAliDialog(Context act, String name, String account, ICallBack ick) {
		showDialog(act, "请确认支付宝信息", "真实姓名: " + name + "\n支付宝帐号: " + account, Gravity.LEFT, null, null, ick);
	}

	public static void showOutDialog(Context act, ICallBack ick) { showDialog(act, "确定出货吗?", ick); }

	public static void showChoiceDialog(Context act, String[] items, IChoiceCallBack cb) {
		showChoiceDialogAndroid(act, items, cb);
	}

	public static void showChoiceDialogAndroid(Context act, String[] items, final IChoiceCallBack cb) {
		new AlertDialog.Builder(act).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				if (cb != null)
					cb.OnCallBack(which);
			}
		}).show();
	}

	/** Discount picker: "9.5折" down to "1折", the current one checked. */
	public static void showDiscountDlg(Context act, String current, final ICallBackString cb) {
		// 18 steps of 0.5 from 9.5 down to 9.5 - 17 × 0.5 = 1; formatMoney drops ".0", so 9.0
		// appears as "9折".
		final String[] items = new String[18];
		int sel = -1;
		for (int i = 0; i < items.length; i++) {
			items[i] = formatMoney(9.5 - i * 0.5) + "折";
			// current may come with or without 折. With no match, sel stays -1 and nothing is
			// checked.
			if (items[i].equals(current) || items[i].equals(current + "折"))
				sel = i;
		}
		new AlertDialog.Builder(act).setSingleChoiceItems(items, sel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
				// cb is called without a null check, so it must not be null.
				cb.OnCallBack(items[which]);
			}
		}).show();
	}

	/** Text input dialog: ok gets the field on "确定", other on "取消". */
	public static void showInputDlg(final Activity act, String tit, String txt, final ICallBackStr ok, final ICallBackStr other) {
		final EditText edt = new EditText(act);
		edt.setText(getStr(txt));
		new AlertDialog.Builder(act).setTitle(tit).setView(edt).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int w) {
				hideboardOfDlg(act, edt);
				if (ok != null)
					ok.OnCallBack(edt);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int w) {
				hideboardOfDlg(act, edt);
				if (other != null)
					other.OnCallBack(edt);
			}
		}).show();
		showKeyboardOfDlg(act, edt);
	}

	public static void hideboardOfDlg(Activity act) { hideboardOfDlg(act, null); }

	public static void hideboardOfDlg(Activity act, EditText edt) {
		// Without an EditText, the focused view's window token is used. If nothing has focus,
		// nothing happens.
		View v = edt != null ? edt : act.getCurrentFocus();
		if (v != null)
			((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void showKeyboardOfDlg(Activity act, EditText edt) {
		edt.requestFocus();
		((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);
	}

	/** Title bar: R.id.txt_tit, and the right-hand text button R.id.txt_right (hidden without text). */
	public static void setTitle(Activity act, String tit) { setTitle(act, tit, null, null); }

	public static void setTitle(Activity act, String tit, String btn, final ICallBack ick) {
		View t = act.findViewById(R.id.txt_tit), r = act.findViewById(R.id.txt_right);
		if (t instanceof TextView)
			((TextView) t).setText(getStr(tit));
		if (r instanceof TextView) {
			((TextView) r).setText(getStr(btn));
			// The listener is set even while the button is hidden, and a null ick makes taps do
			// nothing.
			r.setVisibility(getStr(btn).length() > 0 ? View.VISIBLE : View.GONE);
			r.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (ick != null)
						ick.OnCallBack();
				}
			});
		}
	}

	public static void setHint(MyQuery aq, int id, String hint) {
		View v = aq.id(id).getView();
		if (v instanceof TextView)
			((TextView) v).setHint(hint);
	}

	/** Click with a short press animation; the listener's onAnimationEnd carries the action. */
	public static void setClick(Activity act, int id, final Animation.AnimationListener l) {
		View v = act.findViewById(id);
		if (v != null)
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View cv) {
					// Scales to 90% around the view's centre for 100 ms. onAnimationEnd is posted
					// for the next main-loop turn, not for the animation's real end, so the action
					// starts almost at once.
					final Animation a = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, cv.getWidth() / 2f, cv.getHeight() / 2f);
					a.setDuration(100);
					l.onAnimationStart(a);
					cv.startAnimation(a);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							l.onAnimationEnd(a);
						}
					});
				}
			});
	}

	/** Long press on a review row copies its text. */
	public static void setCopyDp(final Activity act, ListView lv, final ArrayList list) {
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> p, View v, int pos, long id) {
				// Positions past the data, such as a footer row, return false so the long press is
				// not consumed.
				if (pos >= list.size())
					return false;
				ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("dp", getStr(getHashMap(list.get(pos)).get("dianpin"))));
				showTip(act, "已复制");
				return true;
			}
		});
	}

	public static View addHead(MyQuery aq, ListView lv, int layout) {
		View v = aq.inflate(null, layout, null);
		lv.addHeaderView(v);
		return v;
	}

	public static View addFooter(MyQuery aq, ListView lv, int layout) {
		View v = aq.inflate(null, layout, null);
		lv.addFooterView(v);
		return v;
	}

	/** Sizes a view to the screen width (less margin) keeping the w:h ratio. */
	public static void setFillView(Context ctx, View v, float w, float h) { setFillView(ctx, v, w, h, 0); }

	public static void setFillView(Context ctx, int id, float w, float h) {
		if (ctx instanceof Activity)
			setFillView(ctx, ((Activity) ctx).findViewById(id), w, h, 0);
	}

	public static void setFillView(Context ctx, View v, float w, float h, int margin) {
		if (v == null || w <= 0)
			return;
		// Height keeps the ratio h/w: a 1080px width with w 16 and h 9 gives 607px, truncated.
		int sw = (screenWidth > 0 ? screenWidth : ctx.getResources().getDisplayMetrics().widthPixels) - margin;
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// A view not yet in a parent has no LayoutParams, so plain ones are made; width and height
		// are then set in both cases.
		if (lp == null)
			lp = new ViewGroup.LayoutParams(sw, (int) (sw * h / w));
		lp.width = sw;
		lp.height = (int) (sw * h / w);
		v.setLayoutParams(lp);
	}

	/** Home list tiles: two per row. */
	public static void setMainFoodListFillView(Activity act, View v, float w, float h) {
		// The margin is half the screen, so a tile takes the other half: 1080px with 300:300 gives
		// 540×540.
		setFillView(act, v, w, h, (screenWidth > 0 ? screenWidth : act.getResources().getDisplayMetrics().widthPixels) / 2);
	}

	/** One tile of a home row (slot 1 or 2): the picture, and the play icon when it has a video. */
	public static void setMainPic(Activity act, HashMap<String, Object> map, View row, View pic_v, View player, View rl_player,
			ImageView img_play_back, ImageView img_play, String pic, int slot) {
		// Slot 1 reads vodurl and vodimg; any other slot reads vodurl2 and vodimg2.
		final String vodurl = getStr(map.get(slot == 1 ? "vodurl" : "vodurl2"));
		boolean vod = vodurl.length() > 0;
		if (rl_player != null)
			rl_player.setVisibility(vod ? View.VISIBLE : View.GONE);
		// The player is hidden first, so a row that is drawn again starts from the cover.
		if (player != null)
			player.setVisibility(View.GONE);
		if (img_play_back != null && vod)
			new MyQuery(act).id(img_play_back).image(getStr(map.get(slot == 1 ? "vodimg" : "vodimg2")));
		if (img_play != null) {
			img_play.setVisibility(vod ? View.VISIBLE : View.GONE);
			// v is the play icon itself, hidden while the in-tile player runs. Without a
			// VideoPlayer, the url goes to an outside app through toVod.
			img_play.setOnClickListener(v -> {
				// plays in the tile: the cover and play icon give way to the player
				if (player instanceof org.yczbj.ycvideoplayerlib.VideoPlayer) {
					v.setVisibility(View.GONE);
					player.setVisibility(View.VISIBLE);
					((org.yczbj.ycvideoplayerlib.VideoPlayer) player).setUp(vodurl, null);
					((org.yczbj.ycvideoplayerlib.VideoPlayer) player).start();
				} else
					toVod(act, vodurl);
			});
		}
		if (pic_v != null) {
			pic_v.setVisibility(View.VISIBLE);
			setMainFoodListFillView(act, pic_v, 300f, 300f);
			if (pic_v instanceof ImageView && getStr(pic).length() > 0)
				new MyQuery(act).id(pic_v).image(pic);
		}
	}

	private static final int[] STARS = { R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5 };
	private static final int[] STARS2 = { R.id.star12, R.id.star22, R.id.star32, R.id.star42, R.id.star52 };

	/** Lights rate (rounded) of the five stars; the rest are grey. */
	private static void stars(MyQuery aq, Map<String, Object> map, View v, int[] ids, String key) {
		// Math.round sends halves up, so 3.5 lights four stars and 3.4 lights three. A rate above
		// 5 lights all of them, and a missing rate lights none.
		long rate = Math.round(getDoubleZero(map.get(key)));
		for (int i = 0; i < ids.length; i++) {
			View s = v.findViewById(ids[i]);
			if (s != null)
				aq.id(s).image(i < rate ? R.drawable.star : R.drawable.star_g);
		}
	}

	public static void setStarsAndSellNum(MyQuery aq, Map<String, Object> map, View v) { stars(aq, map, v, STARS, "rate"); }

	public static void setStarsAndSellNum_Half(MyQuery aq, Map<String, Object> map, View v) {
		stars(aq, map, v, STARS, "rate");
	}

	public static void setStarsAndSellNum_Half2(MyQuery aq, Map<String, Object> map, View v) {
		stars(aq, map, v, STARS2, "rate2");
	}

	/** One star per VIP level. */
	public static void setVip_level(MyQuery aq, HashMap<String, Object> map, LinearLayout ll) {
		ll.removeAllViews();
		// A level of zero, a negative level or a missing level adds no stars.
		for (int i = 0; i < getInt(map.get("vip_level")); i++) {
			ImageView iv = new ImageView(ll.getContext());
			iv.setImageResource(R.drawable.star);
			ll.addView(iv);
		}
	}

	/** Indicator dots of a banner, the first one selected. */
	public static ArrayList<ImageView> init_Point(Activity act, LinearLayout ll, int n) {
		ArrayList<ImageView> l = new ArrayList<ImageView>();
		ll.removeAllViews();
		// At density 3 each dot is 18px with 9px on either side.
		int s = Dp2Px(act, 6);
		for (int i = 0; i < n; i++) {
			ImageView iv = new ImageView(act);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(s, s);
			lp.setMargins(s / 2, 0, s / 2, 0);
			ll.addView(iv, lp);
			l.add(iv);
		}
		changeIndicator(l, 0);
		return l;
	}

	public static void changeIndicator(ArrayList<ImageView> l, int index) {
		for (int i = 0; i < l.size(); i++)
			l.get(i).setImageResource(i == index ? R.drawable.round_orange : R.drawable.round_gray_txt);
	}

	/** Tapping the image opens the picture browser over all pictures ("imgsrc"), at this one. */
	public static void setImgClick(final Activity act, final ArrayList<HashMap<String, Object>> list, final HashMap<String, Object> map, ImageView iv) {
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StringBuilder b = new StringBuilder();
				// Each entry adds a leading comma, so two images give ",a,b".
				for (HashMap<String, Object> m : list)
					b.append(",").append(getStr(m.get("imgsrc")));
				act.startActivity(new Intent(act, ImageBrower.class).putExtra("urls", b.toString()).putExtra("url", getStr(map.get("imgsrc"))));
			}
		});
	}

	/**
	 * Makes the list exactly as tall as its rows. Each row is built fresh from the adapter,
	 * measured against the list width (or screenWidth before layout), and the heights are summed.
	 */
	public static void setListViewHeightBasedOnChildren(ListView lv, ListAdapter ad) {
		if (ad == null)
			return;
		int h = 0;
		for (int i = 0; i < ad.getCount(); i++) {
			View item = ad.getView(i, null, lv);
			item.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth() > 0 ? lv.getWidth() : screenWidth, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			h += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams lp = lv.getLayoutParams();
		// Adds one divider between each pair of rows: three 100px rows with a 2px divider give
		// 304px.
		lp.height = h + lv.getDividerHeight() * Math.max(0, ad.getCount() - 1);
		lv.setLayoutParams(lp);
	}

	// ---------------------------------------------------------------- phone and SMS

	public static void callPhone(Context ctx, String phone) {
		start(ctx, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getStr(phone))));
	}

	public static void callDelay(Activity act, String phone) { callPhone(act, phone); }
	public static void callKf(Activity act) { callPhone(act, kfphone.length() > 0 ? kfphone : kf400); }

	/** Opens the SMS composer for the phone number(s). */
	public static void sendSMS(Context ctx, String phones, String body) {
		// Commas become ";" so several numbers share one message.
		Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + getStr(phones).replace(",", ";")));
		start(ctx, it.putExtra("sms_body", getStr(body)));
	}

	public static void callAndSms(final Context ctx, final String phone) {
		showChoiceDialog(ctx, new String[] { "拨打电话", "发送短信" }, new IChoiceCallBack() {
			public void OnCallBack(int which) {
				if (which == 0)
					callPhone(ctx, phone);
				else
					sendSMS(ctx, phone, "");
			}
		});
	}

	public static void callCook(Activity act, int cid, String phone, String name) {
		callCookOrUser(act, cid, phone, name, 1, 0);
	}

	/** Contact a cook (type 1) or a buyer (type 2): chat, call or SMS. */
	public static void callCookOrUser(final Activity act, final int id, final String phone, final String name, final int type, int extra) {
		// With no phone there is nothing to dial or text, so chat opens directly.
		if (getStr(phone).length() == 0) {
			messUtil.startChatToCookOrUser(act, id, phone, name, type);
			return;
		}
		showChoiceDialog(act, new String[] { "在线联系", "拨打电话 " + phone, "发送短信" }, new IChoiceCallBack() {
			public void OnCallBack(int which) {
				if (which == 0)
					messUtil.startChatToCookOrUser(act, id, phone, name, type);
				else if (which == 1)
					callPhone(act, phone);
				else
					sendSMS(act, phone, "");
			}
		});
	}

	// ---------------------------------------------------------------- images and files

	/** The stored form of a picture address: without its size/quality suffix. */
	public static String dealpic(Object o) {
		String s = getStr(o);
		// Cuts at the first "?", so "a.jpg?w=200" gives "a.jpg". A "?" at index 0 is kept, because
		// the test is > 0.
		return s.indexOf('?') > 0 ? s.substring(0, s.indexOf('?')) : s;
	}

	public static void delFolder(Activity act, String path, Object o) { del(new File(getStr(path))); }

	/**
	 * Depth first: children go before their folder, since a folder with contents cannot be
	 * deleted. listFiles is null for a plain file, which ends the recursion.
	 */
	private static void del(File f) {
		File[] fs = f.listFiles();
		if (fs != null)
			for (File c : fs)
				del(c);
		f.delete();
	}

	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Matrix m = new Matrix();
		m.postRotate(degree);
		// Filtering smooths the turned pixels; at 90 or 270 degrees the width and height swap.
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}

	public static Bitmap toRoundCorner(Bitmap bm, int px) {
		Bitmap out = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		Paint p = new Paint();
		p.setAntiAlias(true);
		Rect r = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		// The rounded rectangle is drawn as a mask, and SRC_IN then keeps the bitmap's pixels only
		// inside it, leaving the corners transparent in the ARGB_8888 copy.
		c.drawRoundRect(new RectF(r), px, px, p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		c.drawBitmap(bm, r, r, p);
		return out;
	}

	/** Writes the bitmap as JPEG; compress: at most cutSize px on the long side, quality 75. */
	public static void SaveStream(Activity act, Bitmap bm, String path, boolean compress) {
		if (bm == null)
			return;
		try {
			File f = new File(path);
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			Bitmap b = bm;
			int max = Math.max(bm.getWidth(), bm.getHeight());
			// Scales the long side down to cutSize with integer maths: 1600×1200 with cutSize 800
			// gives 800×600.
			if (compress && max > cutSize)
				b = Bitmap.createScaledBitmap(bm, bm.getWidth() * cutSize / max, bm.getHeight() * cutSize / max, true);
			FileOutputStream out = new FileOutputStream(f);
			// A failing write is only printed; the caller is not told.
			b.compress(Bitmap.CompressFormat.JPEG, compress ? 75 : 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveImgToGallery(Activity act, Bitmap bm) {
		try {
			// The title is "dahuo" plus the current milliseconds, so each save gets a new name.
			MediaStore.Images.Media.insertImage(act.getContentResolver(), bm, "dahuo" + System.currentTimeMillis(), "");
			showTip(act, "已保存到相册");
		} catch (Exception e) {
			showTip(act, "保存失败");
		}
	}

	// ---------------------------------------------------------------- device

	public static void log(String msg) { Log.d("dahuo", String.valueOf(msg)); }

	public static void displayWidth(Activity act) {
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Adds 0.5 to round to the nearest pixel: 5dp at density 1.5 is 7.5 and becomes 8.
	 */
	public static int Dp2Px(Context ctx, int dp) { return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f); }
	public static int getAndroidSDKVersion() { return Build.VERSION.SDK_INT; }

	public static String getVersionName(Context ctx) {
		try {
			return getStr(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
		} catch (Exception e) {
			return "";
		}
	}

	public static int getLocalVerCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** "1.7.2" gives 172. */
	public static int getVersionNameInt(Context ctx) { return getInt(getVersionName(ctx).replaceAll("\\D", "")); }

	public static String getMetaDataValue(Context ctx, String key) {
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData == null ? "" : getStr(ai.metaData.get(key));
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLocalMacAddress(Context ctx) {
		try {
			// Any exception on the way, such as a missing Wi-Fi service, gives "".
			return getStr(((WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * -1 means no city has been stored.
	 */
	public static int getLocationCityId(Context ctx) { return readPreferencesInt(ctx, "localcityid", -1); }

	/** The last fix as {lng, lat}; {0, 0} while there is none. */
	public static double[] getXy_baidu(Context ctx) {
		if (LocationHandler.lastLocation == null)
			return new double[] { 0, 0 };
		return new double[] { LocationHandler.lastLocation.getLongitude(), LocationHandler.lastLocation.getLatitude() };
	}

	/** GCJ-02 to Baidu (BD-09) coordinates. */
	public static LatLng toBaiduX(LatLng p) {
		// Moves the point to polar form, nudges the radius and angle slightly, and returns to x/y
		// with fixed offsets. The sine part becomes the latitude.
		double x = p.longitude, y = p.latitude, k = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * k);
		double t = Math.atan2(y, x) + 0.000003 * Math.cos(x * k);
		return new LatLng(z * Math.sin(t) + 0.006, z * Math.cos(t) + 0.0065);
	}

	private static NetworkInfo net(Context ctx) {
		return ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/** "WIFI", "MOBILE", or "" without a network. */
	public static String checkNetKind(Context ctx) {
		NetworkInfo n = net(ctx);
		// Upper-cases the platform's type name, so any other type also comes back under its own
		// name.
		return n == null ? "" : getStr(n.getTypeName()).toUpperCase();
	}

	public static boolean CheckNetwork(Context ctx, boolean tip) {
		NetworkInfo n = net(ctx);
		// A network that is only connecting counts as unavailable.
		boolean ok = n != null && n.isConnected();
		if (!ok && tip)
			showTip(ctx, "网络连接不可用,请检查网络");
		return ok;
	}
}
