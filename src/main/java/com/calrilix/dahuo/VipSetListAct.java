/*
 * Shows the cook's VIP levels as a paged list and opens a level's settings screen when a row is
 * tapped. The URL is set before the superclass onCreate runs. Each JSON page is appended to the
 * shared list through OnGetJson, and the adapter then draws the rows from that list. A static flag
 * lets another screen ask for a reload the next time this one resumes.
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

public class VipSetListAct extends PageListAct {
	private double money;

	/**
	 * Static, so any screen can set it to true. onResume then reloads once and clears it.
	 */
	public static boolean isRf = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.list);
		aq = new MyQuery(this);
		listView = aq.id(R.id.list).getListView();
		DdUtil.setTitle(mthis, "VIP等级");
		// url and burl must be assigned before super.onCreate, so they are already in place when
		// the superclass onCreate runs.
		setUrl();
		super.onCreate(savedInstanceState);
		adapter = new ListAdapter(mthis, list, R.layout.vipsetlist_item,
				new String[] { "vip_level", "unum_txt", "txt" }, new int[] {
						R.id.vip_level, R.id.unum_txt, R.id.txt });

		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Copies the tapped row's fields into the Intent for VipMjSetPage1. mj_type is
				// passed as an int, and the three money values and the discount are formatted by
				// DdUtil.formatMoney.
				HashMap<String, Object> map = DdUtil.getHashMap(list
						.get(position));
				
				String vip_level = DdUtil.getStr(map.get("vip_level"));
				String uids = DdUtil.getStr(map.get("uids"));
				Intent it = new Intent(mthis, VipMjSetPage1.class);
				it.putExtra("vip_level", vip_level);
				it.putExtra("uids", uids);
				it.putExtra("mj_type", DdUtil.getInt(map.get("mj_type")));
				it.putExtra("mj_money1",
						DdUtil.formatMoney(map.get("mj_money1")));
				it.putExtra("mj_fee", DdUtil.formatMoney(map.get("mj_fee")));
				it.putExtra("mj_money2",
						DdUtil.formatMoney(map.get("mj_money2")));
				it.putExtra("mj_discount",
						DdUtil.formatMoney(map.get("mj_discount")));
				mthis.startActivity(it);

			}
		});
	}

	public class ListAdapter extends SimpleAdapter {

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Both branches below always set the text colour and the icon, because a recycled
			// convertView would otherwise keep the previous row's styling.
			View view = super.getView(position, convertView, parent);
			HashMap<String, Object> map = DdUtil
					.getHashMap(list.get(position));

			int mj_type = DdUtil.getInt(map.get("mj_type"));
			String txt = DdUtil.getStr(map.get("txt"));
			// 默认字体颜色
			if ("未设置".equals(txt)) {
				aq.id(view.findViewById(R.id.txt)).textColorId(R.color.black);
			} else {
				aq.id(view.findViewById(R.id.txt)).textColorId(R.color.orange);
			}
			
			LinearLayout rl = (LinearLayout)view.findViewById(R.id.ll_stars);
			DdUtil.setVip_level(aq, map, rl);
			

			// 是否点亮
			if (mj_type > 0) {
				aq.id(view.findViewById(R.id.img_icon)).image(
						R.drawable.vip_icon);
			} else {
				aq.id(view.findViewById(R.id.img_icon)).image(
						R.drawable.vip_icon_g);
			}
			return view;
		}
	}

	private void setUrl() {
		url = DdUtil.getUrl(mthis, R.string.getCookVipSetList)
				+ "?cid="
				+ DdUtil.getCookId(mthis);
		// burl keeps a copy of the same cook-scoped URL as url.
		burl = url;
	}

	@Override
	protected void onResume() {
		if (isRf) {
			// The flag is cleared before reload(), so one request causes only one reload.
			isRf = false;
			reload();
		}
		super.onResume();
	}

	@Override
	public boolean OnGetJson(JsonResult4 j) {

		// Appends rather than replaces, so the rows of later pages build up in the list before the
		// superclass handles the result.
		ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
		for (HashMap<String, Object> hashMap : rslist) {
			list.add(hashMap);
		}
		return super.OnGetJson(j);
	}
}
