// Stand-in for the NetEase NIM UIKit entry point: opens the P2P chat screen.
package com.netease.nim.uikit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class NimUIKit {
	/** The stand-in keeps no user-info cache. */
	public static void clearCache() {
	}

	public static void startChatting(Context context, String account, SessionTypeEnum type, SessionCustomization customization, IMMessage anchor) {
		Intent intent = new Intent(context, P2PMessageActivity.class);
		intent.putExtra("account", account);
		intent.putExtra("customization", customization);
		if (anchor != null)
			intent.putExtra("anchor", anchor);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
