/*
 * Paged list of balance entries for the phone passed in the intent; each row shows mon, ctime and
 * txt. url and burl are set before super.onCreate is called, and aq and listView are created
 * before it too. OnGetJson appends each page's rows to list and then hands the reply to the base
 * class.
 */
package com.calrilix.dahuo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.taldario.act.PageListAct;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BalListAct extends PageListAct {
	String phone = "";
	/**
	 * A static flag other screens can set; the next onResume clears it and reloads once.
	 */
	public static boolean isRf = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.list);
		// The phone extra is placed unencoded into the list URL by setUrl.
		phone = getIntent().getStringExtra("phone");
		aq = new MyQuery(this);
		listView = aq.id(R.id.list).getListView();
		DdUtil.setTitle(mthis, "余额明细");
		setUrl();
		super.onCreate(savedInstanceState);
		adapter = new ListAdapter(
				mthis,
				list,
				R.layout.ballist_item,
				new String[] { "mon",  "ctime","txt"},
				new int[] { R.id.mon, R.id.ctime, R.id.txt});
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DdUtil.getHashMap(list.get(position));

			}
		});

	}

	/**
	 * url and burl start with the same address; both include the phone parameter.
	 */
	private void setUrl() {
		url = DdUtil.getUrl(mthis, R.string.getBalList) + "?phone=" + phone;

		burl = url;
	}

	@Override
	protected void onResume() {
		if (isRf) {
			isRf = false;
			reload();
		}
		super.onResume();
	}

	@Override
	public boolean OnGetJson(JsonResult4 j) {
		ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
		// Rows are appended and never cleared here, so successive pages accumulate in list.
		for (HashMap<String, Object> hashMap : rslist) {
			list.add(hashMap);
		}
		return super.OnGetJson(j);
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
			DdUtil.getHashMap(list.get(position));
			return view;
		}
	}
}
