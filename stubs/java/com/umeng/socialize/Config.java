// Stand-in for umeng share: global settings.
package com.umeng.socialize;

public class Config {
	public static String REDIRECT_URL;
}
