/*
 * Edits the cook's profile: avatar, nickname, sex, neighbourhood and address, starting from the
 * values stored for the logged-in cook. Picking a neighbourhood opens a separate picker, whose
 * result fills the field's tag and the hidden name, address and coordinate fields sent on save.
 * Saving validates the form, posts everything with the stored cook id and password, stores the
 * response under "cook" and closes the page. Avatar uploads are handled by the camera base class,
 * which calls back here. A successful upload immediately posts just the new picture URL,
 * independent of the save button.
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;

import java.util.HashMap;

@ContentView(R.layout.cookinfochange)
public class CookInfoChangeAct extends CameraActivity {
	EditText neighbourhood_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the CameraActivity base already sees the flag while it
		// initializes.
		isNeedCut = true;
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(this.mthis, "个人资料", "保存", new ICallBack() {
			@Override
			public void OnCallBack() {
				btn_okClick(findViewById(R.id.btn_ok));
			}
		});
		neighbourhood_id = (EditText) findViewById(R.id.neighbourhood_id);
		pic = DdUtil.getCookPic(mthis);
		aq.id(R.id.pic).imageRound(pic);
		aq.id(R.id.nickname).text(DdUtil.getCookNickname(mthis));
		sex = DdUtil.getCookSex(mthis);
		// Only the exact stored value "男" checks the male button; any other stored value,
		// including empty, checks female while the sex field keeps the stored value.
		if ("男".equals(sex)) {
			((RadioButton) aq.id(R.id.sex_male).getView()).setChecked(true);
			((RadioButton) aq.id(R.id.sex_female).getView()).setChecked(false);
		} else {
			((RadioButton) aq.id(R.id.sex_male).getView()).setChecked(false);
			((RadioButton) aq.id(R.id.sex_female).getView()).setChecked(true);
		}
		aq.id(R.id.nickname).text(DdUtil.getCookNickname(mthis));
		aq.id(R.id.phone).text(DdUtil.getCookPhone(mthis));
		// The neighbourhood field carries two values: its tag holds the id that is validated and
		// sent as "nid", and its text holds the display name.
		aq.id(R.id.neighbourhood_id).tag(DdUtil.getCookNid(mthis));
		aq.id(R.id.neighbourhood_id).text(DdUtil.getCookNname(mthis));
		aq.id(R.id.addr).text(DdUtil.getCookAddr(mthis));
		// Makes the field act like a button: focusing it drops focus and opens the picker with
		// request code 55 instead of allowing typing.
		aq.id(R.id.neighbourhood_id).getEditText()
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
							aq.id(view).getEditText().clearFocus();
							Intent it = new Intent(mthis,
									BindNeighbourAct.class);
							it.putExtra("ismy", false);
							startActivityForResult(it, 55);
						}
					}
				});
	}

	@OnClick(R.id.rl_cookdesc)
	public void rl_cookdescClick(View v) {
		DdUtil.toIntent(mthis, CookDescAct.class);
	}

	@OnClick(R.id.rl_cpassinfo)
	public void rl_cpassinfoClick(View v) {
		DdUtil.toIntent(mthis, CookPassAct.class);
	}

	@OnClick(R.id.rl_phoneinfo)
	public void rl_phoneinfoClick(View v) {
		Intent it = new Intent(mthis, UserLoginAct.class);
		it.putExtra("ischange", true);
		mthis.startActivity(it);
	}

	String sex;

	/**
	 * Also reached from the title's save button, which passes the btn_ok view.
	 */
	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		if (checkForm()) {
			HashMap<String, Object> pmap = new HashMap<String, Object>();
			pmap.put("cid", DdUtil.getCookId(mthis));
			pmap.put("cpass", DdUtil.getCookPass(mthis));
			pmap.put("nickname", aq.id(R.id.nickname).getText());
			pmap.put("sex", sex);
			pmap.put("pic", pic);
			pmap.put("nid", aq.id(R.id.neighbourhood_id).getTag());
			pmap.put("addr", aq.id(R.id.addr).getText());
			// nname, naddr, lat and lng stay empty strings unless the neighbourhood picker
			// returned a result during this page's life.
			pmap.put("nname", nname);
			pmap.put("naddr", naddr);
			pmap.put("lat", lat);
			pmap.put("lng", lng);
			DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.CookInfoChange),
					pmap, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
						@Override
						public void onGetFinish(String url, final JsonResult4 j,
								AjaxStatus status) {
							// On success the whole response replaces the stored "cook" record
							// before the page closes; failure handling is left to
							// DdUtil.dealStatus.
							DdUtil.dealStatus(mthis, j, new ICallBack() {
								@Override
								public void OnCallBack() {
									DdUtil.writePreferences(mthis, "cook", JSON.toJSONString(j));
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
		// Checks run in order and stop at the first failure, so only one tip shows per tap:
		// nickname, then sex, then neighbourhood tag, then address.
		if (aq.id(R.id.nickname).getText().length() == 0) {
			DdUtil.showTip(this.mthis, "昵称不能为空!");
			result = false;
		} else if (sex == null) {
			DdUtil.showTip(this.mthis, "请选择性别!");
			result = false;
		} else if (aq.id(R.id.neighbourhood_id).getTag() == null) {
			DdUtil.showTip(this.mthis, "所在小区不能为空!");
			result = false;
		} else if (aq.id(R.id.addr).getText().length() == 0) {
			DdUtil.showTip(this.mthis, "详细地址不能为空!");
			result = false;
		}
		return result;
	}
	@OnClick(R.id.pic)
	public void picClick(View v) {
		takePicture();
	}
	@OnClick(R.id.rl_qr)
	public void rl_qrClick(View v) {
		DdUtil.toIntent(mthis, CookQrAct.class);
	}
	@OnClick(R.id.sex_male)
	public void sex_maleClick(View v) {
		// The field changes only when the tapped button ends up checked; the avatar refresh runs
		// either way.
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

	private void setPic() {
		// Replaces only an empty picture or a default avatar, since "female.png" also contains
		// "male.png". For example, a stored ".../female.png" with male chosen shows head_male and
		// sets pic to "", while an uploaded custom picture is left unchanged.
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
		// Shows the locally chosen image at once, before the upload result arrives.
		aq.id(R.id.pic).getImageView().setImageURI(bmp);
	}

	@Override
	public void submitFinishCallback(String pbrs) {
		try {
			JSONObject jo = JSON.parseObject(pbrs);
			if (jo.get("infoMap") != null) {
				String img = ((JSONObject) jo.get("infoMap")).getString("img");
				// An img value of "-1" means the upload produced no image, so the picture and the
				// stored record stay as they were.
				if (!"-1".equals(img)) {
					pic = DdUtil.getImgBaseUrl(mthis) + img;
					aq.id(R.id.pic).imageRound(pic, R.drawable.none_cook);
					
					HashMap<String, Object> parm = new HashMap<String, Object>();
					parm.put("cid", DdUtil.getCookId(mthis));
					parm.put("cpass", DdUtil.getCookPass(mthis));
					parm.put("pic", pic);
					// Sends only cid, cpass and pic without a loading indicator; the stored "cook"
					// record is updated only when status is 1.
					DdUtil.getJson(mthis,DdUtil.getUrl(mthis, R.string.CookInfoChange),parm,DdUtil.LoadingType.NOLOADING,new OnCallBack(){

						@Override
						public void onGetFinish(String url, JsonResult4 j,
								AjaxStatus status) {
							HashMap<String, Object> imap = DdUtil.getInfoMap(j);
							if (DdUtil.getInt(imap.get("status")) == 1) {
								DdUtil.writePreferences(mthis, "cook", JSON.toJSONString(j));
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
		} catch (Exception e) {
			// A malformed upload response is only printed; the displayed avatar and pic stay
			// unchanged.
			e.printStackTrace();
		}
	}
	@Override
	public void submitFailCallback() {
		// Shows the placeholder image but leaves pic untouched, so a later save still sends the
		// previous value.
		aq.id(R.id.pic).image(R.drawable.none_cook);
	}
	private String nname = "";
	private String naddr = "";
	private String lat = "";
	private String lng = "";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 55 is accepted, and the request code is not checked, so the picker must
		// return 55 for its values to be taken.
		if (resultCode == 55) {
			neighbourhood_id.setTag(data.getStringExtra("nid"));
			nname = data.getStringExtra("p_name");
			aq.id(neighbourhood_id).text(nname);
			naddr = data.getStringExtra("naddr");
			lat = data.getStringExtra("lat");
			lng = data.getStringExtra("lng");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private String pic;

}
