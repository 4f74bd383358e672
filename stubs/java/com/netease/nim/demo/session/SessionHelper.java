// Stand-in for the NetEase NIM demo session helper.
package com.netease.nim.demo.session;

import com.netease.nim.uikit.session.SessionCustomization;

public class SessionHelper {
	public static SessionCustomization getP2pCustomization() {
		return new SessionCustomization();
	}
}
