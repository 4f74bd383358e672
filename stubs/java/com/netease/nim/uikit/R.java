// Stand-in for the NetEase NIM UIKit resources the app names (com.netease.nim.uikit.R): plain ids; the
// UIKit stand-ins build these views in code (see UserProfileActivity).
package com.netease.nim.uikit;

public final class R {
	public static final class layout {
		public static final int dhuser_profile_activity = 0x7e010001;
	}

	public static final class string {
		public static final int user_profile = 0x7e020001;
	}

	public static final class id {
		public static final int toolbar = 0x7e030001;
		public static final int to_cook = 0x7e030002;
	}
}
