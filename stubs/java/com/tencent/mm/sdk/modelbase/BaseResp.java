// Stand-in for the old WeChat SDK: WeChat's response to the app (a share or sign-in result).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;

	/**
	 * The SDK defines more codes than these, such as ERR_COMM, ERR_SENT_FAILED and ERR_UNSUPPORT.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
