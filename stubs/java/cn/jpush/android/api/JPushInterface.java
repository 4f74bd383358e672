// Stand-in for JPush (push service). Nothing is sent or received: init gives this install a registration
// id (random, kept in the "jpush" preferences); the constants name the broadcasts and extras that the
// app's receiver reads.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	public static void init(Context context) {
		getRegistrationID(context);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static String getRegistrationID(Context context) {
		SharedPreferences p = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		String id = p.getString("registration_id", null);
		if (id == null) {
			// The id is made locally, so it exists at once; the JPush SDK gets its id from its
			// server and may give an empty string before registering.
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
			p.edit().putString("registration_id", id).commit();
		}
		return id;
	}
}
