/*
 * Shows the service agreement in a WebView. The sign section is hidden when a cook is logged in
 * and the cached issign in CookAurhAct.cook_auth equals 1. Confirming the signature sends no
 * request from this class; it returns result 77 with action "finish" to the caller and closes.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;

@ContentView(R.layout.cookauthsafe) public class CookAurhSafeAct extends BaseActivity {
	WebView web;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "搭伙发布承诺书及服务协议");
		// The null check comes first because comparing the boxed value with 1 would unbox it.
		if(DdUtil.isCookLogin(mthis) && CookAurhAct.cook_auth.getIssign() !=null && CookAurhAct.cook_auth.getIssign() == 1){
			aq.id(R.id.ll_ok).gone();
		}
		web = (WebView) findViewById(R.id.web);
		web.loadUrl("http://app.example/ffood/htmls/xy.html");
	}
	
	
	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		// 确认签署
		DdUtil.showDialog(mthis, "确定要签署吗?", new ICallBack() {
			@Override public void OnCallBack() {
				Intent it = new Intent();
				it.putExtra("action", "finish");
				// Only the caller's handling of result 77 can act on the signature.
				setResult(77, it);
				finish();
			}
		});
		
		
	}
}
