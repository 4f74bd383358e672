/*
 * Lets a logged-in cook top up their balance. On create, and again whenever netErrorFun is
 * invoked, it fetches the amount that can be added and a hint for the input field. The "all"
 * button copies that amount into the field. OK checks that the field is not empty, asks for
 * confirmation in a dialog, then sends the recharge and closes from the DdUtil.dealStatus
 * callback.
 */
package com.calrilix.dahuo;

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
import framework.util.ICallBack;

import java.util.HashMap;

@ContentView(R.layout.baladdcook)
public class BalAddCookAct extends BaseActivity {

	EditText edt_mon;
	/**
	 * Kept as the server's string. It stays "0" until the fetch returns, so the all button does
	 * nothing before then.
	 */
	String mon_can_add = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		edt_mon = (EditText) findViewById(R.id.mon);
		// When no cook is logged in, nothing is fetched and the hint stays unset.
		if (DdUtil.isCookLogin(mthis)) {
			netErrorFun();
		}
	}

	@Override
	public void netErrorFun() {
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getBalCanAddByCook)
				+ "?cid=" + DdUtil.getCookId(mthis),
				new OnCallBack() {
			
					public void onGetFinish(String url, JsonResult4 j,
							AjaxStatus status) {
						HashMap<String, Object> imap = DdUtil.getInfoMap(j);
						mon_can_add = DdUtil.getStr(imap.get("mon_can_add"));
						edt_mon.setHint(DdUtil.getStr(imap.get("hint")));

					}
			
					public void onGetBinError(String msg) {

					}
			
					public void onGet(int percent) {

					};

				});
		super.netErrorFun();
	}

	@OnClick(R.id.mon_all)
	public void mon_allClick(View sender) {
		// Only a parsed amount above zero is copied. For example, "0" or an empty reply leaves the
		// field unchanged.
		if (DdUtil.getDoubleZero(mon_can_add) > 0) {
			edt_mon.setText(mon_can_add);
		}
	}

	private boolean chk() {
		// Only emptiness is checked here.
		if (DdUtil.getStr(edt_mon.getText()).length() == 0) {
			DdUtil.showTip(mthis, "请输入充值的金额");
			return false;
		}
		return true;
	}

	@OnClick(R.id.btn_ok)
	public void btn_okClick(View sender) {
		if (chk()) {
			DdUtil.showDialog(
					mthis,
					"您想充入" + edt_mon.getText()
							+ "元到余额。余额可在“小铺设置-余额”里查看",
					new ICallBack() {

						public void OnCallBack() {
							// Sends type=1, the cook's phone and the amount text exactly as typed.
							DdUtil.getJson(
									mthis,
									DdUtil.getUrl(mthis, R.string.balRecharge)
											+ "?type=1&phone="
											+ DdUtil.getCookPhone(mthis)
											+ "&mon=" + edt_mon.getText(),
									DdUtil.LoadingType.SYSTEMLOADING,
									new OnCallBack() {
								
										public void onGetFinish(String url,
												JsonResult4 j, AjaxStatus status) {
											DdUtil.dealStatus(mthis, j,
													new ICallBack() {
												
														public void OnCallBack() {
															// Hides the keyboard for the amount field before the
															// screen closes.
															DdUtil.hideboardOfDlg(
																	mthis,
																	edt_mon);
															finish();
														}

													});
										}
										
										public void onGetBinError(String msg) {

										}
								
										public void onGet(int percent) {

										};

									});
						}
					});
		}
	}
}
