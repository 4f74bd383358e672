/*
 * Lists the cook's own group-buy listings through PageListAct, with pagesize 999 so one request
 * normally covers all of them. onCreate assigns layout, list view, footer and url before calling
 * super.onCreate, then attaches HpListAdapter. OnGetJson ignores a response identical to the
 * previous one; otherwise it rebuilds list, shows the list or the empty placeholder, stores kd_num
 * and qhd_num and sets the static isRefresh, which makes onResume reload page 1 quietly. Bottom
 * tabs switch among the cook screens, and both the back image and the back key return to MainAct
 * and close those screens.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.taldario.act.PageListAct;
import com.calrilix.bean.JsonResult4;
import com.calrilix.dahuo.adapter.HpListAdapter;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.IChoiceCallBack;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class HpListAct extends PageListAct {

	/**
	 * Static, so it is shared with every instance and readable from other screens; while true,
	 * onResume reloads page 1.
	 */
	public static boolean isRefresh = false;
	public int kd_num = 1;
	public int qhd_num = 1;
	/**
	 * JSON text of the last handled response; empty until the first one arrives.
	 */
	String jst = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.hpcreate);
		pagesize = 999;
		aq = new MyQuery(this);
		listView = aq.id(R.id.list).getListView();

		loadingLayout = (LinearLayout) aq.inflate(null, R.layout.pagefooter,
				null);
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(loadingLayout, null, false);
		}

		url = DdUtil.getUrl(mthis, R.string.getCookHpList) + "?cid="
				+ DdUtil.getCookId(mthis);

		super.onCreate(savedInstanceState);

		adapter = new HpListAdapter(mthis, list, R.layout.hplist_item,
				new String[] { "fname", "hp_desc" }, new int[] { R.id.fname,
						R.id.hp_desc });
		listView.setAdapter(adapter);

		listView.setDivider(null);

		intiEvet();

		DdUtil.setTitle(mthis, "伙拼", "添加伙拼", new ICallBack() {

			@Override
			public void OnCallBack() {
				((HpListAct) mthis).btn_createClick(null);
			}

		});

		aq.id(R.id.img_main_hp).image(R.drawable.ct_hp);
		aq.id(R.id.btn_main_hp).textColorId(R.color.orange);

	}

	@Override
	public boolean OnGetJson(JsonResult4 j) {
		// An unchanged response returns false without touching list or the counters.
		boolean isChange = false;

		// skip the update when the response is identical to the last one
		if (!jst.equals(JSON.toJSONString(j))) {
			HashMap<String, Object> imap = DdUtil.getInfoMap(j);
			kd_num = DdUtil.getInt(imap.get("kd_num"));
			qhd_num = DdUtil.getInt(imap.get("qhd_num"));

			jst = JSON.toJSONString(j);

			list.clear();
			ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
			if (rslist.size() > 0) {

				for (HashMap<String, Object> hashMap : rslist) {
					String fname = DdUtil.getStr(hashMap.get("fname"));
					// The response map is edited in place: fname "Dumplings" with food_kind "pork"
					// becomes "Dumplings (pork)"; an empty food_kind leaves fname as it is.
					if (DdUtil.getStr(hashMap.get("food_kind")).length() > 0)
						fname += " ("
								+ DdUtil.getStr(hashMap.get("food_kind")) + ")";
					hashMap.put("fname", fname);
					list.add(hashMap);
				}
				aq.id(listView).visible();
				aq.id(R.id.ll_hp).gone();
			} else {

				// No entries hides the list and shows the ll_hp placeholder instead.
				aq.id(listView).gone();
				aq.id(R.id.ll_hp).visible();
			}

			isRefresh = true;
			return super.OnGetJson(j);
		} else
			return isChange;
	}

	private void intiEvet() {
		aq.id(R.id.rl_btn1).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sets CookMainAct's static refresh flag and the "tip_qhd" preference before
				// bringing that screen forward; REORDER_TO_FRONT reuses an existing instance.
				CookMainAct.isRefresh = true;

				DdUtil.writePreferencesBoolean(mthis, "tip_qhd", true);

				Intent it = new Intent(mthis, CookMainAct.class);
				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mthis.startActivity(it);
			}
		});

		aq.id(R.id.rl_btn2).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent it = new Intent(mthis, PublishFoodListAct.class);
				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mthis.startActivity(it);

			}
		});

		aq.id(R.id.rl_btn4).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DdUtil.writePreferencesBoolean(mthis, "tip_qhd", true);

				Intent it = new Intent(mthis, CookIncomeAct.class);
				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mthis.startActivity(it);

			}
		});

		aq.id(R.id.rl_btn5).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DdUtil.writePreferencesBoolean(mthis, "tip_qhd", true);

				Intent it = new Intent(mthis, CookMoreAct.class);

				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				mthis.startActivity(it);

			}
		});

		// Points to this same activity, so tapping it just reorders this instance to the front.
		aq.id(R.id.rl_btn_hp).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DdUtil.writePreferencesBoolean(mthis, "tip_qhd", true);

				Intent it = new Intent(mthis, HpListAct.class);
				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mthis.startActivity(it);

			}
		});

		findViewById(R.id.img_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(mthis, MainAct.class);
						it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						mthis.startActivity(it);

						// The comma-separated names are the cook screens closed alongside this
						// one.
						DdUtil.cleanAct("CookMainAct,PublishFoodListAct,CookIncomeAct,HpListAct,CookMoreAct");
						finish();
					}
				});
	}

	@OnClick(R.id.btn_create)
	public void btn_createClick(View v) {

		String[] strs = { "创建图文拼团接龙",

		"创建普通拼团接龙",

		"创建阶梯价格接龙"
		};
		// Choice 0 opens CreateHpGroupListAct, 1 opens FoodMakeListAct unchanged, and 2 opens it
		// with step 1. All three get hp_type 1 and hasDeliver 1 unless kd_num is 0, because which
		// <= 2 covers every option.
		DdUtil.showChoiceDialog(mthis, strs, new IChoiceCallBack() {

			@Override
			public void OnCallBack(int which) {

				Intent toit = new Intent(mthis, FoodMakeListAct.class);
				switch (which) {
				case 0:
					toit = new Intent(mthis, CreateHpGroupListAct.class);
					break;

				case 2:
					toit.putExtra("step", 1);
					break;
				}

				if (which <= 2) {
					// 支持配送
					int hasDeliver = (kd_num == 0) ? 0 : 1;

					toit.putExtra("hp_type", 1);

					toit.putExtra("hasDeliver", hasDeliver);

					startActivity(toit);
				}
			}
		});

	}

	@Override
	protected void onResume() {

		// The red2 badge mirrors MainAct.has_new_order, shown only when it equals 1.
		if (MainAct.has_new_order == 1)
			aq.id(R.id.red2).visible();
		else
			aq.id(R.id.red2).gone();

		if (isRefresh) {
			// NOLOADING keeps the refresh free of a loading indicator, and topage 1 restarts from
			// the first page.
			loadtype = DdUtil.LoadingType.NOLOADING;

			if (findViewById(R.id.tip_nodata) != null)
				findViewById(R.id.tip_nodata).setVisibility(View.GONE);

			topage = 1;
			getJson();
		}
		super.onResume();
	}

	@Override
	public void showAnim() {

		// Suppresses the transition animation only when needAnim is set and the API level is 7 or
		// higher.
		if (needAnim && Build.VERSION.SDK_INT >= 7)
			mthis.overridePendingTransition(0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		// Does the same as the back image, then still passes the event to super.onKeyDown after
		// finish().
		case KeyEvent.KEYCODE_BACK:
			Intent it = new Intent(mthis, MainAct.class);
			it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mthis.startActivity(it);

			DdUtil.cleanAct("CookMainAct,PublishFoodListAct,CookIncomeAct,HpListAct,CookMoreAct");
			finish();
			break;

		}

		return super.onKeyDown(keyCode, event);
	}
}
