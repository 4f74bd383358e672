/*
 * Shows the cook's name and address and hides one of two sections depending on the stored supply
 * type. It lets the user pick a distance (2 to 5) and an amount (0 to 10) from choice dialogs,
 * then submits address, distance and amount. The dialogs only update supply_dic and supply_money
 * and their labels. btn_okClick reads those fields and the address field. On the response it
 * stores the result under "cook", sets CookMainAct.isRefresh, opens CookMainAct and closes this
 * screen.
 */
package com.calrilix.dahuo;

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
import framework.util.IChoiceCallBack;

@ContentView(R.layout.cookregmore3)
public class CookRegMore3Act extends BaseActivity {

	/**
	 * These defaults are sent unchanged if the matching dialog is never opened.
	 */
	String supply_dic = "2";
	String supply_money = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DdUtil.setTitle(mthis, "完善资料");

		aq.id(R.id.txt_nname).text(DdUtil.getCookNname(mthis));
		aq.id(R.id.supply_addr).text(DdUtil.getCookAddr(mthis));

		// Type 1 hides the txt_ps/ll_ps views and type 2 hides txt_zt/ll_zt; any other value, such
		// as 3, leaves both sections visible.
		if (DdUtil.getCookSupply_type(mthis) == 1) {
			aq.id(R.id.txt_ps).gone();
			aq.id(R.id.ll_ps).gone();
		} else if (DdUtil.getCookSupply_type(mthis) == 2) {
			aq.id(R.id.txt_zt).gone();
			aq.id(R.id.ll_zt).gone();
		}

	}

	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		if (checkForm()) {
			// The address is free text, so it is URI-encoded to keep spaces, '&' or non-ASCII
			// characters from breaking the query; distance and amount are plain digits and go in
			// raw.
			DdUtil.getJson(mthis, DdUtil
					.getUrl(mthis, R.string.CookRegMore3)
					+ "?cid="
					+ DdUtil.getCookId(mthis)
					+ "&supply_addr="
					+ Uri.encode(aq.id(R.id.supply_addr).getText().toString())
					+ "&supply_dic="
					+ supply_dic + "&supply_money=" + supply_money,
					DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {

						@Override
						public void onGetFinish(String url, JsonResult4 j,
								AjaxStatus status) {
							DdUtil.dealStatus(mthis, j, new ICallBack() {

								@Override
								public void OnCallBack() {
									DdUtil.writePreferences(mthis, "cook", JSON
											.toJSONString(j));
									// The static refresh flag is set before CookMainAct is
									// started.
									CookMainAct.isRefresh = true;
									DdUtil.toIntent(mthis, CookMainAct.class);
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
	}

	private boolean checkForm() {
		boolean result = true;
		// Only an empty field is rejected; an address made only of spaces passes.
		if (aq.id(R.id.supply_addr).getText().length() == 0) {
			DdUtil.showTip(mthis, "请填写自提地址!");
			result = false;
		}

		return result;
	}

	@OnClick(R.id.rl_supply_dic)
	public void rl_supply_dicClick(View v) {
		DdUtil.showChoiceDialog(mthis, new String[] { "2公里", "3公里", "4公里",
				"5公里" }, new IChoiceCallBack() {

			@Override
			public void OnCallBack(int which) {
				// The dialog index maps to a distance offset by two, e.g. which 1 gives "3"; any
				// other index leaves the previous value.
				switch (which) {
				case 0:
					supply_dic = "2";
					break;
				case 1:
					supply_dic = "3";
					break;
				case 2:
					supply_dic = "4";
					break;
				case 3:
					supply_dic = "5";
					break;
				default:
					break;
				}
				// The label is rewritten even when the index matched no case, so it always shows
				// the value that will be sent.
				aq.id(R.id.supply_dic).text(supply_dic + "公里");
			}
		});
	}

	@OnClick(R.id.rl_supply_money)
	public void rl_supply_moneyClick(View v) {
		DdUtil.showChoiceDialogAndroid(mthis, new String[] { "0元", "1元", "2元",
				"3元", "4元", "5元", "6元", "7元", "8元", "9元", "10元" },
				new IChoiceCallBack() {
					@Override
					public void OnCallBack(int which) {
						// Here the index equals the amount, e.g. which 7 gives "7" and the label
						// "7元".
						switch (which) {
						case 0:
							supply_money = "0";
							break;
						case 1:
							supply_money = "1";
							break;
						case 2:
							supply_money = "2";
							break;
						case 3:
							supply_money = "3";
							break;
						case 4:
							supply_money = "4";
							break;
						case 5:
							supply_money = "5";
							break;
						case 6:
							supply_money = "6";
							break;
						case 7:
							supply_money = "7";
							break;
						case 8:
							supply_money = "8";
							break;
						case 9:
							supply_money = "9";
							break;
						case 10:
							supply_money = "10";
							break;
						default:
							break;
						}
						aq.id(R.id.supply_money).text(supply_money + "元");
					}
				});
	}

}
