/*
 * Edits one VIP level's settings: which customers belong to it and which of two discounts applies.
 * mj_type holds 0 for none, 1 for the discount using mj_money1 and mj_fee, or 2 for the one using
 * mj_money2 and mj_discount; a value of "0" in those fields counts as unfilled. Intent extras seed
 * the state, and onActivityResult handles what VipUsersListAct (request 777) and MjSetAct (request
 * 77) return. btn_ok checks the fields with chkf and posts everything to the setCookVip URL.
 * Through dealStatus's callback it then sets VipSetListAct.isRf and closes.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.framework.view.FlowLayout;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.imgUtl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.vipmjsetpage1)
public class VipMjSetPage1 extends BaseActivity {

	/**
	 * uids starts as an empty string, so the length checks on it work even without a uids extra.
	 */
	String vip_level, unames, uids = "", mj_money1, pics, mj_fee, mj_money2, mj_discount;
	int mj_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		vip_level = getIntent().getStringExtra("vip_level");
		if (getIntent().getStringExtra("uids") != null)
			uids = getIntent().getStringExtra("uids");
		mj_type = getIntent().getIntExtra("mj_type", 0);

		mj_money1 = DdUtil.getStr(getIntent().getStringExtra("mj_money1"));
		mj_fee = DdUtil.getStr(getIntent().getStringExtra("mj_fee"));
		mj_money2 = DdUtil.getStr(getIntent().getStringExtra("mj_money2"));
		mj_discount = DdUtil.getStr(getIntent().getStringExtra("mj_discount"));

		LinearLayout rl = (LinearLayout) findViewById(R.id.ll_stars);
		ll_buyers = (FlowLayout) findViewById(R.id.ll_buyers);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("vip_level", vip_level);
		DdUtil.setVip_level(aq, map, rl);

		// Customer details are fetched only when ids came in; the reply replaces ulist, and
		// intiUser draws it.
		if (uids.length() > 0) {
			DdUtil.getJson(mthis,
					DdUtil.getUrl(mthis, R.string.getUserInfosByIds) + "?uids=" + uids,
					DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {

						@Override
						public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
							ulist = j.getResultList();
							intiUser();
						}

						@Override
						public void onGetBinError(String msg) {
						}

						@Override
						public void onGet(int percent) {
						}
					});
		}
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Called after mj_type is read so the two switches show the incoming type.
		setType();
	}

	FlowLayout ll_buyers;
	ArrayList<HashMap<String, Object>> ulist = new ArrayList<HashMap<String, Object>>();

	@OnClick(R.id.rl_users)
	public void rl_usersCLick(View v) {
		Intent it = new Intent(mthis, VipUsersListAct.class);
		it.putExtra("uids", uids);
		// Request code 777 is matched in onActivityResult to read back the chosen ids, pictures
		// and names.
		startActivityForResult(it, 777);
	}

	@OnClick(R.id.rl_1)
	public void rl_1CLick(View v) {
		toSetAct(1);
	}

	@OnClick(R.id.rl_2)
	public void rl_2CLick(View v) {
		toSetAct(2);
	}

	/**
	 * Sends the current type and all four values to MjSetAct under request code 77, so the editor
	 * opens with what is set now.
	 */
	private void toSetAct(int tp) {
		Intent it = new Intent(mthis, MjSetAct.class);
		it.putExtra("tit", "vip优惠设置");
		it.putExtra("mj_type", mj_type);
		it.putExtra("mj_money1", mj_money1);
		it.putExtra("mj_fee", mj_fee);
		it.putExtra("mj_money2", mj_money2);
		it.putExtra("mj_discount", mj_discount);
		startActivityForResult(it, 77);
	}

	/**
	 * Both switches are reset to off, then the one matching mj_type is turned on; mj_type 0, or
	 * any other value, leaves both off.
	 */
	private void setType() {
		aq.id(R.id.img_kg1).image(R.drawable.xitong_guan);
		aq.id(R.id.img_kg2).image(R.drawable.xitong_guan);
		if (mj_type == 1) {
			aq.id(R.id.img_kg1).image(R.drawable.xitong_kai);
			aq.id(R.id.img_kg2).image(R.drawable.xitong_guan);
		} else if (mj_type == 2) {
			aq.id(R.id.img_kg1).image(R.drawable.xitong_guan);
			aq.id(R.id.img_kg2).image(R.drawable.xitong_kai);
		}
	}

	@OnClick(R.id.img_kg1)
	public void img_kg1CLick(View v) {
		// Tapping the lit switch turns the discount off; tapping it otherwise selects type 1,
		// which turns type 2 off. If mj_money1 is still "0", the editor opens at once.
		if (mj_type != 1)
			mj_type = 1;
		else
			mj_type = 0;
		setType();
		if ("0".equals(mj_money1)) {
			toSetAct(1);
		}
	}

	@OnClick(R.id.img_kg2)
	public void img_kg2CLick(View v) {
		if (mj_type != 2)
			mj_type = 2;
		else
			mj_type = 0;
		setType();
		if ("0".equals(mj_money2)) {
			toSetAct(2);
		}
	}

	@OnClick(R.id.btn_ok)
	public void btn_okCLick(View v) {
		if (chkf()) {
			Map<String, Object> params = new HashMap<String, Object>();
			
			
			params.put("cid", DdUtil.getCookId(mthis));
			// is_open and mj_type both carry the same mj_type value.
			params.put("is_open", mj_type);
			params.put("vip_level", vip_level);
			params.put("mj_type", mj_type);
			params.put("mj_money1", mj_money1);
			params.put("mj_fee", mj_fee);
			params.put("mj_money2", mj_money2);
			params.put("mj_discount", mj_discount);

			params.put("uids", uids);

			DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.setCookVip), params,
					DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
						@Override
						public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
							DdUtil.dealStatus(mthis, j, new ICallBack() {
								@Override
								public void OnCallBack() {
									VipSetListAct.isRf = true;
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

	/**
	 * Returns false and shows a tip when the chosen type still has a "0" field. For example,
	 * mj_type 1 with mj_fee "0" is refused, while type 0 always passes.
	 */
	private boolean chkf() {
		boolean valid = false;
		if (mj_type == 1) {
			if ("0".equals(mj_money1) || "0".equals(mj_fee)) {
				DdUtil.showTip(mthis, "请填写满减的设置");
				return valid;
			} else
				valid = true;
		} else if (mj_type == 2) {
			if ("0".equals(mj_money2) || "0".equals(mj_discount)) {
				DdUtil.showTip(mthis, "请填写满折的设置");
				return valid;
			} else
				valid = true;
		} else
			valid = true;
		return valid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		// Ids are split on commas, and pictures and names on "┴", then joined by index, so pics
		// and unames need at least as many entries as uids. For uids "3,7" with two pictures and
		// two names, ulist gets two rows. An empty uids result keeps the old selection.
		if (requestCode == 777 && it != null && it.getStringExtra("uids") != null) {
			if (it.getStringExtra("uids").length() > 0) {
				uids = it.getStringExtra("uids");
				pics = it.getStringExtra("pics");
				unames = it.getStringExtra("unames");
				String[]uida=uids.split(",");
				String[]pica=pics.split("┴");
				String[]unamea=unames.split("┴");
				if (uida.length>0) {
					ulist.clear();
					for (int i = 0; i < uida.length; i++) {
						HashMap<String, Object>map=new HashMap<String, Object>();
						map.put("uid", uida[i]);
						map.put("pic", pica[i]);
						map.put("uname", unamea[i]);
						ulist.add(map);
					}
					intiUser();
				}
			}
		} else if (requestCode == 77) {
			if (it != null) {
				// Each value is replaced only when the result holds a non-empty one. A negative
				// type is clamped to 0, and a result with no intent clears the type.
				mj_type = it.getIntExtra("mj_type", 0);
				if (DdUtil.getStr(it.getStringExtra("mj_money1")).length() > 0)
					mj_money1 = DdUtil.getStr(it.getStringExtra("mj_money1"));
				if (DdUtil.getStr(it.getStringExtra("mj_fee")).length() > 0)
					mj_fee = DdUtil.getStr(it.getStringExtra("mj_fee"));
				if (DdUtil.getStr(it.getStringExtra("mj_money2")).length() > 0)
					mj_money2 = DdUtil.getStr(it.getStringExtra("mj_money2"));
				if (DdUtil.getStr(it.getStringExtra("mj_discount")).length() > 0)
					mj_discount = DdUtil.getStr(it.getStringExtra("mj_discount"));
				if (mj_type <= 0)
					mj_type = 0;
			} else
				mj_type = 0;
		}
		super.onActivityResult(requestCode, resultCode, it);
	}

	void intiUser() {
		if (ulist.size() > 0) {
			// The header shows the count, and the flow layout is emptied before refilling so
			// repeat calls don't duplicate avatars.
			aq.id(R.id.txt_uids).text("勾选该等级的客户 (已选" + ulist.size() + "人)");
			ll_buyers.removeAllViews();
			for (final HashMap<String, Object> map : ulist) {
				View layout = aq.inflate(null, R.layout.buyer_img, null);
				aq.id(layout.findViewById(R.id.txt)).visible();
				aq.id(layout.findViewById(R.id.txt)).getTextView().setText(DdUtil.getStr(map.get("uname")));
				final String pic = DdUtil.getStr(DdUtil.getStr(map.get("pic")));
				aq.id(layout.findViewById(R.id.img)).image(pic);
				// Tapping an avatar opens ImageBrower on the getS500 form of its picture URL.
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mthis, ImageBrower.class);
						it.putExtra("urls", imgUtl.getS500(pic));
						it.putExtra("url", imgUtl.getS500(pic));
						startActivity(it);
					}
				});
				ll_buyers.addView(layout);
			}
		} else {
			aq.id(R.id.txt_uids).text("勾选该等级的客户");
		}
	}

	/**
	 * 返回上级
	 */
	private void doBack() {
		// Only confirming the dialog closes the screen.
		DdUtil.showDialog(mthis, "你确定要放弃本次设置吗？", new ICallBack() {
			@Override
			public void OnCallBack() {
				finish();
			}
		});
	}

}
