/*
 * Lists the cook's foods from the getFoodMakeList endpoint and passes a tapped food to the next
 * step. Intent extras pick one of three modes: making a share in FoodMakeAct; creating a group-buy
 * entry (hp_type 1, URL gains ishp=1, and step 1 picks the tiered title); or picking an existing
 * food (foodsel 1), whose id returns with result code 777. In group-buy mode, hp_new decides
 * whether the next screen starts and this one finishes, or a result code 77 travels back up
 * through onActivityResult. OnGetJson formats each row's ctime and appends rows for ListAdapter to
 * draw.
 */
package com.calrilix.dahuo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.taldario.act.PageListAct;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodMakeListAct extends PageListAct {

	public static boolean isRefresh = false;
	/**
	 * These mode values come from Intent extras in onCreate, each defaulting to 0.
	 */
	int hp_type = 0;
	int hp_new = 0;
	int step = 0;
	int foodsel = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isRefresh = false;
		setContentView(R.layout.foodmakelist);
		hp_type = getIntent().getIntExtra("hp_type", 0);
		hp_new = getIntent().getIntExtra("hp_new", 0);
		step = getIntent().getIntExtra("step", 0);
		foodsel = getIntent().getIntExtra("foodsel", 0);
		// Selection mode is forced into group-buy mode, so it loads the ishp=1 list and hides the
		// tip.
		if (foodsel == 1) {
			hp_type = 1;
		}
		aq = new MyQuery(this);
		listView = aq.id(R.id.list).getListView();
		noDataMsg = "暂无数据";

		aq.id(R.id.image_nodata).image(R.drawable.noeat);

		loadingLayout = (LinearLayout) aq.inflate(null, R.layout.pagefooter,
				null);
		if (listView.getFooterViewsCount() == 0)
			listView.addFooterView(loadingLayout, null, false);
		// The fields are set before super.onCreate so the inherited onCreate finds them ready.
		url = DdUtil.getUrl(mthis, R.string.getFoodMakeList) + "?cid="
				+ DdUtil.getCookId(mthis);
		if (hp_type == 1) {
			aq.id(R.id.txt_tip).gone();
			url += "&ishp=1";
		}
		super.onCreate(savedInstanceState);

		if (hp_type == 1) {

			if (step == 1) {
				DdUtil.setTitle(mthis, "创建阶梯拼团接龙");

			} else {
				DdUtil.setTitle(mthis, "创建普通拼团接龙");
			}
		} else {

			DdUtil.setTitle(mthis, "制作分享");
			aq.id(R.id.txt_tip).gone();
		}
		// This runs last, so in selection mode its title replaces whichever group-buy title was
		// just set.
		if (foodsel == 1) {
			DdUtil.setTitle(mthis, "选择现有商品");
		}
		adapter = new ListAdapter(mthis, list, R.layout.foodmakelist_item,
				new String[] { "fname"}, new int[] { R.id.fname});
		listView.setAdapter(adapter);
		listView.setDivider(null);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> map = DdUtil.getHashMap(list
						.get(position));
				if (foodsel == 1) {
					// Selection mode: hand the chosen food id back to the caller
					Intent it = new Intent();
					it.putExtra("fid", DdUtil.getStr(map.get("id")));
					setResult(777, it);
					finish();
				} else {
					String food_kinds = DdUtil.getStr(map.get("food_kinds"));
					int hasDeliver = DdUtil.getInt(map.get("hasDeliver"));

					Intent it;
					// Trace: with hp_type 1, hp_new 0 and food_kinds "a,b", HpSelKindAct gets the
					// kinds. With an empty food_kinds, HpSetAct gets food_kind as a single space
					// instead.
					if (hp_type == 1) {
						if (hp_new == 0) {
							if (food_kinds.length() > 0) {
								it = new Intent(mthis, HpSelKindAct.class);
								it.putExtra("food_kinds", food_kinds);
								it.putExtra("hasDeliver", hasDeliver);
							} else {
								it = new Intent(mthis, HpSetAct.class);
								it.putExtra("food_kind", " ");
								it.putExtra("hasDeliver", hasDeliver);
							}
						} else {
							if (food_kinds.length() > 0) {
								it = new Intent(mthis, HpSelKindAct.class);
								it.putExtra("food_kinds", food_kinds);
								it.putExtra("hp_new", hp_new);
								it.putExtra("hasDeliver", hasDeliver);
							} else {
								// No screen is opened on this path: the row's details go back to
								// the caller under result code 77, with food_kind set to a single
								// space.
								it = new Intent();
								it.putExtra("food_kind", " ");

								setResult(77, it);

							}
						}
					} else {
						it = new Intent(mthis, FoodMakeAct.class);
					}
					it.putExtra("id", DdUtil.getStr(map.get("id")));
					it.putExtra("fname", DdUtil.getStr(map.get("fname")));
					it.putExtra("pic", DdUtil.getStr(map.get("pic")));
					it.putExtra("price", DdUtil.getStr(map.get("price")));
					it.putExtra("price_des", DdUtil.getStr(map.get("price_des")));
					it.putExtra("ids", DdUtil.getStr(map.get("ids")));
					it.putExtra("step", step);

					// With hp_new 0 the next screen starts and this one closes. Otherwise a food
					// with kinds waits for result 77, and group-buy mode without kinds just
					// finishes with the result set above.
					if (hp_new == 0) {
						startActivity(it);
						finish();
					} else if (food_kinds.length() > 0) {
						startActivityForResult(it, 77);
					} else if (hp_type == 1) {
						finish();
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A reply to request 77 that carries fname is forwarded unchanged as this screen's result
		// 77, so the chosen item reaches the caller one level up; other replies leave this screen
		// open.
		if (requestCode == 77 && data != null
				&& data.getStringExtra("fname") != null) {
			setResult(77, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean OnGetJson(JsonResult4 j) {
		ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
		if (rslist.size() > 0) {
			for (HashMap<String, Object> hashMap : rslist) {
				// ctime is replaced in place by a formatted date built from its long value before
				// the row is appended.
				hashMap.put("ctime", DdUtil.FormatDate(DdUtil.getLong(hashMap
						.get("ctime"))));
				list.add(hashMap);
			}
			aq.id(listView).visible();
		} else if (list.isEmpty()) {
			aq.id(listView).gone();
			// In selection mode an empty first page finishes with fid "-1", so the caller can tell
			// nothing was available.
			if (foodsel == 1) {
				Intent it = new Intent();
				it.putExtra("fid", "-1");
				setResult(777, it);
				finish();
			}
		}

		return super.OnGetJson(j);
	}

	@Override
	protected void onResume() {
		// The reload happens only when the static flag is true; this class only ever clears it, so
		// setting it is left to other code.
		if (isRefresh) {
			isRefresh = false;
			reload();
		}
		super.onResume();
	}

	public class ListAdapter extends SimpleAdapter {

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));

			int hasprocd = DdUtil.getInt(map.get("hasprocd"));

			aq.id(view.findViewById(R.id.pic)).imageRound(
					DdUtil.getStr(map.get("pic")));
			view.setTag(position);
			View img_fm = view.findViewById(R.id.img_fm);
			// The img_fm marker shows only outside group-buy mode for rows with hasprocd 1, and is
			// hidden explicitly otherwise because views are recycled.
			if (hp_type != 1 && hasprocd == 1) {
				aq.id(img_fm).visible();
			} else {
				aq.id(img_fm).gone();
			}
			return view;
		}
	}

}
