/*
 * Registration form for a new cook. It gathers nickname, avatar, sex, neighbourhood, password
 * twice, real name and id number, and agreement signing, then posts them as a parameter map. The
 * neighbourhood, agreement and real-name details come back through onActivityResult from screens
 * opened with request codes 55, 77 and 88. The avatar is either the user's existing picture or an
 * upload whose URL submitFinishCallback stores in pic. checkForm must pass before the request is
 * sent. On status 1 the cook is saved with the password, "no_cook_reg" is written as "0",
 * CookMainAct.isRefresh is set and PublishFoodListAct opens.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;

import java.util.HashMap;

@ContentView(R.layout.cookregnew)
public class CookRegNewAct extends CameraActivity {

	/**
	 * sex stays null until a sex radio button is found checked; n_id is the neighbourhood id
	 * passed by the launching intent.
	 */
	String sex,  n_id;
	/**
	 * The tag of this field carries the neighbourhood id and its text shows the name; checkForm
	 * and the request both read the tag.
	 */
	@ViewInject(R.id.neighbourhood_id)
	EditText neighbourhood_id;
	/**
	 * These initial values are overwritten in onCreate by getStringExtra, which returns null for
	 * an absent extra, so they may be null when sent.
	 */
	private String nname = "";
	private String naddr = "";
	private String lat = "";
	private String lng = "";
	private String realname;
	private String idno;
	/**
	 * Avatar URL; null or empty means no avatar, which checkForm rejects.
	 */
	private String pic;
	/**
	 * Becomes true only when the agreement screen returns result code 77.
	 */
	private boolean isSign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isNeedCut = true;
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "发布资料完善");

		n_id = this.getIntent().getStringExtra("n_id");
		nname = this.getIntent().getStringExtra("n_name");
		naddr = this.getIntent().getStringExtra("naddr");
		lat = this.getIntent().getStringExtra("lat");
		lng = this.getIntent().getStringExtra("lng");

		// The tag is set only when both id and name arrived; otherwise the user must pick a
		// neighbourhood before checkForm passes.
		if (n_id != null && nname != null) {
			neighbourhood_id.setTag(n_id);
			neighbourhood_id.setText(nname);
		}
		aq.id(R.id.btn_code).tag(mthis);
		aq.id(R.id.btn_code).clicked(DdUtil.onClickListenerCode);

		// The field works as a button: on focus it drops focus at once and opens BindNeighbourAct
		// with request code 55. Clearing focus lets the next tap fire again.
		aq.id(neighbourhood_id).getEditText().setOnFocusChangeListener(
				new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
							aq.id(view).getEditText().clearFocus();
							Intent it = new Intent(mthis, BindNeighbourAct.class);
							it.putExtra("ismy", false);
							startActivityForResult(it, 55);
						}
					}
				});

		// An existing user picture pre-fills pic, so the avatar check passes without a new upload.
		if (DdUtil.getUserPic(mthis).length() > 0) {
			pic = DdUtil.getUserPic(mthis);
			aq.id(R.id.pic).image(pic);
		}

	}

	@OnClick(R.id.rl_xy)
	public void rl_xyClick(View v) {
		Intent it = new Intent(mthis, CookAurhSafeAct.class);
		mthis.startActivityForResult(it, 77);
	}

	@OnClick(R.id.btn_sub)
	public void btn_subClick(View v) {
		if (checkForm()) {
			// 请求
			HashMap<String, Object> pmap = new HashMap<String, Object>();
			pmap.put("cpass", aq.id(R.id.cpass).getText());
			pmap.put("phone", DdUtil.getUserPhone(mthis));
			// The neighbourhood id comes from the tag, set either in onCreate or in
			// onActivityResult.
			pmap.put("nid", aq.id(R.id.neighbourhood_id).getTag());
			pmap.put("addr", aq.id(R.id.addr).getText());
			pmap.put("nname", nname);
			pmap.put("naddr", naddr);
			pmap.put("lat", lat);
			pmap.put("lng", lng);
			pmap.put("nickname", aq.id(R.id.nickname).getText());
			pmap.put("sex", sex);
			pmap.put("pic", pic);
			pmap.put("realname", realname);
			pmap.put("idno", idno);
			DdUtil.getJson(mthis, DdUtil
					.getUrl(mthis, R.string.CookReg), pmap,
					DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {

						@Override
						public void onGetFinish(String url, JsonResult4 j,
								AjaxStatus status) {
							HashMap<String, Object> imap = DdUtil
									.getInfoMap(j);
							// A status of 1 counts as success; anything else shows the server's
							// message and keeps the form open.
							if (DdUtil.getInt(imap.get("status")) == 1) {
								// The typed password is passed along with the response so it is
								// saved with the cook data.
								DdUtil.saveCook(mthis, j, aq.id(R.id.cpass).getText().toString());
								DdUtil.writePreferences(mthis, "no_cook_reg",
										"0");
								CookMainAct.isRefresh = true;
								DdUtil.toIntent(mthis,
										PublishFoodListAct.class);
								DdUtil.showTip(mthis, "完善资料成功!");
								finish();
							} else {
								DdUtil.showTip(mthis, DdUtil.getStr(imap
										.get("message")));
							}

						}

						@Override
						public void onGetBinError(String msg) {

						}

						@Override
						public void onGet(int progress) {

						}
					});

		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported; e.g. with an empty
	 * nickname and no sex chosen, only the nickname tip appears. Length is checked after equality,
	 * so "12345" typed twice fails on length.
	 */
	private boolean checkForm() {
		boolean result = true;
		if (aq.id(R.id.nickname).getText().length() == 0) {
			DdUtil.showTip(mthis, "昵称不能为空!");
			result = false;
		} else if (DdUtil.getStr(pic).length() == 0) {
			DdUtil.showTip(mthis, "头像不能为空!");
			result = false;
		} else if (sex == null) {
			DdUtil.showTip(mthis, "请选择性别!");
			result = false;
		} else if (aq.id(R.id.neighbourhood_id).getTag() == null) {
			DdUtil.showTip(mthis, "所在小区不能为空!");
			result = false;
		} else if (aq.id(R.id.cpass).getText().length() == 0) {
			DdUtil.showTip(mthis, "密码不能为空!");
			result = false;
		} else if (aq.id(R.id.cpass1).getText().length() == 0) {
			DdUtil.showTip(mthis, "确认密码不能为空!");
			result = false;
		} else if (!aq.id(R.id.cpass1).getText().toString().equals(
				aq.id(R.id.cpass).getText().toString())) {
			DdUtil.showTip(mthis, "两次输入的密码不一致!");
			result = false;
		} else if (aq.id(R.id.cpass).getText().length() < 6) {
			DdUtil.showTip(mthis, "密码不能少于6位!");
			result = false;
		} else if(realname==null){
			DdUtil.showTip(mthis, "真实姓名未填写!");
			result = false;
		} else if(idno==null){
			DdUtil.showTip(mthis, "身份证号未填写!");
			result = false;
		} else if(!isSign){
			DdUtil.showTip(mthis, "请签署协议才能注册!");
			result = false;
		}
		return result;
	}
	
	@OnClick(R.id.rl_idno)
	public void rl_idnonClick(View v) {
		Intent it = new Intent(mthis, CookAurhRealNameAct.class);
		it.putExtra("isSel", 1);
		startActivityForResult(it, 88);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neighbourhood and agreement results are matched on resultCode, while the real-name
		// result is matched on requestCode 88 and needs both extras present, otherwise it is
		// ignored.
		if (resultCode == 55) {
			neighbourhood_id.setTag(data.getStringExtra("nid"));
			nname = data.getStringExtra("p_name");
			aq.id(neighbourhood_id).text(nname);
			naddr = data.getStringExtra("naddr");
			lat = data.getStringExtra("lat");
			lng = data.getStringExtra("lng");
		}else if(resultCode==77){
			aq.id(R.id.txt_xy).textColorId(R.color.orange);
			aq.id(R.id.txt_xy).text("已签署");
			isSign = true;
		}else if(requestCode==88 && data!=null && data.getStringExtra("realname")!=null && data.getStringExtra("idno")!=null ){
			realname = data.getStringExtra("realname");
			idno = data.getStringExtra("idno");
			aq.id(R.id.idno_txt).text("已填写");
		}
		// Every result is passed on to the superclass after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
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

	/**
	 * The avatar is replaced by the sex's default drawable only when there is no picture or the
	 * current one is a male.png/female.png default. pic is then emptied, so the placeholder still
	 * fails the avatar check.
	 */
	private void setPic() {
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
		// Shows the chosen image locally from the inherited bmp Uri while the upload is pending.
		aq.id(R.id.pic).getImageView().setImageURI(bmp);
	}

	/**
	 * Reads infoMap.img from the upload response. "-1" leaves pic unchanged, and any other value
	 * is prefixed with the image base URL. Parse errors are printed and leave pic as it was.
	 */
	@Override
	public void submitFinishCallback(String pbrs) {
		try {
			com.alibaba.fastjson.JSONObject jo = JSON.parseObject(pbrs);
			if (jo.get("infoMap") != null) {
				String img = ((com.alibaba.fastjson.JSONObject) jo
						.get("infoMap")).getString("img");
				if (!"-1".equals(img)) {
					pic = DdUtil.getImgBaseUrl(mthis) + img;
					aq.id(R.id.pic).imageRound(pic, R.drawable.none_cook);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void submitFailCallback() {
		// Shows the none_cook placeholder; pic keeps its previous value.
		aq.id(R.id.pic).image(R.drawable.none_cook);
	}

}
