package com.calrilix.dahuo;

/**
 * Process-wide values: the device key (AndroidUtil.getPrimaryKey) and the splash ad (LogoAdAct).
 */
public class Preferences {
	public static String PRIMARYKEY;
	public static String LogoAd;
}
