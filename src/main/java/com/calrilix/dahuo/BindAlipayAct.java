/*
 * Lets the user view and save an Alipay payout account. On create, it fetches the current account
 * for the cook id, keeps the whole result as JSON in a field, and fills the name and account
 * fields from it. The OK button checks both fields, asks for confirmation in a dialog, and only
 * then sends the update request. The stored JSON is passed to CookAccountAct.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;

import java.util.HashMap;

/** 设置接单支付宝账号 */
@ContentView(R.layout.bindalipay)
public class BindAlipayAct extends BaseActivity {
	/**
	 * Set only when the fetch in onCreate finishes, so it is still null if txt_tobank is tapped
	 * before then.
	 */
	String json;
	View txt_tobank;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txt_tobank = findViewById(R.id.txt_tobank);
		DdUtil.getJson(
				mthis,
				DdUtil.getUrl(mthis, R.string.getCookAccount) + "?cid="
						+ DdUtil.getCookId(mthis), DdUtil.LoadingType.PAGELOADING,
				new OnCallBack() {

					@Override
					public void onGetFinish(String url, JsonResult4 j,
							AjaxStatus status) {
						json = JSON.toJSONString(j);
						HashMap<String, Object> imap = DdUtil.getInfoMap(j);
						String account_bank = DdUtil.getStr(imap
								.get("account_bank"));
						// Fields are filled only when the stored bank is Alipay; for any other
						// bank type they stay empty.
						if ("支付宝"
								.equals(account_bank)) {
							aq.id(R.id.edt_alipay).text(
									DdUtil.getStr(imap.get("account_num")));
							String pay_name = DdUtil.getStr(imap.get("pay_name"));
							aq.id(R.id.pay_name).text(pay_name);
						}
					}

					@Override
					public void onGetBinError(String msg) {
					}

					@Override
					public void onGet(int percent) {
					}
				});
		DdUtil.setTitle(mthis, "收款帐号");
	}

	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		// The name is checked first, so when both fields are empty only the name tip is shown.
		if(aq.id(R.id.pay_name).getText().length()==0){
			DdUtil.showTip(mthis, "请填写支付宝真实姓名");
			return;
		}
		if (aq.id(R.id.edt_alipay).getText().length() == 0) {
			DdUtil.showTip(mthis, "请填写支付宝帐号");
			return;
		}
		// The update request is sent only from this dialog's callback.
		DdUtil.showAliDialog(mthis, aq.id(R.id.pay_name).getText().toString(), aq.id(R.id.edt_alipay).getText().toString(), new ICallBack() {
			
			@Override
			public void OnCallBack() {
				// The password, name and account number are URL-encoded; the cname and the literal
				// Alipay values are appended as they are.
				DdUtil.getJson(
						mthis,
						DdUtil.getUrl(mthis, R.string.UpdateCookAccount) + "?cid="
								+ DdUtil.getCookId(mthis) + "&cpass="
								+ Uri.encode(DdUtil.getCookPass(mthis)) + "&pay_name="
								+ Uri.encode(aq.id(R.id.pay_name).getText().toString()) + "&account_bank=支付宝"
								+ "&account_num=" + Uri.encode(aq.id(R.id.edt_alipay).getText().toString())
								+ "&account_name=" + DdUtil.getCookCname(mthis) + "&account_city=支付宝"
								, DdUtil.LoadingType.SYSTEMLOADING,
						new OnCallBack() {
							@Override
							public void onGetFinish(String url, JsonResult4 j,
									AjaxStatus status) {
								// The screen closes only if dealStatus invokes this callback;
								// otherwise it stays open for another try.
								DdUtil.dealStatus(mthis, j, new ICallBack(){

									@Override
									public void OnCallBack() {
										finish();
									}
									
								});
							}

							@Override
							public void onGetBinError(String msg) {
							}

							@Override
							public void onGet(int percent) {
							}
						});
			}
		});
	}
	@OnClick(R.id.ll_tip)
	public void ll_tipClick(View v){
		DdUtil.toWeb(mthis, "打款规则", "http://shop.example/htmls/moneyrole.jsp");
	}
	@OnClick(R.id.txt_tobank)
	public void txt_tobankClick(View v){
		Intent it = new Intent(mthis, CookAccountAct.class);
		// May be null if the account fetch has not finished yet.
		it.putExtra("json", json);
		mthis.startActivity(it);
	}
}
