// Stand-in for NetEase NIM SDK internals that the project's LBS class com.netease.nimlib.m.c.b.b calls:
// the stored LBS addresses (JSON arrays as text), kept in memory. Setters a..f and getters b..g pair up
// in order: link (release, test, pre-release), then default link (release, test, pre-release).
package com.netease.nimlib.m;

public class d_2 {
	private static final String[] v = new String[6];

	public static void a(String s) {
		v[0] = s;
	}

	public static void b(String s) {
		v[1] = s;
	}

	public static void c(String s) {
		v[2] = s;
	}

	public static void d(String s) {
		v[3] = s;
	}

	public static void e(String s) {
		v[4] = s;
	}

	public static void f(String s) {
		v[5] = s;
	}

	public static String b() {
		return v[0];
	}

	public static String c() {
		return v[1];
	}

	public static String d() {
		return v[2];
	}

	public static String e() {
		return v[3];
	}

	public static String f() {
		return v[4];
	}

	public static String g() {
		return v[5];
	}
}
