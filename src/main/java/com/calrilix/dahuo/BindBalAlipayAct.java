/*
 * Sets the Alipay account used for balance withdrawals, reusing the bindalipay layout with its
 * bank link hidden. The phone, current account and name arrive as Intent extras and prefill the
 * form. OK validates both fields, confirms through DdUtil.showAliDialog and saves them with
 * setBalAccount for that phone. On success the new values go back to the caller.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;

/** 设置支付宝 */
@ContentView(R.layout.bindalipay)
public class BindBalAlipayAct extends BaseActivity {
	View txt_tobank;
	String phone, ali, pay_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txt_tobank = findViewById(R.id.txt_tobank);
		phone = getIntent().getStringExtra("phone");
		pay_name = getIntent().getStringExtra("pay_name");
		ali = getIntent().getStringExtra("ali");
		aq.id(R.id.edt_alipay).text(DdUtil.getStr(ali));
		aq.id(R.id.pay_name).text(pay_name);
		DdUtil.setTitle(mthis, "提现帐号");
		// Hidden because this screen has no handler for the bank link.
		aq.id(R.id.txt_tobank).gone();
	}

	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		if (aq.id(R.id.pay_name).getText().length() == 0) {
			DdUtil.showTip(mthis, "请填写真实姓名");
			return;
		}
		if (aq.id(R.id.edt_alipay).getText().length() == 0) {
			DdUtil.showTip(mthis, "请填写支付宝帐号");
			return;
		}
		DdUtil.showAliDialog(mthis,  aq.id(R.id.pay_name).getText().toString(), aq.id(R.id.edt_alipay).getText().toString(), new ICallBack() {

			@Override
			public void OnCallBack() {
				// phone is appended as given, while the account and name are URL-encoded.
				DdUtil.getJson(mthis,
						DdUtil.getUrl(mthis, R.string.setBalAccount) + "?phone="
								+ phone + "&ali="
								+ Uri.encode(aq.id(R.id.edt_alipay).getText().toString()) + "&pay_name="
								+ Uri.encode(aq.id(R.id.pay_name).getText().toString())
								, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
							@Override
							public void onGetFinish(String url, JsonResult4 j,
									AjaxStatus status) {
								DdUtil.dealStatus(mthis, j, new ICallBack() {

									@Override
									public void OnCallBack() {
										Intent it = new Intent();
										it.putExtra("txt_ali", DdUtil
												.getStr(aq.id(R.id.edt_alipay).getText()));
										it.putExtra("pay_name", DdUtil
												.getStr(aq.id(R.id.pay_name).getText()));
										// The caller picks up the new account by checking result
										// code 77 and the extras txt_ali and pay_name; the values
										// are read from the fields again, as they were sent.
										setResult(77, it);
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

}
