/*
 * Withdraws balance to the linked Alipay account. onCreate chooses the phone that identifies the
 * account from the isUser extra, then loads the account number, balance and real name. The
 * Withdraw button checks these fields and the entered amount, and then posts the request. Edits to
 * the account are made on the binding screen, and they come back through onActivityResult under
 * request code 77. Those results overwrite pay_name and the shown account, which chk reads on the
 * next attempt.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;

import java.util.HashMap;

@ContentView(R.layout.withdraw)
public class WithdrawAct extends BaseActivity {

	EditText edt_alipay;
	/**
	 * pay_name is filled from the server and from the binding screen. chk requires it to be
	 * non-empty before a withdrawal.
	 */
	String pay_name, phone = "";
	/**
	 * 0 means the cook's phone is used, and any other value means the user's phone.
	 */
	int isUser = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		edt_alipay = (EditText) findViewById(R.id.edt_alipay);
		
		isUser = getIntent().getIntExtra("isUser", 0);
		if (isUser == 0) {
			phone = DdUtil.getCookPhone(mthis);
		} else {
			phone = DdUtil.getUserPhone(mthis);
		}
		// An empty phone means nobody is logged in, so the screen closes without loading anything.
		if (phone.length() == 0) {
			DdUtil.showTip(mthis, "请先登录再操作");
			finish();
		} else {
			DdUtil.getJson(
					mthis,
					DdUtil.getUrl(mthis, R.string.getBalAccountByPhone)
							+ "?phone=" + phone, new OnCallBack() {

						@Override
						public void onGet(int percent) {
						}

						@Override
						public void onGetBinError(String msg) {
						}

						@Override
						public void onGetFinish(String url, JsonResult4 j,
								AjaxStatus status) {

							HashMap<String, Object> imap = DdUtil.getInfoMap(j);
							aq.id(R.id.txt_ali).text(
									DdUtil.getStr(imap.get("ali")));
							// mon holds the available balance shown on screen, which the btn_all
							// handler copies into the amount field.
							aq.id(R.id.mon).text(
									DdUtil.getStr(imap.get("mon")));
							// 校验姓名
							pay_name = DdUtil.getStr(imap.get("pay_name"));
						}
					});
		}
	}

	/**
	 * Checks, in order, the real name, the account text and the amount. It stops at the first
	 * failure. A missing name also opens the binding screen so it can be filled in. The amount
	 * must parse above zero, so "0" is rejected.
	 */
	private boolean chk() {

		// 姓名
		if (DdUtil.getStr(pay_name).length() == 0) {
			DdUtil.showTip(mthis, "请填写支付宝真实姓名");
			// 修改
			rl_changeClick(null);
			return false;
		}
		// 账号
		if (DdUtil.getStr(aq.id(R.id.txt_ali).getText()).length() == 0) {
			DdUtil.showTip(mthis, "请填写支付宝帐号");
			return false;
		}
		// 提现金额
		if (DdUtil.getDouble(aq.id(R.id.edt_alipay).getText()) <= 0) {
			DdUtil.showTip(mthis, "请填写正确的提现金额");
			return false;
		}
		return true;
	}

	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		if (chk()) {
			// The amount is sent as the raw text of the input field.
			DdUtil.getJson(
					mthis,
					DdUtil.getUrl(mthis, R.string.balWithdraw)
							+ "?phone="
							+ phone
							+ "&mon="
							+ aq.id(R.id.edt_alipay).getText(),
					DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {

						@Override
						public void onGet(int percent) {
						}

						@Override
						public void onGetBinError(String msg) {
						}

						@Override
						public void onGetFinish(String url, JsonResult4 j,
								AjaxStatus status) {
							HashMap<String, Object> imap = DdUtil.getInfoMap(j);
							int status2 = DdUtil.getInt(imap.get("status"));
							// 1:成功
							if (status2 == 1) {
								Intent it = new Intent(mthis,
										BalWithDrawSuccAct.class);
								it.putExtra(
										"ali",
										DdUtil.getStr(aq.id(R.id.txt_ali)
												.getText()));
								it.putExtra(
										"mon",
										DdUtil.getStr(aq.id(R.id.edt_alipay)
												.getText()));
								startActivity(it);
								finish();
							} else {
								// 失败
								DdUtil.showTip(mthis,
										DdUtil.getStr(imap.get("message")));
							}
						}
					});
		}
	}

	@OnClick(R.id.btn_all)
	public void btn_allClick(View v) {
		edt_alipay.setText(aq.id(R.id.mon).getText());
	}

	@OnClick(R.id.rl_change)
	public void rl_changeClick(View v) {
		// Request code 77 must match the check in onActivityResult.
		Intent it3 = new Intent(mthis, BindBalAlipayAct.class);
		it3.putExtra("ali", DdUtil.getStr(aq.id(R.id.txt_ali).getText()));
		it3.putExtra("phone", phone);
		it3.putExtra("pay_name", pay_name);
		startActivityForResult(it3, 77);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 77 && data != null) {
			// Updates are applied only when the result carries txt_ali. A result without it leaves
			// the current name and account unchanged.
			if (data.getStringExtra("txt_ali") != null) {
				pay_name = DdUtil.getStr(data.getStringExtra("pay_name"));
				aq.id(R.id.txt_ali)
						.text(data.getStringExtra("txt_ali"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
