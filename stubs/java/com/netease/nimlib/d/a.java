// Stand-in for NetEase NIM SDK internals that the project's LBS class com.netease.nimlib.m.c.b.b calls:
// which server environment is in use: a() test, b() pre-release (system property dahuo.nim.env), else
// release.
package com.netease.nimlib.d;

public class a {
	public static boolean a() {
		return "test".equals(System.getProperty("dahuo.nim.env"));
	}

	public static boolean b() {
		return "pre".equals(System.getProperty("dahuo.nim.env"));
	}
}
