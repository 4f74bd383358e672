// Stand-in for NetEase NIM SDK internals that the project's LBS class com.netease.nimlib.m.c.b.b calls:
// JSON helpers.
package com.netease.nimlib.q;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class d {
	/** The array under the key, or null. */
	public static JSONArray g(JSONObject o, String key) {
		return o.optJSONArray(key);
	}

	public static String a(JSONArray a, int i) {
		return a.optString(i);
	}

	public static JSONArray b(String s) throws JSONException {
		return new JSONArray(s);
	}
}
