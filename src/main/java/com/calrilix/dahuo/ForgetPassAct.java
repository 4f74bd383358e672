/*
 * Resets a forgotten password. The user asks for a verification code, then enters the phone
 * number, the code and the new password twice. The checks run in order and stop at the first
 * failure with a tip. If all pass, the form is posted and the server's reply decides whether the
 * screen closes.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;

import java.util.HashMap;

public class ForgetPassAct extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.forgetpass);
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "忘记密码", null, null);
		aq.id(R.id.btn_code).tag(mthis);
		aq.id(R.id.btn_code).clicked(DdUtil.onClickListenerCode);
		// Fills in the phone number from a stored login, which the user can still edit.
		if (DdUtil.isCookLogin(mthis)) {
			aq.id(R.id.edt_phone).text(DdUtil.getCookPhone(mthis));
		}
		aq.id(R.id.pwd_but).getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first failed check is reported, so an empty phone field hides every
				// later problem.
				if (aq.id(R.id.edt_phone).getText().length() == 0) {
					DdUtil.showTip(mthis, "手机号不能为空!");
				} else if (aq.id(R.id.code).getText().length() == 0) {
					DdUtil.showTip(mthis, "验证码不能为空!");
				} else if (aq.id(R.id.pass1).getText().length() == 0 || aq.id(R.id.pass2).getText().length() == 0) {
					DdUtil.showTip(mthis, "密码不能为空!");
				} else if (!aq.id(R.id.pass1).getText().toString()
						.equals(aq.id(R.id.pass2).getText().toString())) {
					// The comparison is exact, so "abc" against "abc " counts as a mismatch.
					DdUtil.showTip(mthis, "两次输入的密码不一致!");
				} else {
					String url = DdUtil.getUrl(mthis, R.string.ForgetPass);
					// The new password goes in the posted form, not in the address.
					HashMap<String, Object> pm = new HashMap<String, Object>();
					pm.put("cpass", aq.id(R.id.pass1).getText().toString());
					pm.put("phone", aq.id(R.id.edt_phone).getText().toString());
					pm.put("code", aq.id(R.id.code).getText().toString());
					DdUtil.getJson(mthis, url, pm, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {

						@Override
						public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
							HashMap<String, Object> imap = DdUtil.getInfoMap(j);
							// Only status 1 closes the screen after the message. Any other status
							// keeps the typed values so the user can retry.
							if (DdUtil.getInt(imap.get("status")) == 1) {
								DdUtil.showTipNew(mthis, DdUtil.getStr(imap.get("message")), true);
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
		});
	}
}
