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
	static BaseActivity mthis;
	static String baseurl;
	static boolean isneedparm;

	public static WebJs getInstance(BaseActivity mthis_, String baseurl_,
			WebView webView_) {
		mthis = mthis_;
		baseurl = baseurl_;
		return webJs;
	}

	public static WebJs getInstance(BaseActivity mthis_, String baseurl_) {
		mthis = mthis_;
		baseurl = baseurl_;
		return webJs;
	}

	@JavascriptInterface
	public void toWeb(String url) {
		DdUtil.toWeb(mthis, url);
	}

	@JavascriptInterface
	public void copyTxt(String txt) {
		ClipboardManager cmb = (ClipboardManager) mthis
				.getSystemService(mthis.CLIPBOARD_SERVICE);
		cmb.setText(txt);
		DdUtil.showTip(mthis, "已复制到剪贴板!");
	}

	@JavascriptInterface
	public void copyWx(final String txt) {
		try {
			mthis.runOnUiThread(new Runnable() {

				public void run() {
					ShareUtil.CopyOrshareTxt(mthis,
							txt.replaceAll("┬", "\n"));
				}
			});
		} catch (Exception e) {
		}
	}
	@JavascriptInterface
	public void makecall(String phone) {
		DdUtil.callPhone(mthis,phone);
	}
	//返回到前一页，然后手动加载
	@JavascriptInterface
	public void toCloseAndReturnVal(String sel_id, String sel_addr) {
		try {
			CookOrderDetailAct.isRefresh = true;
			DdUtil.doRefreshOrderStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mthis.finish();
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
		mthis.finish();
	}

	// 关闭当前页
	@JavascriptInterface
	public void getSelAddr(String sel_id, String sel_addr) {
		try {
			Intent it = new Intent();
			it.putExtra("sel_id", sel_id);
			it.putExtra("sel_addr", sel_addr);
			mthis.setResult(777, it);
			mthis.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public void getids(String ids) {
		try {
			Intent it = new Intent();
			it.putExtra("ids", ids);
			mthis.setResult(777, it);
			mthis.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void setTitle(final String tit) {

		mthis.runOnUiThread(new Runnable() {

			public void run() {
				DdUtil.setTitle(mthis,tit);				
			}
		});
	}

	@JavascriptInterface
	public void toF(int id) {
		try {
			DdUtil.toFood(mthis,id);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public void toC(int id) {
		try {
			Intent it = new Intent(mthis, CookDetailAct.class);
			it.putExtra("cid", id);
			mthis.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void SynCart(String hgid,int cid, String txt) {
		OrderUtil.SynCart(mthis,hgid, cid, txt);
	}

	
	
	@JavascriptInterface
	public void showShare(String pic, final String url, final String tit,
			final String desc) {
		mthis.runOnUiThread(new Runnable() {

			public void run() {
				ShareUtil.share(null,mthis, tit, desc, DdUtil.getStr(pic), url, tit, null);
			}
		});
	}

}
