/*
 * Lets the user pick customers from a searchable grid and hands the picks back to the calling
 * screen. The "uids" extra is a comma-separated list of ids to preselect. When a "phone" extra is
 * given, the screen becomes single-select, and the row with that phone starts checked. netErrorFun
 * fetches rows into the shared list and marks each row's "chk" flag, and the click handler toggles
 * that flag. setSelNum and the adapter redraw the grid from the flags. Confirming or backing out
 * always ends with result code 777 and the same four string extras.
 */
package com.calrilix.dahuo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipUsersListAct extends BaseActivity {

	SimpleAdapter adapter;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	String uids, phone;
	String phones;// 列表赋值列表
	/**
	 * Search term sent as the q parameter. It starts empty, so the first load is unfiltered.
	 */
	String q = "";
	private EditText txt_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.vip_user_list);
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "TA的分享");
		uids = DdUtil.getStr(getIntent().getStringExtra("uids"));
		phone = getIntent().getStringExtra("phone");

		GridView gridview = (GridView) findViewById(R.id.gridview);

		// 防止selector报黄
		gridview.setSelector(new ColorDrawable(0));
		adapter = new ListAdapter(this, list, R.layout.vip_user_item,
				new String[] { "sum_money", "uname" }, new int[] {
						R.id.sum_money, R.id.uname });
		gridview.setAdapter(adapter);
		
		// 加载数据
		netErrorFun();

		// 点击&取消勾选
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// In single-select mode every row is cleared before the toggle. As a result,
				// tapping the row that is already selected leaves it selected rather than clearing
				// it.
				if (phone != null) {
					// 传入手机号时只能选择一个
					for (HashMap<String, Object> map : list) {
						map.put("chk", 0);
					}
				}

				HashMap<String, Object> map = DdUtil.getHashMap(list
						.get(position));
				int chk = DdUtil.getInt(map.get("chk"));
				if (chk == 0) {
					map.put("chk", 1);
				} else {
					map.put("chk", 0);
				}
				adapter.notifyDataSetChanged();

				// In multi-select mode the bar shows a count. In single-select mode it names the
				// chosen user.
				if (phone == null) {
					setSelNum();
				} else {
					aq.id(R.id.rl_bot).visible();
					aq.id(R.id.txt_sel).text("已选“" + map.get("uname") + "”");
				}
			}
		});

		txt_search = aq.id(R.id.txt_search).getEditText();

		// q is initialised to "" and is never null here, so the tab row is always hidden and the
		// search box starts empty.
		if (q != null) {
			txt_search.setText(q);
			aq.id(R.id.rl_tab).gone();
		}
		// 清除搜索内容
		aq.id(R.id.ll_clear).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aq.id(R.id.txt_search).text("");
			}
		});

		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 隐藏软键盘
					((InputMethodManager) txt_search.getContext()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(mthis.getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

					// A new search term reloads the list from scratch through netErrorFun.
					q = DdUtil.getStr(aq.id(R.id.txt_search).getText());

					if (q != null) {
						netErrorFun();
					} else {
						DdUtil.showTip(mthis, "搜索内容不能为空");
					}
					return true;
				}
				return false;
			}
		});

		aq.id(R.id.btn_ok).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Collects every checked row. Ids are joined with "," and pics, names and phones
				// with "┴". Every append adds its separator first, and substring(1) drops the
				// leading one. For example, checked uids 5 and 9 build ",5,9", which becomes
				// "5,9". This runs only when sum > 0, so each buffer holds at least one entry.
				int sum = 0;
				StringBuffer sbuids = new StringBuffer();
				StringBuffer sbpics = new StringBuffer();
				StringBuffer sbunames = new StringBuffer();
				StringBuffer sbphones = new StringBuffer();
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> map = DdUtil.getHashMap(list
							.get(i));
					int chk = DdUtil.getInt(map.get("chk"));
					// 已勾选
					if (chk > 0) {
						sum++;
						sbuids.append("," + map.get("uid"));
						sbpics.append("┴" + map.get("pic"));
						sbunames.append("┴" + map.get("uname"));
						sbphones.append("┴" + map.get("phone"));
					}
				}
				if (sum > 0) {
					Intent it = new Intent();
					it.putExtra("uids", sbuids.substring(1));
					it.putExtra("pics", sbpics.substring(1));
					it.putExtra("unames", sbunames.substring(1));
					it.putExtra("phones", sbphones.substring(1));
					// The returned lists line up by position, so the nth uid, pic, uname and phone
					// belong to the same user.
					setResult(777, it);
					finish();
				} else {
					DdUtil.showTip(mthis, "您还没有勾选呢");
				}
			}
		});

		if (findViewById(R.id.img_back) != null) {
			findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doFinish();
				}
			});
		}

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

			HashMap<String, Object> map = DdUtil
					.getHashMap(list.get(position));
			int chk = DdUtil.getInt(map.get("chk"));

			// 头像
			aq.id(view.findViewById(R.id.imgsrc)).imageRound(
					DdUtil.getStr(map.get("pic")));

			if (chk == 0) {
				aq.id(view.findViewById(R.id.chx)).image(R.drawable.rb_uncheck);
			} else {
				aq.id(view.findViewById(R.id.chx)).image(R.drawable.rb_check);
			}
			return view;
		}
	}

	@Override
	public void netErrorFun() {
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		aq.id(R.id.rl_bot).gone();
		DdUtil.getJson(
				mthis,
				DdUtil.getUrl(mthis, R.string.getCookVipUsers) + "?cid="
						+ DdUtil.getCookId(mthis) + "&q=" + Uri.encode(q),
				DdUtil.LoadingType.PAGELOADING, new OnCallBack() {

					@Override
					public void onGet(int percent) {
					}

					@Override
					public void onGetBinError(String msg) {
					}

					@Override
					public void onGetFinish(String url, JsonResult4 j,
							AjaxStatus status) {

						ArrayList<HashMap<String, Object>> rslist = DdUtil
								.getResultList(j);

						// Splits the preselected ids. For example, uids "12,34" gives ["12","34"],
						// and a row with uid "34" starts with chk 1. An empty uids leaves the list
						// empty, so only a phone match can preselect a row.
						ArrayList<String> arr = new ArrayList<String>();
						if (uids.length() > 0) {
							String[] arrs = uids.split(",");
							for (String str : arrs) {
								arr.add(str);
							}
						}
						if (rslist.size() > 0) {

							for (HashMap<String, Object> hashMap : rslist) {
								// Rewrites sum_money in place into its display label, for example
								// 20 becomes "消费:20元". Only this label is bound to the view.
								hashMap.put("sum_money", "消费:"
										+ hashMap.get("sum_money") + "元");
								String uid = DdUtil.getStr(hashMap
										.get("uid"));
								String tmphp = DdUtil.getStr(hashMap.get("phone"));
								// 已选择
								if (arr.contains(uid)) {
									hashMap.put("chk", 1);
								} else if (phone != null && phone.equals(tmphp)) {
									// 与传入的手机号匹配
									hashMap.put("chk", 1);
								}
								list.add(hashMap);
							}
							// 计算选择多少人
							setSelNum();

							adapter.notifyDataSetChanged();
						} else {
							// tip_nodata tip_net
							aq.id(R.id.tip_nodata).visible();
						}
					}
				});

		super.netErrorFun();
	}

	private void setSelNum() {
		// Counts rows with chk > 0. For example, three checked rows show "已选 3 人", and none hides
		// the bar.
		int sum = 0;
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> map = DdUtil.getHashMap(list
					.get(i));
			int chk = DdUtil.getInt(map.get("chk"));
			if (chk > 0) {
				sum++;
			}
		}
		if (sum > 0) {
			aq.id(R.id.rl_bot).visible();
			aq.id(R.id.txt_sel).text("已选 " + sum + " 人");
		} else {
			aq.id(R.id.rl_bot).gone();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back posts the empty result before the superclass handles the key.
			doFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 返回空的选择结果
	protected void doFinish() {
		// Uses the same result code 777 as a confirmed pick. The caller tells the two apart only
		// by the empty strings.
		Intent it = new Intent();
		it.putExtra("uids", "");
		it.putExtra("pics", "");
		it.putExtra("unames", "");
		it.putExtra("phones", "");
		setResult(777, it);
		finish();
	}
}
