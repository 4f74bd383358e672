/*
 * Logs a cook into the shop client. The form sends phone, password and the push registration id,
 * and on success it stores the cook record. It then routes either to the extra registration step,
 * when no sex is stored, or to the food list. An eye icon toggles password visibility by swapping
 * input types. The login form, registration and referral-code links replace this page, while the
 * forgot-password link opens on top of it.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.act.DDApplication;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.messUtil;

import java.util.HashMap;

@ContentView(R.layout.cooklogin)
public class CookLoginAct extends BaseActivity {
	@ViewInject(R.id.cpass)
	EditText cpass;
	@ViewInject(R.id.img_pass)
	ImageView img_pass;
	/**
	 * Holds the current eye drawable id and doubles as the visibility state read by the toggle.
	 */
	int passStatus=R.drawable.pass_gone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "发布登录");
		// Captured once so hiding the password restores the layout's original input type, not a
		// generic password type.
		final int InputTypeGone=cpass.getInputType();
		aq.id(img_pass).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(passStatus==R.drawable.pass_gone)
				{
					passStatus=R.drawable.pass_visable;
					cpass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else
				{
					passStatus=R.drawable.pass_gone;
					cpass.setInputType(InputTypeGone);
				}
					
				aq.id(img_pass).image(passStatus);
				// Changing the input type resets the cursor, so it is moved back to the end of the
				// text.
				cpass.setSelection(cpass.getText().length());

			}
		});
		View vw =aq.id(R.id.txt_1).getView();
		vw.setFocusable(true);
		vw.setFocusableInTouchMode(true);
		// Gives focus to a non-input view so neither edit field takes focus, and the keyboard
		// doesn't open on entry.
		vw.requestFocus();
		DdUtil.setHint(aq, R.id.cname, "请输入手机号");
		DdUtil.setHint(aq, R.id.cpass, "请输入密码");
		DdUtil.setFillView(mthis, R.id.img_tip, 820.0F, 263.0F);
		cid =this.getIntent().getIntExtra("cid", -1);
		// With a cid passed in, the phone field is prefilled with that number and checkForm no
		// longer requires a password.
		if(cid!=-1)
		{
		    aq.id(R.id.cname).text(cid+"");
		}
	}

	
	@OnClick(R.id.btn_reg)
	public void btn_regClick(View v) {
		DdUtil.toIntent(mthis, CookRegAct.class);
		finish();
	}

	@OnClick(R.id.ll_refcode)
	public void ll_refcodeClick(View v) {
		DdUtil.toIntent(mthis, CookRefCodeActivity.class);
		finish();
	}
	
	int cid;
	@OnClick(R.id.btn_sub)
	public void btn_subClick(View v) {
		if (checkForm()) {
			HashMap<String, Object> parm = new HashMap<String, Object>();
			parm.put("cname", aq.id(R.id.cname).getText().toString());
			parm.put("cpass", aq.id(R.id.cpass).getText().toString());
			parm.put("did", JPushInterface.getRegistrationID(mthis));
			DdUtil.getJson(mthis, DdUtil.getUrl(mthis,R.string.CookLogin), parm, DdUtil.LoadingType.SYSTEMLOADING,
					new OnCallBack() {
						@Override
						public void onGetFinish(String url, final JsonResult4 j, AjaxStatus status) {
							DdUtil.dealStatus(mthis, j, new ICallBack() {
								@Override
								public void OnCallBack() {
									// Clears both cached messaging tokens so they are rebuilt for
									// the newly logged-in cook.
									messUtil.u_token = null;
									messUtil.c_token = null;
									String cpass = aq.id(R.id.cpass).getText().toString();
									HashMap<String, Object> infomap = DdUtil.getInfoMap(j);
									if (infomap.get("cook") != null)
									{
										HashMap<String, Object> cook = DdUtil.getHashMap(infomap.get("cook"));
										// Prefers a password returned by the server over the typed
										// one when saving the login.
										if (cook.get("cpass") != null)
										{
											cpass = DdUtil.getStr(cook.get("cpass"));
										}
									}
									DdUtil.saveCook(mthis, j, cpass);
									
									// An empty stored sex after saving sends the cook to the extra
									// registration step instead of the food list.
									if (DdUtil.getCookSex(mthis).length() == 0)
									{
										DdUtil.toIntent(mthis, CookRegMore1Act.class);
									} else
									{
										// Set before launching so the cook main page knows to
										// refresh its data.
										CookMainAct.isRefresh=true;
										final Intent it = new Intent(mthis,PublishFoodListAct.class);
										it.putExtra("cid", cid);
										mthis.startActivity(it);
									}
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

	@OnClick(R.id.forgetPass)
	public void forgetPassClick(View v) {
		DdUtil.toIntent(mthis, ForgetPassAct.class);
	}

	private boolean checkForm() {
		boolean result = true;
		// In this mode, with both fields empty, fixed login values are filled in before validation
		// runs.
		if (DDApplication.isEm)
		{
			if (aq.id(R.id.cname).getText().length() == 0 && aq.id(R.id.cpass).getText().length() == 0) {
				 aq.id(R.id.cname).text("13900000000");
				 aq.id(R.id.cpass).text("PASSWORD_PLACEHOLDER");
			}
		}
		if (aq.id(R.id.cname).getText().length() == 0) {
			DdUtil.showTip(mthis,"姓名不能为空!");
			result = false;
		} else if (cid==-1&&((!DDApplication.isTest)&&aq.id(R.id.cpass).getText().length() == 0)) {
			DdUtil.showTip(mthis,"密码不能为空!");
			result = false;
		} 
		return result;
	}
}
