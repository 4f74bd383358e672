/*
 * Collects a new cook's registration form, checks it field by field, and posts it to the CookReg
 * endpoint. The neighbourhood and the signed agreement come back from two child activities through
 * onActivityResult, which stores the neighbourhood id as the EditText's tag and sets isSign. The
 * btn_sub click and the title's action both run the submit path; on a status of 1 the reply is
 * saved as the cook and CookRegMore1Act opens in place of this screen.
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;

import java.util.HashMap;

@ContentView(R.layout.cookreg)
public class CookRegAct extends BaseActivity {

	String n_id;
	@ViewInject(R.id.neighbourhood_id)
	EditText neighbourhood_id;
	/**
	 * Start from the intent and can be replaced by the neighbourhood picker; all four are sent
	 * unchanged with the form.
	 */
	private String nname = "", naddr = "", lat = "", lng = "", refcode = "";
	private boolean isSign;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "发布注册", "注册", new ICallBack() {

			@Override
			public void OnCallBack() {
				// Passes null as the view; btn_subClick never reads it.
				btn_subClick(null);
			}
		});
		
		// Filled only when started from CookRefCodeActivity; the value is shown in edt_refcode and
		// sent from there.
		refcode = getIntent().getStringExtra("refcode");
		
		n_id = getIntent().getStringExtra("n_id");
		nname = getIntent().getStringExtra("n_name");
		naddr = getIntent().getStringExtra("naddr");
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");

		// Both extras are needed to prefill; the tag, not the shown text, is what checkForm and
		// the request read as the neighbourhood id.
		if (n_id != null && nname != null) {
			neighbourhood_id.setTag(n_id);
			neighbourhood_id.setText(nname);
		}

		aq.id(R.id.edt_refcode).text(DdUtil.getStr(refcode));
		
		aq.id(R.id.btn_code).tag(mthis);
		aq.id(R.id.btn_code).clicked(DdUtil.onClickListenerCode);
		
		aq.id(neighbourhood_id).getEditText()
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
							// Dropping focus at once turns the field into a button: it is never
							// typed into, and each later focus opens the picker again.
							aq.id(view).getEditText().clearFocus();
							Intent it = new Intent(
									mthis,
									BindNeighbourAct.class);
							it.putExtra("ismy", false);
							// The picker's reply is recognised in onActivityResult by resultCode
							// 55, not by this request code.
							startActivityForResult(it, 55);
						}
					}
				});
	}

	@OnClick(R.id.rl_xy)
	public void rl_xyClick(View v) {
		Intent it = new Intent(mthis, CookAurhSafeAct.class);
		// The agreement screen's reply is likewise recognised by resultCode 77.
		mthis.startActivityForResult(it, 77);
	}
	
	@OnClick(R.id.btn_sub)
	public void btn_subClick(View v) {
		if (checkForm()) {
			HashMap<String, Object> pmap = new HashMap<String, Object>();
			pmap.put("nickname", aq.id(R.id.nickname).getText());
			pmap.put("cpass", aq.id(R.id.cpass).getText());
			pmap.put("phone", aq.id(R.id.edt_phone).getText());
			pmap.put("code", aq.id(R.id.code).getText());
			pmap.put("nid", aq.id(R.id.neighbourhood_id).getTag());
			pmap.put("addr", aq.id(R.id.addr).getText());
			pmap.put("nname", nname);
			pmap.put("naddr", naddr);
			pmap.put("lat", lat);
			pmap.put("lng", lng);
			// Read back from the field, so a code the user edited is sent rather than the intent
			// value.
			pmap.put("refcode", aq.id(R.id.edt_refcode).getText());

			DdUtil.getJson(
					mthis,
					DdUtil.getUrl(mthis, R.string.CookReg),
					pmap,
					DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {

						@Override
						public void onGetFinish(String url, JsonResult4 j,
								AjaxStatus status) {
							HashMap<String, Object> imap = DdUtil.getInfoMap(j);
							// Only status 1 counts as success; any other value shows the server's
							// message and leaves the form open.
							if (DdUtil.getInt(imap.get("status")) == 1) {// 成功
								// Passes the typed password along with the reply, taken from the
								// field before the screen finishes.
								DdUtil.saveCook(mthis, j, aq.id(R.id.cpass)
										.getText().toString());
								
								DdUtil.toIntent(mthis, CookRegMore1Act.class);
								finish();
							} else {
								DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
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
	}

	private boolean checkForm() {
		// Checks stop at the first failure, so one tip shows at a time; for example a 5-character
		// password that matches its confirmation passes the equality test and then fails the
		// length test.
		boolean valid = false;

		if (aq.id(R.id.nickname).getText().length() == 0) {
			DdUtil.showTip(mthis, "小铺昵称不能为空!");
		} else if (aq.id(R.id.edt_phone).getText().length() == 0) {
			DdUtil.showTip(mthis, "手机号不能为空!");
		} else if (DdUtil.getStr(aq.id(R.id.code).getText()).length() == 0) {
			DdUtil.showTip(mthis, "验证码不能为空!");
		} else if (aq.id(R.id.neighbourhood_id).getTag() == null) {
			DdUtil.showTip(mthis, "所在小区不能为空!");
		} else if (aq.id(R.id.cpass).getText().length() == 0) {
			DdUtil.showTip(mthis, "密码不能为空!");
		} else if (aq.id(R.id.cpass1).getText().length() == 0) {
			DdUtil.showTip(mthis, "确认密码不能为空!");
		} else if (!aq.id(R.id.cpass1).getText().toString()
				.equals(aq.id(R.id.cpass).getText().toString())) {
			DdUtil.showTip(mthis, "两次输入的密码不一致!");
		} else if (aq.id(R.id.cpass).getText().length() < 6) {
			DdUtil.showTip(mthis, "密码不能少于6位!");
		} else if (!isSign) {
			DdUtil.showTip(mthis, "请签署协议才能注册!");
		} else {
			valid = true;
		}

		return valid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the value the child activity returned as its result code, so both pickers
		// must finish with these codes.
		if (resultCode == 55) {
			neighbourhood_id.setTag(data.getStringExtra("nid"));
			nname = data.getStringExtra("p_name");
			aq.id(neighbourhood_id).text(nname);
			naddr = data.getStringExtra("naddr");
			lat = data.getStringExtra("lat");
			lng = data.getStringExtra("lng");
		} else if (resultCode == 77) {//已签署协议
			aq.id(R.id.txt_xy).textColorId(R.color.orange);
			aq.id(R.id.txt_xy).text("已签署");
			isSign = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
