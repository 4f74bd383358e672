/*
 * Second registration step: the cook picks a profile picture through CameraActivity's capture and
 * upload, a sex, and a real name and ID number from CookAurhRealNameAct, then submits them as
 * query parameters to CookRegMore1. A reply accepted by DdUtil.dealStatus is written to the cook
 * preferences, flags CookMainAct for refresh and opens PublishFoodListAct. Back, by key or by the
 * title's back image, calls DdUtil.cookQuit before finishing.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;

public class CookRegMore1Act extends CameraActivity {

	String sex;

	private String pic, idno, realname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cookregmore1);

		// Set before super.onCreate runs, so the base class already holds it during its own
		// onCreate.
		isNeedCut = true;

		super.onCreate(savedInstanceState);

		DdUtil.setTitle(mthis, "发布注册");

		if (findViewById(R.id.img_back) != null) {
			findViewById(R.id.img_back).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							doFinish();
						}
					});
		}
	}

	private void doFinish() {
		DdUtil.cookQuit(mthis);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Back always goes through doFinish and skips super.onKeyDown; every other key reaches the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doFinish();
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		if (checkForm()) {
			// nickname and realname pass through Uri.encode; sex, pic and idno are appended as
			// they are.
			DdUtil.getJson(mthis,
					DdUtil.getUrl(mthis, R.string.CookRegMore1) + "?cid="
							+ DdUtil.getCookId(mthis) + "&nickname="
							+ Uri.encode(aq.id(R.id.nickname).getText().toString()) + "&sex=" + sex
							+ "&pic=" + pic + "&idno=" + idno + "&realname="
							+ Uri.encode(realname), DdUtil.LoadingType.SYSTEMLOADING,
					new OnCallBack() {

						@Override
						public void onGetFinish(String url, final JsonResult4 j,
								AjaxStatus status) {
							DdUtil.dealStatus(mthis, j, new ICallBack() {

								@Override
								public void OnCallBack() {
									DdUtil.writePreferences(mthis, "cook",
											JSON.toJSONString(j));

									CookMainAct.isRefresh = true;

									Intent it = new Intent(mthis,
											PublishFoodListAct.class);
									mthis.startActivity(it);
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
		boolean valid = false;

		// pic is non-empty only after an upload reply set it; setPic resets a default picture to
		// "", so picking a sex alone does not pass this check.
		if (DdUtil.getStr(pic).length() == 0) {
			DdUtil.showTip(mthis, "头像不能为空!");
		} else if (sex == null) {
			DdUtil.showTip(mthis, "请选择性别!");
		} else if (realname == null) {
			DdUtil.showTip(mthis, "真实姓名未填写!");
		} else if (idno == null) {
			DdUtil.showTip(mthis, "身份证号未填写!");
		} else {
			valid = true;
		}

		return valid;
	}

	@OnClick(R.id.pic)
	public void picClick(View v) {
		takePicture();
	}

	@OnClick(R.id.sex_male)
	public void sex_maleClick(View v) {
		// sex changes only when the clicked button ends up checked.
		if (((RadioButton) v).isChecked()) {
			sex = "男";
		}
		setPic();
	}

	@OnClick(R.id.sex_female)
	public void sex_femaleClick(View v) {
		if (((RadioButton) v).isChecked()) {
			sex = "女";
		}
		setPic();
	}

	@OnClick(R.id.rl_idno)
	public void rl_idnonClick(View v) {
		Intent it = new Intent(mthis, CookAurhRealNameAct.class);
		it.putExtra("isSel", 1);
		startActivityForResult(it, 88);
	}

	private void setPic() {
		// Only a missing picture or one whose URL contains male.png or female.png is replaced; a
		// picture set by submitFinishCallback under another name is kept.
		if (DdUtil.getStr(pic).length() == 0
				|| (pic != null && (pic.contains("male.png") || pic
						.contains("female.png")))) {
			if ("男".equals(sex)) {
				aq.id(R.id.pic).image(R.drawable.head_male);
			} else {
				aq.id(R.id.pic).image(R.drawable.head_female);
			}
			pic = "";
		}
	}

	@Override
	public void selPicCallback() {
		// Shows bmp, a Uri from the base class, as a local preview before the upload reply
		// arrives.
		aq.id(R.id.pic).getImageView().setImageURI(bmp);
	}

	@Override
	public void submitFinishCallback(String pbrs) {
		try {
			JSONObject jo = JSON.parseObject(pbrs);
			if (jo.get("infoMap") != null) {
				String img = ((JSONObject) jo.get("infoMap")).getString("img");
				// An img of "-1" leaves pic and the image as they were; otherwise pic becomes the
				// image base URL followed by img.
				if (!"-1".equals(img)) {
					pic = DdUtil.getImgBaseUrl(mthis) + img;
					aq.id(R.id.pic).imageRound(pic, R.drawable.none_cook);
				}
			}
		} catch (Exception e) {
			// A reply that fails to parse leaves pic unchanged.
			e.printStackTrace();
		}
	}

	@Override
	public void submitFailCallback() {
		aq.id(R.id.pic).image(R.drawable.none_cook);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {

		// Accepts the result for request 88 only with both extras present, whatever the result
		// code; otherwise the earlier realname and idno stay.
		if (requestCode == 88 && result != null
				&& result.getStringExtra("realname") != null
				&& result.getStringExtra("idno") != null) {
			realname = result.getStringExtra("realname");
			idno = result.getStringExtra("idno");
			aq.id(R.id.idno_txt).text("已填写");
		}

		super.onActivityResult(requestCode, resultCode, result);
	}
}
