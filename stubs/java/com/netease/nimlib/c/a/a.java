// Stand-in for NetEase NIM SDK internals that the project's LBS class com.netease.nimlib.m.c.b.b calls:
// the SDK's background thread, given as a Handler.
package com.netease.nimlib.c.a;

import android.os.Handler;
import android.os.HandlerThread;

public class a {
	private static a instance;
	private final Handler handler;

	private a() {
		HandlerThread thread = new HandlerThread("NIM-background");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public static synchronized a a() {
		if (instance == null)
			instance = new a();
		return instance;
	}

	public Handler b() {
		return handler;
	}
}
