/*
 * Bridge whose @JavascriptInterface methods let script in a WebView page act on the hosting
 * activity: navigating, copying or sharing text, calling, opening screens, syncing the cart and
 * returning picked values. Each getInstance call returns a new instance bound to the given
 * activity and also records that activity and the base URL in static fields. Calls that touch
 * views are posted with runOnUiThread. The others run directly on whatever thread the WebView
 * calls them from.
 */
package com.taldario.util;

import android.content.ClipboardManager;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.taldario.act.BaseActivity;
import com.calrilix.dahuo.CookDetailAct;
import com.calrilix.dahuo.CookOrderDetailAct;

import framework.util.DdUtil;
import framework.util.OrderUtil;
import framework.util.ShareUtil;

import java.util.HashMap;

public class WebJs {
	static boolean frommessage;
	private static HashMap<String, String> tjmap = new HashMap<String, String>();
	static WebJs webJs = new WebJs();
	/**
	 * Overwritten by every getInstance call, so it holds the latest bridge's activity; the
	 * instance methods use act instead.
	 */
	static BaseActivity mthis;
	private BaseActivity act;
	static String baseurl;
	static boolean isneedparm;

	/**
	 * Behaves exactly like the two-argument overload below.
	 */
	public static WebJs getInstance(BaseActivity mthis_, String baseurl_,
			WebView webView_) {
		mthis = mthis_;
		baseurl = baseurl_;
		WebJs js = new WebJs();
		js.act = mthis_;
		return js;
	}

	public static WebJs getInstance(BaseActivity mthis_, String baseurl_) {
		mthis = mthis_;
		baseurl = baseurl_;
		WebJs js = new WebJs();
		js.act = mthis_;
		return js;
	}

	@JavascriptInterface
	public void toWeb(String url) {
		DdUtil.toWeb(act, url);
	}

	@JavascriptInterface
	public void copyTxt(String txt) {
		ClipboardManager cmb = (ClipboardManager) act
				.getSystemService(act.CLIPBOARD_SERVICE);
		cmb.setText(txt);
		DdUtil.showTip(act, "已复制到剪贴板!");
	}

	@JavascriptInterface
	public void copyWx(final String txt) {
		// The try covers only posting the Runnable; an exception thrown later inside run is not
		// caught here.
		try {
			act.runOnUiThread(new Runnable() {

				public void run() {
					ShareUtil.CopyOrshareTxt(act,
							txt.replaceAll("┬", "\n"));
				}
			});
		} catch (Exception e) {
		}
	}
	@JavascriptInterface
	public void makecall(String phone) {
		DdUtil.callPhone(act,phone);
	}
	//返回到前一页，然后手动加载
	@JavascriptInterface
	public void toCloseAndReturnVal(String sel_id, String sel_addr) {
		try {
			// Flags the cook order detail screen for refresh before the page closes.
			CookOrderDetailAct.isRefresh = true;
			DdUtil.doRefreshOrderStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		act.finish();
	}
	
	//关闭当前webview页面
	@JavascriptInterface
	@Deprecated
	public void toCloseCurrentPage() {
		try {
			DdUtil.doRefreshOrderStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		act.finish();
	}

	// 关闭当前页
	@JavascriptInterface
	public void getSelAddr(String sel_id, String sel_addr) {
		try {
			Intent it = new Intent();
			it.putExtra("sel_id", sel_id);
			it.putExtra("sel_addr", sel_addr);
			// Result code 777 with extras sel_id and sel_addr goes back to whichever activity
			// started this one for a result.
			act.setResult(777, it);
			act.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public void getids(String ids) {
		try {
			Intent it = new Intent();
			it.putExtra("ids", ids);
			// Uses the same 777 code as getSelAddr but carries the ids string under "ids".
			act.setResult(777, it);
			act.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void setTitle(final String tit) {

		act.runOnUiThread(new Runnable() {

			public void run() {
				DdUtil.setTitle(act,tit);				
			}
		});
	}

	@JavascriptInterface
	public void toF(int id) {
		try {
			DdUtil.toFood(act,id);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public void toC(int id) {
		try {
			Intent it = new Intent(act, CookDetailAct.class);
			it.putExtra("cid", id);
			act.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void SynCart(String hgid,int cid, String txt) {
		OrderUtil.SynCart(act,hgid, cid, txt);
	}

	
	
	@JavascriptInterface
	public void showShare(String pic, final String url, final String tit,
			final String desc) {
		act.runOnUiThread(new Runnable() {

			public void run() {
				// Of the arguments, only pic passes through DdUtil.getStr, and tit is given both
				// as the share title and again in a later position.
				ShareUtil.share(null,act, tit, desc, DdUtil.getStr(pic), url, tit, null);
			}
		});
	}

}
