// Stand-in for NetEase NIM SDK internals that the project's LBS class com.netease.nimlib.m.c.b.b calls:
// the SDK log (b debug, c info, d error with cause, e error), written to the Android log.
package com.netease.nimlib.i;

import android.util.Log;

public class b {
	public static void b(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void c(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
