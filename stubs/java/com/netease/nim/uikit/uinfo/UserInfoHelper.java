// Stand-in for the NetEase NIM UIKit user-info helper. The stand-in has no user profiles, so an
// account's title is the account itself ("我" for the logged-in one).
package com.netease.nim.uikit.uinfo;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class UserInfoHelper {
	public static String getUserTitleName(String account, SessionTypeEnum type) {
		return account != null && account.equals(AuthService.account()) ? "我" : account;
	}
}
