// Stand-in for NetEase NIM SDK internals that the project's LBS class com.netease.nimlib.m.c.b.b calls:
// the built-in server addresses, settings pointing at this machine: a() the LBS url (dahuo.nim.lbs),
// b() the default link address (dahuo.nim.link).
package com.netease.nimlib.d;

public class c {
	public static String a() {
		return System.getProperty("dahuo.nim.lbs", "http://127.0.0.1:18080/lbs");
	}

	public static String b() {
		return System.getProperty("dahuo.nim.link", "127.0.0.1:18081");
	}
}
