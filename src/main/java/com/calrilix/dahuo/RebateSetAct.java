/*
 * Lists the shop's goods with their commission (rebate) settings, along with one shop-wide
 * setting. netErrorFun loads both from getRebateSetList. It runs on every onResume, so returning
 * from rebateSetFoodAct redraws the screen with current values. The shop-wide row and each item
 * row open rebateSetFoodAct with the current open flag and rate; item rows also pass fid, fname
 * and pic. Before opening, the shop-wide row always asks for confirmation. Item rows ask only
 * while the shop-wide setting is active, which is recorded in type_all.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;
import framework.util.ICallBack;

import java.util.ArrayList;
import java.util.HashMap;

@ContentView(R.layout.rebateset)
public class RebateSetAct extends BaseActivity {
		

	/**
	 * Refreshed on each load and read when an item row is tapped, so the warning follows the
	 * latest response.
	 */
	int type_all = 0; // 0 未设置 1已设置

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Assigned here, before onResume triggers the first load, so the container exists when
		// rows are added.
		ll_foods = (LinearLayout) findViewById(R.id.ll_foods);
		
		DdUtil.setTitle(mthis, "转发销售得佣金");
		
	}

	LinearLayout ll_foods;


	public void netErrorFun() {
		// Queries the list for the current cook id, appended as a query parameter, with page
		// loading shown.
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getRebateSetList) + "?cid=" + DdUtil.getCookId(mthis), DdUtil.LoadingType.PAGELOADING, new OnCallBack() {
			@Override
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {

				ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
				HashMap<String, Object> imap = DdUtil.getInfoMap(j);

				// A missing allSet is replaced by an empty map, so the lookups below need no null
				// checks.
				HashMap<String, Object> allSet = null;
				if (imap.get("allSet") != null) {
					allSet = DdUtil.getHashMap(imap.get("allSet"));
				} else {
					allSet = new HashMap<String, Object>();
				}
				type_all = DdUtil.getInt(allSet.get("rebate_open"));

				if (type_all > 0) {
					// rate is a fraction scaled to a percentage: 0.05 becomes 5.0 before
					// formatMoney formats it.
					aq.id(R.id.txt).text("佣金比例" + DdUtil.formatMoney(DdUtil.getDoubleZero(allSet.get("rate")) * 100) + "%");
					aq.id(R.id.txt).textColorId(R.color.orange);
				} else {
					aq.id(R.id.txt).text("未设置");
					aq.id(R.id.txt).textColorId(R.color.gray_txt);
				}

				// Final copy so the click listener can capture the shop-wide settings from this
				// response.
				final HashMap<String, Object> map1 = allSet;

				// Re-registered on every load, replacing the previous listener, so the extras
				// always come from the latest allSet.
				findViewById(R.id.rl_all).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						DdUtil.showDialog(mthis, "统一设置佣金将覆盖小铺所有商品, 确定吗?", new ICallBack() {
							@Override
							public void OnCallBack() {

								Intent it = new Intent(mthis, rebateSetFoodAct.class);
								it.putExtra("rebate_open", DdUtil.getInt(map1.get("rebate_open")));
								it.putExtra("rate", DdUtil.getDoubleZero(map1.get("rate")));
								mthis.startActivity(it);
							}
						});
					}
				});

				if (rslist.size() > 0) {
					// Clearing first stops reloads on resume from appending duplicate rows; when
					// the list is empty, the section is hidden instead of cleared.
					ll_foods.removeAllViews();
					for (final HashMap<String, Object> map : rslist) {
						View v = aq.inflate(null, R.layout.foodmakelist_item, null);
						aq.id(v.findViewById(R.id.fname)).text(DdUtil.getStr(map.get("fname")));
						aq.id(v.findViewById(R.id.pic)).image(DdUtil.getStr(map.get("pic")));
						v.setTag(DdUtil.getStr(map.get("food_addr_set")));
						aq.id(v.findViewById(R.id.img_fm)).gone();
						// Rows without an open rebate keep the layout's default text color, and
						// only their label is changed.
						int rebate_open = DdUtil.getInt(map.get("rebate_open"));
						if (rebate_open > 0) {
							aq.id(v.findViewById(R.id.txt)).textColorId(R.color.orange);
							aq.id(v.findViewById(R.id.txt)).text("佣金比例" + DdUtil.formatMoney(DdUtil.getDoubleZero(map.get("rate")) * 100) + "%");
						} else {
							aq.id(v.findViewById(R.id.txt)).text("未设置");
						}

						// Captured as finals so each row's listener launches with its own item's
						// values.
						final int fid = DdUtil.getInt(map.get("fid"));
						final String fname = DdUtil.getStr(map.get("fname"));
						final String pic = DdUtil.getStr(map.get("pic"));
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Checks type_all at tap time; while the shop-wide setting is
								// active, an item-specific setting would override it, so the user
								// must confirm first.
								if (type_all > 0) {
									DdUtil.showDialog(mthis, "单独设置后, 将使统一设置的佣金失效, 确定要继续吗?", new ICallBack() {
										@Override
										public void OnCallBack() {
											Intent it = new Intent(mthis, rebateSetFoodAct.class);
											it.putExtra("fid", fid);
											it.putExtra("fname", fname);
											it.putExtra("pic", pic);
											it.putExtra("rebate_open", DdUtil.getInt(map.get("rebate_open")));
											it.putExtra("rate", DdUtil.getDoubleZero(map.get("rate")));
											mthis.startActivity(it);
										}
									});
								} else {
									Intent it = new Intent(mthis, rebateSetFoodAct.class);
									it.putExtra("fid", fid);
									it.putExtra("fname", fname);
									it.putExtra("pic", pic);
									it.putExtra("rebate_open", DdUtil.getInt(map.get("rebate_open")));
									it.putExtra("rate", DdUtil.getDoubleZero(map.get("rate")));
									mthis.startActivity(it);
								}
							}
						});

						ll_foods.addView(v);

					}
				} else {
					aq.id(R.id.rl_foods).gone();
				}
			}

			@Override
			public void onGet(int percent) {

			}

			@Override
			public void onGetBinError(String msg) {

			}
		});
		super.netErrorFun();
	}

	/**
	 * Reloading here refreshes the list after every return to this screen, including from
	 * rebateSetFoodAct.
	 */
	protected void onResume() {
		netErrorFun();
		super.onResume();
	}

}
