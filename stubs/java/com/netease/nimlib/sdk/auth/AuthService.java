// Stand-in for the NetEase NIM SDK login service, in process: a login with an account and a non-empty
// token (the one the app got from its server) succeeds and makes that account the current one; an empty
// account or token fails with code 302.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public class AuthService {
	private static volatile String account;

	public AbortableFuture<LoginInfo> login(LoginInfo info) {
		if (info.getAccount() == null || info.getAccount().length() == 0 || info.getToken() == null || info.getToken().length() == 0)
			return new AbortableFuture<LoginInfo>(null, 302);
		account = info.getAccount();
		return new AbortableFuture<LoginInfo>(info, 200);
	}

	public void logout() {
		account = null;
	}

	/** The logged-in account, or null. */
	public static String account() {
		return account;
	}
}
