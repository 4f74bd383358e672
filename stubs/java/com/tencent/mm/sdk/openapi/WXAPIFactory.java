// Stand-in for the old WeChat SDK: makes the API object.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// The context and checkSignature are ignored here, so no check is made on the WeChat app's
		// signature, which the SDK can do.
		return new IWXAPI(appId);
	}
}
