/*
 * Shows the user's favourites as a list of rows, either foods or shops depending on isCook, built
 * from a JSON string passed in the intent or fetched from the server. onCreate wires the two tab
 * buttons, which relaunch this screen or its shop subclass with the current json and finish the
 * present one. It then either parses that json straight away or calls netErrorFun to fetch it.
 * OnGetJson turns the result into one inflated row per item, where a click opens a detail screen
 * and a long press confirms and sends an un-favourite request that reloads the list. The static
 * isRefresh flag lets other screens ask for a reload on the next onResume.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class CooksBuyedListAct extends BaseActivity {

	/**
	 * Holds the latest result as a JSON string; it is passed to the other tab and set to null
	 * before each reload.
	 */
	String json;
	View tit;

	LinearLayout ll_main;


	/**
	 * Set by the subclass before super.onCreate; it picks the tab colours, empty-state text,
	 * result parser and row binding.
	 */
	boolean isCook = false;
	/**
	 * Static, so it is shared by every instance; onCreate clears it so a freshly built screen does
	 * not reload again on its first onResume.
	 */
	public static boolean isRefresh = false;

	protected View t_btn_1;
	protected View t_btn_2;

	protected View ll_btn_1;
	protected View ll_btn_2;

	String imgpath = DdUtil.IMGFILEPATH_CAMERA + "CooksBuyedListAct.jpg";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mainbom_index = 4;
		isRefresh = false;
		setContentView(R.layout.cooksbuyedlist_act);
		json = getIntent().getStringExtra("json");
		aq = new MyQuery(this);

		aq.id(R.id.loading_net).backgroundColorId(R.color.white);
		tit = findViewById(R.id.tit);

		ll_main = (LinearLayout) findViewById(R.id.ll_main);

		t_btn_1 = findViewById(R.id.t_btn_1);
		t_btn_2 = findViewById(R.id.t_btn_2);
		ll_btn_1 = findViewById(R.id.ll_btn_1);
		ll_btn_2 = findViewById(R.id.ll_btn_2);

		ll_btn_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restarts this food-list class with the current json so the tab shows without a
				// new fetch; finish plus a zero transition makes the swap look in place.
				Intent it = new Intent(mthis, CooksBuyedListAct.class);
				it.putExtra("json", json);

				mthis.startActivity(it);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		ll_btn_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis, CooksBuyedList_CookAct.class);
				it.putExtra("json", json);
				startActivity(it);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		// Runs before the data is loaded, so isCook must already hold its final value here.
		if (isCook) {
			aq.id(t_btn_1).textColorId(R.color.black).backgroundColorId(R.color.gray_tab);
			aq.id(t_btn_2).textColorId(R.color.orange).background(R.drawable.food_fav_tab);

			aq.id(R.id.image_nodata).image(R.drawable.fav_cook_tip);
			aq.id(R.id.txt_nodata).text("您还没收藏过喜欢的小铺哦~\n可在小区列表,小铺详情页面点击红心来收藏");
		} else {

			aq.id(R.id.txt_nodata).text("您还没收藏过宝贝哦~\n可在详细页面点击红心来收藏");
		}

		super.onCreate(savedInstanceState);

		// With no json extra the list is fetched; a parse failure is only printed, so no rows are
		// built.
		if (json == null) {
			netErrorFun();
		} else {

			try {
				JsonResult4 j = JSON.parseObject(json, JsonResult4.class);
				OnGetJson(j);

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		findViewById(R.id.t_btn_his).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DdUtil.toIntent(mthis, FootLogAct.class);
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void OnGetJson(JsonResult4 j) {
		// Re-serialises the result so a later tab switch hands the newest data to the next screen.
		json = JSON.toJSONString(j);
		mthis.findViewById(R.id.loading_net).setVisibility(View.GONE);

		// JSON字符串解析
		ArrayList<HashMap<String, Object>> rslist;
		if (!isCook) {
			rslist = DdUtil.getResultList(j);

		} else {// 我收藏的小铺
			rslist = DdUtil.getResultList2(j);

		}

		aq.id(ll_main).backgroundColorId(R.color.white);
		for (HashMap<String, Object> hashMap : rslist) {
			// Final so the click and long-press listeners below can capture this row's id.
			final int id = DdUtil.getInt(hashMap.get("id"));
			// Overwrites ctime in the map with its formatted date string.
			hashMap.put("ctime", DdUtil.FormatDate(DdUtil.getLong(hashMap.get("ctime"))));

			View vc = aq.inflate(null, R.layout.cooksbuyedlist_item, null);
			TextView cname = (TextView) vc.findViewById(R.id.cname);
			TextView nname = (TextView) vc.findViewById(R.id.nname);

			if (!isCook) {// 我收藏的美食
				TextView price = (TextView) vc.findViewById(R.id.price);
				price.setText("¥" + DdUtil.formatMoney(DdUtil.getStr(hashMap.get("price"))));

				cname.setText(DdUtil.getStr(hashMap.get("fname")));
				nname.setText(DdUtil.getStr(hashMap.get("nickname")));
				int pstatus = DdUtil.getInt(hashMap.get("pstatus"));// 美食状态

				// A pstatus of 0 greys the row and shows only a tip on click; any other value
				// opens FoodDetailAct with the id as fsid.
				if (pstatus == 0) {// 未上架的美食

					aq.id(vc).backgroundColorId(R.color.gray);
					vc.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DdUtil.showTip(mthis, "该美食已下架");
						}
					});
				} else {// 已上架的美食
					aq.id(vc).backgroundColorId(R.color.white);
					vc.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent it = new Intent(mthis, FoodDetailAct.class);
							it.putExtra("fsid", id);
							startActivity(it);
						}
					});
				}

				// Shows a confirm dialog, then sends the favFood request with op=2 for this fid.
				vc.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						DdUtil.showDialog(mthis, "取消收藏该美食?", new ICallBack() {

							@Override
							public void OnCallBack() {
								// After dealStatus accepts the reply, json is cleared and
								// netErrorFun rebuilds the list, so the removed item disappears.
								DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.favFood) + "?uid=" + DdUtil.getUserId(mthis) + "&fid=" + id + "&op=2",
										DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {

											@Override
											public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
												DdUtil.dealStatus(mthis, j, new ICallBack() {

													@Override
													public void OnCallBack() {
														json = null;
														netErrorFun();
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
						});
						// Returning true consumes the long press, so the row's click listener does
						// not fire on release.
						return true;
					}

				});

			} else {
				// Shop rows are always white and open CookDetailAct with the id as cid.
				aq.id(vc).backgroundColorId(R.color.white);
				cname.setText(DdUtil.getStr(hashMap.get("cname")));
				nname.setText(DdUtil.getStr(hashMap.get("nname")));

				vc.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(mthis, CookDetailAct.class);
						it.putExtra("cid", id);
						startActivity(it);
					}
				});
				vc.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						DdUtil.showDialog(mthis, "取消收藏该小铺?", new ICallBack() {

							@Override
							public void OnCallBack() {
								// Same un-favourite flow as for foods, but against favCook with
								// the cid parameter.
								DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.favCook) + "?uid=" + DdUtil.getUserId(mthis) + "&cid=" + id + "&op=2",
										DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {

											@Override
											public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
												DdUtil.dealStatus(mthis, j, new ICallBack() {

													@Override
													public void OnCallBack() {
														json = null;
														netErrorFun();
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
						});
						return true;
					}

				});
			}

			View pic = vc.findViewById(R.id.pic);
			// Loads the row image from the pic URL in the map.
			aq.id(pic).image(DdUtil.getStr(hashMap.get("pic")));

			ll_main.addView(vc);
		}
		// Shows the empty-state tip only when the parsed list has no rows.
		if (rslist.size() <= 0) {//没数据

			aq.id(R.id.tip_nodata).visible();
		}
	}

	@Override
	protected void onResume() {
		// Clears the flag before reloading so the refresh happens once per request.
		if (isRefresh) {
			isRefresh = false;
			json = null;
			netErrorFun();
		}

		super.onResume();
	}

	@Override
	public void netErrorFun() {
		// Clears the old rows first; otherwise the rows from OnGetJson would be appended to the
		// previous ones.
		ll_main.removeAllViews();
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getfavFoods) + "?uid=" + DdUtil.getUserId(mthis),
				DdUtil.LoadingType.PAGELOADING, new OnCallBack() {

					@Override
					public void onGetBinError(String msg) {
						// On failure hides the loading view and shows the network error view
						// instead of rows.
						mthis.findViewById(R.id.loading_net).setVisibility(View.GONE);
						mthis.findViewById(R.id.error_net).setVisibility(View.VISIBLE);
					}

					@Override
					public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
						OnGetJson(j);
					}

					@Override
					public void onGet(int percent) {

					}
				});
	}
}
