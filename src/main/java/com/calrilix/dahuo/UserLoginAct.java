/*
 * Checks that both fields are filled, builds phone=...&code=... and sends it either to
 * userChangePhone with the current uid or to userLoginByCode. On status 1 it stores the user
 * record, name and picture in prefs. In change mode it then shows the message and closes.
 * Otherwise it closes and runs the pending login callback once.
 */
package com.calrilix.dahuo;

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
import framework.util.ILoginCallBack;

import java.util.HashMap;

/**
 * Buyer login by phone and SMS code (opened by DdUtil.userLogin, which leaves its callback in
 * DdUtil.loginCallBack). With the extra ischange it changes the bound phone of the logged-in user.
 */
@ContentView(R.layout.act_user_login)
public class UserLoginAct extends BaseActivity {
	boolean ischange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ischange = getIntent().getBooleanExtra("ischange", false);
		DdUtil.setTitle(mthis, ischange ? "更换手机号" : "登录");
		if (ischange) {
			aq.id(R.id.btn_sub).text("确定");
		}
		// Tags the code button with this activity before the shared DdUtil listener is attached,
		// so the view that listener receives carries this tag.
		aq.id(R.id.btn_code).tag(mthis);
		aq.id(R.id.btn_code).clicked(DdUtil.onClickListenerCode);
	}

	@OnClick(R.id.btn_sub)
	public void btn_subClick(View v) {
		// Only emptiness is checked, not format. The phone uses getText().length() and the code
		// goes through DdUtil.getStr.
		if (aq.id(R.id.edt_phone).getText().length() == 0) {
			DdUtil.showTip(mthis, "手机号不能为空!");
			return;
		} else if (DdUtil.getStr(aq.id(R.id.code).getText()).length() == 0) {
			DdUtil.showTip(mthis, "验证码不能为空!");
			return;
		}
		// Both values are appended without URL encoding.
		String q = "phone=" + aq.id(R.id.edt_phone).getText() + "&code=" + aq.id(R.id.code).getText();
		String url = ischange ? DdUtil.getUrl(mthis, R.string.userChangePhone) + "?uid=" + DdUtil.getUserId(mthis) + "&" + q
				: DdUtil.getUrl(mthis, R.string.userLoginByCode) + "?" + q;
		DdUtil.getJson(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
			@Override
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				HashMap<String, Object> imap = DdUtil.getInfoMap(j);
				if (DdUtil.getInt(imap.get("status")) != 1) {
					DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
					return;
				}
				// The whole reply is kept as the user record, as UserNickNameActivity does.
				HashMap<String, Object> user = DdUtil.getHashMap(imap.get("user"));
				// A reply with status 1 but no user object skips the prefs and still finishes.
				if (user != null) {
					DdUtil.writePreferences(mthis, "user", JSON.toJSONString(j));
					DdUtil.writePreferences(mthis, "user_name", DdUtil.getStr(user.get("uname")));
					DdUtil.writePreferences(mthis, "user_pic", DdUtil.getStr(user.get("pic")));
				}
				if (ischange) {
					DdUtil.showTipNew(mthis, DdUtil.getStr(imap.get("message")), true);
					finish();
					return;
				}
				// The static callback is cleared before finish and before it runs, so it fires at
				// most once and is not kept for a later login.
				ILoginCallBack cb = DdUtil.loginCallBack;
				DdUtil.loginCallBack = null;
				finish();
				if (cb != null) {
					cb.OnLogin();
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
