// Stand-in for the old WeChat SDK API object. No WeChat app: a response comes back to the app as an
// intent carrying the int extra EXTRA_ERRCODE (the share stand-in sends it), which handleIntent hands to
// the handler's onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class IWXAPI {
	public static final String EXTRA_ERRCODE = "wx_resp_errcode";
	private String appId;

	IWXAPI(String appId) {
		this.appId = appId;
	}

	public boolean registerApp(String appId) {
		this.appId = appId;
		return appId != null && appId.length() > 0;
	}

	/**
	 * Reads only EXTRA_ERRCODE and never calls onReq, while the SDK also passes WeChat's requests
	 * to onReq.
	 */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_ERRCODE))
			return false;
		BaseResp resp = new BaseResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
		handler.onResp(resp);
		return true;
	}
}
