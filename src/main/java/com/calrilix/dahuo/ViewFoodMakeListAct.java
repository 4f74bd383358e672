/*
 * Paged list of the cook's own shared food-making posts, built on PageListAct. onCreate wires the
 * list view, footer, empty-state text and cook-specific URL, then hands over to the base class,
 * and OnGetJson receives each page of rows. Tapping a row opens FoodMakeAct for that post. The
 * public static isRefresh flag lets other code ask for a reload on the next onResume.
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

public class ViewFoodMakeListAct extends PageListAct {

	public static boolean isRefresh = false;

	protected void onCreate(Bundle savedInstanceState) {
		isRefresh = false;
		// These fields are assigned before super.onCreate so they are already in place when the
		// base class's onCreate runs.
		setContentView(R.layout.foodmakelist);
		aq = new MyQuery(this);
		listView = this.aq.id(R.id.list).getListView();
		noDataMsg = "您还没有发布过美食哦";
		aq.id(R.id.image_nodata).image(R.drawable.noeat);
		loadingLayout = (LinearLayout) aq.inflate(null, R.layout.pagefooter,
				null);
		// The footer is added only if none exists, so the list never gets a second loading footer.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(loadingLayout, null, false);
		}
		url = DdUtil.getUrl(mthis, R.string.getFoodMakeList) + "?cid="
				+ DdUtil.getCookId(mthis);
		super.onCreate(savedInstanceState);
		
		DdUtil.setTitle(mthis, "制作分享");
		
		adapter = new ListAdapter(mthis, list,
				R.layout.foodmakelist_item, new String[] { "fname" },
				new int[] { R.id.fname });
		listView.setAdapter(adapter);
		listView.setDivider(null);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));				
				Intent it = new Intent(mthis, FoodMakeAct.class);
				it.putExtra("id", DdUtil.getStr(map.get("id")));
				it.putExtra("fname", DdUtil.getStr(map.get("fname")));
				startActivity(it);
			}
		});

	}

	@Override
	public boolean OnGetJson(JsonResult4 j) {
		ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
		// Rows are appended, so pages build up in list. An empty result hides the list view when list holds no rows.
		if (rslist.size() > 0) {
			for (HashMap<String, Object> hashMap : rslist) {
				// ctime is replaced in place by its formatted text, so each row keeps the display
				// string rather than the raw number.
				hashMap.put("ctime", DdUtil.FormatDate(DdUtil.getLong(hashMap.get("ctime"))));	
				list.add(hashMap);
			}
			aq.id(listView).visible();
		} else if (list.isEmpty()) {
			aq.id(listView).gone();
		}
		return super.OnGetJson(j);
	}
	
	@Override
	protected void onResume() {
		// The flag is cleared before netErrorFun runs, so one request triggers one reload.
		if (isRefresh) {
			isRefresh = false;
			netErrorFun();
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
			// SimpleAdapter fills fname; the picture is loaded here from the row's pic value, and
			// the position is stored as the view's tag.
			HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
			aq.id(view.findViewById(R.id.pic)).image(DdUtil.getStr(map.get("pic")));
			
			view.setTag(position);
			return view;
		}
	}
}
