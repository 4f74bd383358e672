/*
 * Shows a statistics page in the inherited web view, under a two-button tab bar, with a link below
 * it to a second page of orders. onCreate reads the intent extras, wires the progress display and
 * tab buttons, and picks the link target and the ishp flag from whether hid is empty. It then
 * requests an order count and adds that count to the link label. setWeb reloads the inherited url,
 * adding or removing a byuser=1 parameter according to the chosen tab, and hides the page until
 * the chrome client reports full progress.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.WebViewActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;

import java.util.HashMap;

public class StatTabAct extends WebViewActivity {
	String hid;
	String ishg;
	String uid;
	/**
	 * Only the value 1 hides the tab row and shows the txt_tab label in its place; the default 0
	 * keeps the tabs.
	 */
	int notab = 0;
	View t_btn_1, t_btn_2;
	
	@Override
	protected void intiView() {
		setContentView(R.layout.stattab);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq.id(R.id.rl_bottom).gone();
		notab = getIntent().getIntExtra("notab", 0);
		hid = DdUtil.getStr(getIntent().getStringExtra("hid"));
		ishg = DdUtil.getStr(getIntent().getStringExtra("ishg"));
		uid = DdUtil.getStr(getIntent().getStringExtra("uid"));
		
		if (notab == 1) {
			aq.id(R.id.ll_tab).gone();
			aq.id(R.id.txt_tab).visible();
		}
		
		// setWeb hides the web view and shows loading_net before each load, so this callback is
		// what reveals the page again once progress reaches 100.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				progressBar.postInvalidate();
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
					aq.id(R.id.loading_net).gone();
					webView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		t_btn_1 = findViewById(R.id.t_btn_1);
		t_btn_2 = findViewById(R.id.t_btn_2);

		
		t_btn_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWeb(1);
			}
		});
		t_btn_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWeb(2);
			}
		});
		
		// With a hid, the counter and link show the user's non-group-buy orders instead
		int ishp = 0;
		if (hid.length() > 0) {
			ishp = 0;
			aq.id(R.id.txt_other).text("看看TA的非伙拼订单");
			aq.id(R.id.rl_other).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mthis, WebViewActivity.class);
					it.putExtra("url", "http://shop.example/ffood/rest/getCookStatShare.do?cid="+DdUtil.getCookId(mthis)+"&datetype=1&uid="+uid);
					it.putExtra("tit", "Ta的非伙拼订单(未出货)");
					it.putExtra("btn", "全部复制");
					mthis.startActivity(it);
				}
			});
		} else {
			// Without a hid, ishp is 1 and the link opens the same share page as above, but with
			// hid=-8 appended and a different title.
			ishp = 1;
			aq.id(R.id.rl_other).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mthis, WebViewActivity.class);
					it.putExtra("url", "http://shop.example/ffood/rest/getCookStatShare.do?cid="+DdUtil.getCookId(mthis)+"&datetype=1&uid="+uid+"&hid=-8");
					it.putExtra("tit", "Ta的伙拼订单(未出货)");
					it.putExtra("btn", "全部复制");
					mthis.startActivity(it);
				}
			});

		}
		
		// Runs with no loading indicator, and its error and progress callbacks do nothing, so a
		// failed request changes nothing on screen. rl_other and red_other are made visible only
		// here, when status is 1 and num is above 0; for num 3 the label gains " (3份)".
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getOrderNumByUser) + "?cid=" + DdUtil.getCookId(mthis) + "&uid=" + uid + "&ishp="+ishp, DdUtil.LoadingType.NOLOADING, new OnCallBack() {
			@Override
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				 HashMap<String, Object> imap = DdUtil.getInfoMap(j);
				 if (DdUtil.getInt(imap.get("status")) == 1) {
					int num = DdUtil.getInt(imap.get("num"));
					if (num > 0) {
						aq.id(R.id.rl_other).visible();
						aq.id(R.id.red_other).visible();
						aq.id(R.id.txt_other).text(aq.id(R.id.txt_other).getText() + " (" + num + "份)");
					}
				}
			}

			@Override
			public void onGetBinError(String msg) {
			}

			@Override
			public void onGet(int percent) {
			}
		});
		
	}
	
	/**
	 * Both buttons are first reset to the unselected style, and any "&byuser=1" is stripped, so
	 * repeated tab-1 clicks never stack the parameter. Tab 1 then re-adds it and tab 2 leaves it
	 * off: "...?a=1&byuser=1" becomes "...?a=1" for tab 2. Any other tab value leaves both buttons
	 * unselected and loads the stripped url.
	 */
	private void setWeb(int tab) {
		aq.id(t_btn_1).textColorId(R.color.orange);
		aq.id(t_btn_2).textColorId(R.color.orange);
		aq.id(t_btn_1).background(R.drawable.btn_white);
		aq.id(t_btn_2).background(R.drawable.btn_white_right);
		url = url.replace("&byuser=1", "");
		switch (tab) {
		case 1:
			aq.id(t_btn_1).textColorId(R.color.white);
			aq.id(t_btn_1).background(R.drawable.btn_main_top);
			url = url + "&byuser=1";
			break;
		case 2:
			aq.id(t_btn_2).textColorId(R.color.white);
			aq.id(t_btn_2).background(R.drawable.btn_right);
			break;
		}
		aq.id(R.id.loading_net).visible();
		webView.setVisibility(View.GONE);
		webView.loadUrl(url);
	}
}
