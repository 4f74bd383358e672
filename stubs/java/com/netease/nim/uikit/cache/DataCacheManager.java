// Stand-in for the NetEase NIM UIKit data cache: the stand-in keeps no user/team cache to build.
package com.netease.nim.uikit.cache;

public class DataCacheManager {
	public static void buildDataCacheAsync() {
	}
}
