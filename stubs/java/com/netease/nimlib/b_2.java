// Stand-in for NetEase NIM SDK internals that the project's LBS class com.netease.nimlib.m.c.b.b calls:
// the SDK identity sent with an LBS request (device id of this process, app key from dahuo.nim.appkey).
package com.netease.nimlib;

import java.util.UUID;

public class b_2 {
	private static final String deviceId = UUID.randomUUID().toString().replace("-", "");

	public static String b() {
		return deviceId;
	}

	public static String j() {
		return System.getProperty("dahuo.nim.appkey", "dahuo");
	}
}
