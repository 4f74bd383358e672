/*
 * Collects a courier tracking number for one order, or for a comma-separated list of orders,
 * passed in as the "oid" extra. A number can be prefilled from the "sn" extra. The title button
 * hands the same oid to the scanner screen CaptureQrKdSn and closes this screen. Publishing runs
 * checkForm, shows the number in a confirmation dialog, and the dialog's callback posts it. On a
 * successful status it triggers order refreshes, closes SelKdOutTypeAct and finishes.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.FilterStr;
import framework.util.ICallBack;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.kdwrite)
public class KdWriteAct extends BaseActivity {
	String oid;String sn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "快递信息", "单号扫描", new ICallBack() {
			
			@Override
			public void OnCallBack() {
				Intent it=new Intent(mthis, CaptureQrKdSn.class);
				it.putExtra("oid", oid);
				mthis.startActivity(it);
				finish();
			}
		});
		oid = getIntent().getStringExtra("oid");
		sn= getIntent().getStringExtra("sn");
		// DdUtil.getStr is used so that a missing "sn" extra leaves the field empty.
		if(DdUtil.getStr(sn).length()>0){
			aq.id(R.id.kd_num).text(sn);
		}
	}

	@OnClick(R.id.btn_publish)
	public void btn_okCLick(View v) {
		if (checkForm()) {
			String str="确认快递单号\n\n<big>"+aq.id(R.id.kd_num).getText()+"</big>";
			DdUtil.showDialog(mthis, null, str, Gravity.CENTER,
					null, "修改单号", new ICallBack() {
						@Override
						public void OnCallBack() {
							Map<String, Object> pmap = new HashMap<String, Object>();
							pmap.put("cid", DdUtil.getCookId(mthis));
							pmap.put("kd_num", aq.id(R.id.kd_num).getText().toString());
							int url_id;
							// A comma past index 0 selects the batch endpoint with "oids". For
							// example, "12,34" has its comma at index 2 and is sent as a batch,
							// while "12" returns -1 and is saved as one "oid".
							if(oid.indexOf(",")>0){
								url_id=R.string.outAllOrder;
								pmap.put("oids", oid);
							}else{
								url_id=R.string.saveDeliverInfo;
								pmap.put("oid", oid);
							}
							
							DdUtil.getJson(mthis, DdUtil.getUrl(mthis, url_id), pmap,DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {

								@Override
								public void onGetFinish(String url, JsonResult4 j,
										AjaxStatus status) {
									DdUtil.dealStatus(mthis,j, new ICallBack() {
										
										@Override
										public void OnCallBack() {
											// The try block keeps an exception in the refresh step
											// from skipping the cleanAct and finish calls below.
											// Only batch submissions also set the isfresh flags on
											// CookOrderOldAct and HpTabDetail.
											try {
												DdUtil.doRefreshOrderStatus();
												if(oid.indexOf(",")>0){
													CookOrderOldAct.isfresh=true;
													HpTabDetail.isfresh=true;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											DdUtil.cleanAct("SelKdOutTypeAct");
											finish();
										}
									});
								}

								@Override
								public void onGetBinError(String msg) {

								}

								@Override
								public void onGet(int perent) {
								}
							});
						}
					});
		}
	}

	/**
	 * The field is rewritten with spaces removed before validation, so the dialog and the request
	 * both use the cleaned value; for example, "SF 123 456" becomes "SF123456". An empty value, or
	 * one that fails checkOnlyNumAndLetter, shows a tip and stops the submission.
	 */
	private boolean checkForm() {
		if(DdUtil.getStr(aq.id(R.id.kd_num).getText()).length()>0){
			aq.id(R.id.kd_num).text(aq.id(R.id.kd_num).getText().toString().replace(" ", "").trim());
		}
		if (aq.id(R.id.kd_num).getText().length() == 0) {
			DdUtil.showTip(mthis, "快递单号不能为空");
			return false;
		} else if (!FilterStr.checkOnlyNumAndLetter(aq.id(R.id.kd_num).getText().toString())) {
			DdUtil.showTipDialog(mthis, "单号不能包含中文和符号, 您只需填写快递单号（不含快递公司）");
			return false;
		}
		return true;
	}
}
