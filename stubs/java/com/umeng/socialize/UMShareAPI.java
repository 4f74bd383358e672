// Stand-in for umeng share: the activity-result hook. The share stand-in reports results at once, so no
// result ever waits here.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
	private static final UMShareAPI api = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return api;
	}

	/**
	 * Empty here, while umeng's UMShareAPI passes the result on to the share or login handler that
	 * is waiting for it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
