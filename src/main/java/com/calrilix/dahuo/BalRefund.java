/*
 * Lets a cook refund the same amount to one or more buyers, chosen in VipUsersListAct or typed as
 * a phone number. The picked names and ids come back in onActivityResult as ┴-joined strings in
 * unames and uids; a typed phone replaces the selection at confirm time. btn_okClick validates
 * with cf, shows a dialog with the total, then posts cid, phone, uids, uphone and mon to the
 * refund endpoint. On status 1 it opens BalRefundSuccAct.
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
import framework.util.MyQuery;

import java.util.HashMap;
import java.util.Map;

/***
 * 退款给买家
 */
@ContentView(R.layout.bal_refund)
public class BalRefund extends BaseActivity {
	/**
	 * Both are ┴-separated lists; an empty unames means no buyer is chosen.
	 */
	String uids = "", unames = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RedMakeAct.fids="-1";
		DdUtil.setTitle(mthis, "退款给买家");
	}

	/**
	 * Requires a buyer and a non-empty amount; the amount's value itself is not checked.
	 */
	private boolean cf() {
		if (unames.length() == 0) {
			DdUtil.showTip(mthis, "请选择客人或填写手机号码");
			return false;
		}else if(aq.id(R.id.mon).getText().length()==0){
			DdUtil.showTip(mthis, "请填写退款金额");
			return false;
		}
		return true;
	}

	@OnClick(R.id.btn_sel)
	public void btn_selClick(View v) {
		Intent it = new Intent(mthis, VipUsersListAct.class);
		it.putExtra("uids", uids);
		startActivityForResult(it, 777);
	}

	@OnClick(R.id.rl_range)
	public void rl_rangeClick(View v) {

		DdUtil.toIntent(mthis, RedRangeSetAct.class);
		
	}
	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		// A typed phone wins: it becomes unames and clears uids and the button label, so the
		// server receives only uphone.
		if(aq.id(R.id.uphone).getText().length()>0){
			unames=aq.id(R.id.uphone).getText().toString();
			uids="";
			aq.id(R.id.btn_sel).text("选择客人");
		}
		if (cf()) {
			final double mon=DdUtil.getDoubleZero(aq.id(R.id.mon).getText());
			// num counts the ┴ parts. For example, "A┴B┴C" with mon 5 gives num 3, and the dialog
			// shows 5×3=15.
			final String[] strs=unames.split("┴");
			final int num=strs.length;
		StringBuffer sb=new StringBuffer();
		sb.append("退款给买家： “"+unames.replace("┴", "，")+"”\n");
		sb.append("单个退款金额："+aq.id(R.id.mon).getText()+"元\n");
		sb.append("退款总金额："+DdUtil.formatMoney(mon)+"×"+num+"="+DdUtil.formatMoney(num*mon)+"元\n");
			DdUtil.showDialog(mthis, R.drawable.bal_icon, "", sb.toString(), 3,
					"确定退款", "取消", new ICallBack() {

						@Override
						public void OnCallBack() {
							Map<String, Object> pm = new HashMap<String, Object>();
							pm.put("cid", DdUtil.getCookId(mthis));
							pm.put("phone", DdUtil.getCookPhone(mthis));
							// Both uids and uphone are sent; after the override above, at most one
							// of them is non-empty.
							pm.put("uids", uids);
							pm.put("uphone",DdUtil.getStr(aq.id(R.id.uphone).getText().toString()));
							pm.put("mon", aq.id(R.id.mon).getText());

							DdUtil.getJson(mthis,
									DdUtil.getUrl(mthis, R.string.balRefund),
									pm, DdUtil.LoadingType.SYSTEMLOADING,
									new OnCallBack() {
										@Override
										public void onGet(int percent) {

										}

										@Override
										public void onGetFinish(String Url,
												JsonResult4 j, AjaxStatus status) {
											HashMap<String, Object> imap = DdUtil
													.getInfoMap(j);
											if (DdUtil.getInt(imap.get("status")) == 1) {
												Intent it = new Intent(mthis,
														BalRefundSuccAct.class);
												// num and mon are final locals, so the success
												// screen gets the values shown in the dialog.
												it.putExtra("num",num);
												it.putExtra("mon",mon);
												it.putExtra("uids",uids);
												it.putExtra("unames", unames);
												startActivity(it);
												finish();
											} else {
												DdUtil.showTip(mthis,
														DdUtil.getStr(imap
																.get("message")));
											}
										}

										@Override
										public void onGetBinError(String url) {

										}
									});
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		// 777 is the request code used by btn_selClick.
		if (requestCode == 777) {

			// With no result data or no unames extra, the previous selection is kept.
			if (it != null && it.getStringExtra("unames") != null) {
				unames = it.getStringExtra("unames");
				if (unames.length() > 0) {
					uids = it.getStringExtra("uids");

					String[] strs = unames.split("┴");
					if (strs.length > 0) {
						// A picked list clears the typed phone, so btn_okClick will not replace
						// the selection.
						aq.id(R.id.uphone).text("");
						aq.id(R.id.btn_sel).text("已选" + strs.length + "人");
					} else {
						aq.id(R.id.btn_sel).text("选择客人");
					}
				} else {
					// An empty unames from the picker clears the selection and resets the button
					// label.
					uids = "";
					aq.id(R.id.btn_sel).text("选择客人");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, it);
	}


}
