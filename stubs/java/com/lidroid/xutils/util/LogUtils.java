// Stand-in for xUtils 2 (com.lidroid.xutils): log settings the app assigns.
package com.lidroid.xutils.util;

public class LogUtils {
	public static String customTagPrefix = "";
	public static boolean allowI = true;
}
