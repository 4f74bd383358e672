/*
 * Listener that receives an int progress value, a finished request's URL with JsonResult4 and
 * AjaxStatus, or a failing URL.
 */
package com.taldario.util;

import com.androidquery.callback.AjaxStatus;
import com.calrilix.bean.JsonResult4;

public interface OnCallBack {
	public abstract void onGet(int progress);
	public abstract void onGetFinish(String url,JsonResult4 result,AjaxStatus status);
	public abstract void onGetBinError(String url);
}
