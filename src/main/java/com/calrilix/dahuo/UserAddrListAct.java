/*
 * Sets the layout, list view, empty message, URL with the user id and a two-line adapter over
 * list, all before super.onCreate. OnGetJson turns each reply into rows and adds the combined name
 * and phone field that the adapter's first line shows. Taps read the row map back from list by
 * position.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.taldario.act.PageListAct;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The buyer's delivery addresses. A tap edits the address (UserAddrChangeAct); with the extra
 * isSel=1 a tap returns it to the caller (id, uaname, uaphone, addr) and a long press edits it.
 */
public class UserAddrListAct extends PageListAct {
	boolean isSel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before the lookup of R.id.list, or that lookup finds no view.
		setContentView(R.layout.act_user_addr_list);
		aq = new MyQuery(this);
		listView = aq.id(R.id.list).getListView();
		isSel = getIntent().getIntExtra("isSel", 0) == 1;
		noDataMsg = "暂无收货地址";
		url = DdUtil.getUrl(mthis, R.string.getUserAddrList) + "?uid=" + DdUtil.getUserId(mthis);
		adapter = new SimpleAdapter(mthis, list, android.R.layout.simple_list_item_2, new String[] { "uname_phone", "addr" },
				new int[] { android.R.id.text1, android.R.id.text2 });
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, isSel ? "选择收货地址" : "收货地址", "新增", new ICallBack() {
			@Override
			public void OnCallBack() {
				DdUtil.toIntent(mthis, UserAddrChangeAct.class);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past list.size() are ignored, so a row beyond the loaded data
				// does nothing.
				if (position >= list.size()) {
					return;
				}
				HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
				// Without isSel, a tap only opens the editor and this screen stays open.
				if (!isSel) {
					DdUtil.toUserAddr(mthis, DdUtil.getInt(map.get("id")));
					return;
				}
				Intent it = new Intent();
				it.putExtra("id", DdUtil.getInt(map.get("id")));
				it.putExtra("uaname", DdUtil.getStr(map.get("uaname")));
				it.putExtra("uaphone", DdUtil.getStr(map.get("uaphone")));
				it.putExtra("addr", DdUtil.getStr(map.get("addr")));
				// Returns RESULT_OK with all four extras. id goes through DdUtil.getInt and the
				// strings go through DdUtil.getStr.
				setResult(RESULT_OK, it);
				finish();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < list.size()) {
					DdUtil.toUserAddr(mthis, DdUtil.getInt(DdUtil.getHashMap(list.get(position)).get("id")));
				}
				// Returns true even past the end of list, so a long press never also fires the tap
				// handler.
				return true;
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from adding or editing an address: load the list again.
		netErrorFun();
	}

	@Override
	public boolean OnGetJson(JsonResult4 j) {
		ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
		for (HashMap<String, Object> map : rslist) {
			// Two spaces join the name and the phone; for example, Li and 123 become "Li  123".
			map.put("uname_phone", DdUtil.getStr(map.get("uaname")) + "  " + DdUtil.getStr(map.get("uaphone")));
			// Rows are appended to list; this method does not clear it.
			list.add(map);
		}
		return true;
	}
}
