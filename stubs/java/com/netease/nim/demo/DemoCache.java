// Stand-in for the NetEase NIM demo cache: the account the app logged in with.
package com.netease.nim.demo;

public class DemoCache {
	private static String account;

	public static void setAccount(String account) {
		DemoCache.account = account;
	}

	public static void clear() {
		account = null;
	}
}
