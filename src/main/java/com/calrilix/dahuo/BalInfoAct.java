/*
 * Shows the wallet balance for the cook (isUser 0) or user account and links to the recharge,
 * withdraw, refund and detail screens. onCreate resolves phone from the login state and closes the
 * screen when phone is empty. onResume loads the balance through netErrorFun; if phone is still
 * empty, it asks the user to log in first. isf makes the first load show a page spinner and later
 * reloads show none.
 */
package com.calrilix.dahuo;

import android.content.Intent;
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
import framework.util.ILoginCallBack;
import framework.util.MyQuery;

import java.util.HashMap;

/***
 * 钱包账户
 */
@ContentView(R.layout.balinfo)
public class BalInfoAct extends BaseActivity {
	String phone = "";
	int isUser = 0;
/**
 * 1 until the first balance reply arrives; after that, refreshes on returning from other screens
 * load without an indicator.
 */
int isf = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "搭伙零钱包", "明细", new ICallBack() {

			@Override
			public void OnCallBack() {
				Intent it = new Intent(mthis, BalListAct.class);
				it.putExtra("phone", phone);
				startActivity(it);
			}
		});
		isUser = getIntent().getIntExtra("isUser", 0);
		// Cooks never see the withdraw row; the refund row appears only when a cook is logged in.
		if (isUser == 0) {
			aq.id(R.id.line_rl_2).gone();
			aq.id(R.id.rl_2).gone();
			if (DdUtil.isCookLogin(mthis)) {
				phone = DdUtil.getCookPhone(mthis);
				aq.id(R.id.rl_3).visible();
				aq.id(R.id.line_rl_3).visible();
			}
		} else {
			aq.id(R.id.tips1).text(
					"搭伙零钱可用来购买搭伙平台任意美食和商品，卖家给您的退款也会放在这里。");
			aq.id(R.id.tips2).text("您可以从支付宝和微信充入小额钱款，您也可以随时提现。");
			if (DdUtil.isUserLogin(mthis)) {
				phone = DdUtil.getUserPhone(mthis);
			}
		}
		if (phone.length() == 0) {
			DdUtil.showTip(mthis, "请先登录再操作");
			finish();
		}

	}

	@Override
	public void netErrorFun() {
		DdUtil.LoadingType lt=DdUtil.LoadingType.PAGELOADING;
if(isf==0){
	lt=DdUtil.LoadingType.NOLOADING;
	}
		// The reply's mon value is written directly into the balance text.
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getBalInfo) + "?phone=" + phone, lt, new OnCallBack() {
			@Override
			public void onGet(int percent) {

			}

			@Override
			public void onGetFinish(String Url, JsonResult4 j, AjaxStatus status) {
				isf=0;
				HashMap<String, Object> imp = DdUtil.getInfoMap(j);
				aq.id(R.id.mon).text(DdUtil.getStr(imp.get("mon")));
			}

			@Override
			public void onGetBinError(String url) {

			}
		});
		super.netErrorFun();
	}

	@OnClick(R.id.rl_1)
	public void rl_1Click(View v) {
		Intent it = new Intent(mthis, BalAddSelAct.class);
		it.putExtra("isUser", isUser);
		startActivity(it);
	}
	@OnClick(R.id.rl_2)
	public void rl_2Click(View v) {
		Intent it = new Intent(mthis, WithdrawAct.class);
		it.putExtra("isUser", isUser);
		startActivity(it);
	}
	@OnClick(R.id.rl_3)
	public void rl_3Click(View v) {
		Intent it = new Intent(mthis, BalRefund.class);
		it.putExtra("phone", phone);
		startActivity(it);
	}
	@Override
	protected void onResume() {
		// If phone is empty, the login callback takes the phone from the user account and then
		// loads the balance.
		if (phone.length() == 0) {
			DdUtil.userLogin(mthis, new ILoginCallBack() {

				@Override
				public void OnLogin() {
					phone = DdUtil.getUserPhone(mthis);
					netErrorFun();
				}
			});
		} else {
			netErrorFun();
		}
		super.onResume();
	}
}
