/*
 * Shows a paged list of the current cook's illustrated articles, loaded from the getFoodMakeList
 * endpoint filtered by cook id, and opens FoodMakeAct for a tapped row or for the add button.
 * onCreate prepares the list, footer and URL, then hands over to the inherited paging logic. Each
 * result page arrives in OnGetJson, which appends rows to the shared list that ListAdapter draws.
 * Each row shows a status label, or a share button for status 1. The static isRefresh flag makes
 * every resume after the first reload the list.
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
import framework.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodMakeCookListAct extends PageListAct {

	private ListAdapter adapter;
	/**
	 * Static, so all instances share it; onCreate clears it and onResume sets it, so the first
	 * resume after creation skips the reload and every later resume triggers one.
	 */
	public static boolean isRefresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isRefresh = false;
		setContentView(R.layout.foodmakecooklist);
		aq = new MyQuery(this);
		listView = aq.id(R.id.list).getListView();
		noDataMsg = "图文制作可生成一篇图文并茂的文章,\n展示在您的小铺中, 可以分享给好友宣传\n您的小铺或美食";
		loadingLayout = (LinearLayout) aq.inflate(null, R.layout.pagefooter, null);
        // The paging footer is added only when the list has none, so it never appears twice;
        // passing false makes it unselectable.
        if(listView.getFooterViewsCount()==0)
        listView.addFooterView(loadingLayout, null, false);
        // These fields are assigned before super.onCreate so they are already set when the
        // inherited onCreate runs; the URL passes the cook id as cid.
        url = DdUtil.getUrl(mthis, R.string.getFoodMakeList)+"?cid="+DdUtil.getCookId(mthis);
		super.onCreate(savedInstanceState);
		
		DdUtil.setTitle(mthis, "图文制作");
		
		adapter = new ListAdapter(mthis, list, R.layout.foodmakecooklist_item, new String[] { "tit", "ctime"},
				new int[] { R.id.tit, R.id.ctime });
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes straight into list, and the row's id goes to the editor as
				// a string.
				HashMap<String, Object> map =  DdUtil.getHashMap(list.get(position));
				Intent it = new Intent(mthis, FoodMakeAct.class);
				it.putExtra("id", DdUtil.getStr(map.get("id")));
				startActivity(it);
			}
		});

		// The add button opens the same editor, but with an empty id instead of a row's id.
		aq.id(R.id.rl_add).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis, FoodMakeAct.class);
				it.putExtra("id", "");
				startActivity(it);
			}
		});
	}

	@Override
	public boolean OnGetJson(JsonResult4 j) {
		// Rows are appended to the shared list, never replaced; an empty result with no rows
		// loaded hides the list view.
		ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
		if (rslist.size() > 0) {
			for (HashMap<String, Object> hashMap : rslist) {
				list.add(hashMap);
			}
			aq.id(listView).visible();
		} else if (list.isEmpty()) {
			aq.id(listView).gone();
		}
		adapter.notifyDataSetChanged();
		return super.OnGetJson(j);
	}

	@Override
	protected void onResume() {
		// Trace: onCreate sets false, the first onResume skips reload and sets true, and coming
		// back later reloads, clears the flag and then sets it true again.
		if(isRefresh){
			isRefresh = false;
			reload();
		}
		isRefresh = true;
		super.onResume();
	}

	public class ListAdapter extends SimpleAdapter {

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			final HashMap<String, Object> map =  DdUtil.getHashMap(list.get(position));
			DdUtil.getInt(map.get("id"));
			int fm_stat =  DdUtil.getInt(map.get("fm_stat"));
			// Both views are hidden first because a recycled convertView may still show the
			// previous row's label or share button.
			aq.id(view.findViewById(R.id.fm_stat)).gone();
			aq.id(view.findViewById(R.id.btn_share)).gone();
			// fm_stat -2, -1 and -3 show draft, under-review and rejected labels, 1 shows the
			// share button, and any other value leaves both hidden.
			if(fm_stat == -2){
				aq.id(view.findViewById(R.id.fm_stat)).visible();
				aq.id(view.findViewById(R.id.fm_stat)).text("[草稿]");
			}
			else if(fm_stat == -1){
				aq.id(view.findViewById(R.id.fm_stat)).visible();
				aq.id(view.findViewById(R.id.fm_stat)).text("[审核中]");
			}
			else if(fm_stat == -3){
				aq.id(view.findViewById(R.id.fm_stat)).visible();
				aq.id(view.findViewById(R.id.fm_stat)).text("[审核未通过]");
			}else if(fm_stat == 1){
				aq.id(view.findViewById(R.id.btn_share)).visible();
				aq.id(view.findViewById(R.id.btn_share)).clicked(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						// The values come from the row captured when this view was bound, so each
						// button shares its own row.
						String shareUrl = DdUtil.getStr(map.get("shareUrl"));
						String tit = DdUtil.getStr(map.get("tit"));
						String pic = DdUtil.getStr(map.get("pic"));
						String shareTxt = DdUtil.getStr(map.get("shareTxt"));
						ShareUtil.share(shareUrl, mthis, tit, shareTxt, pic, shareUrl);
					}
				});
			}
			aq.id(view.findViewById(R.id.pic)).imageRound(
					DdUtil.getStr(map.get("pic")));
			view.setTag(position);
			return view;
		}
	}
	
}
