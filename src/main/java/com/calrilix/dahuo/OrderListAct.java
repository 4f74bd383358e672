/*
 * Shows the signed-in user's orders as a paged list, with one tab per order state, a search box,
 * and a multi-select mode for confirming receipt of or reviewing several orders at once. onCreate
 * reads the tab code (otype), the optional search term q and the badge counts from the Intent,
 * styles the chosen tab and builds the adapter. onResume then builds the request URL. OnGetJson
 * appends each returned page to list and refreshes the badges. The text on btn_outall doubles as
 * the selection-mode flag that OnGetJson, the bottom-bar handlers and outAll all test. Per-row
 * flags isSel (show the tick box) and itemSel (ticked) live inside the row maps, and ListAdapter
 * reads them when drawing each row.
 */
package com.calrilix.dahuo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.PageListAct;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.DdUtil.LoadingType;
import framework.util.ICallBack;
import framework.util.MyQuery;
import framework.util.imgUtl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListAct extends PageListAct {
	/**
	 * Set true in onCreate and cleared by the first onResume, so the list loads once per instance;
	 * later resumes reload only if something sets it back to true.
	 */
	public static boolean isRefresh;
	private EditText txt_search;
	String q;

	/**
	 * Holds the map of the row last tapped outside selection mode, assigned just before
	 * OrderDetailAct is started.
	 */
	public static HashMap<String, Object> sel_map;
	/**
	 * Tab code from the Intent, defaulting to 1; the switch in onCreate pairs -1, 1, 2 and 4 with
	 * tabs 4, 1, 3 and 2 respectively.
	 */
	int otype = 1;
	/**
	 * Badge counts; they are first seeded from the Intent, then overwritten by each server page
	 * and forwarded on every self-relaunch so badges survive a tab switch.
	 */
	int num_otype1;
	int num_otype2;
	int num_otype4;
	/**
	 * Snapshot of list taken after each page, used by the cancel handler to restore the rows.
	 */
	List<HashMap<String, Object>> list_ori = new ArrayList<HashMap<String, Object>>();
	/**
	 * Either empty or "1"; "1" means select-all was pressed, so outAll sends the isall flag
	 * instead of an id list.
	 */
	String isall = "";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// listView and loadingLayout are assigned before super.onCreate runs; the footer is added
		// only when the list has none yet.
		setContentView(R.layout.orderlist);
		isRefresh = true;
		aq = new MyQuery(this);
		listView = aq.id(R.id.list).getListView();
		loadingLayout = (LinearLayout) aq.inflate(null, R.layout.pagefooter, null);
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(loadingLayout, null, false);
		}
		super.onCreate(savedInstanceState);

		otype = getIntent().getIntExtra("otype", 1);
		q = getIntent().getStringExtra("q");

		// All four tabs are reset to black on white, and the tip rows are hidden; the switch below
		// then highlights only the current tab.
		aq.id(R.id.t_btn_1).textColorId(R.color.black);
		aq.id(R.id.t_btn_1).backgroundColorId(R.color.white);

		aq.id(R.id.t_btn_2).textColorId(R.color.black);
		aq.id(R.id.t_btn_2).backgroundColorId(R.color.white);

		aq.id(R.id.t_btn_3).textColorId(R.color.black);
		aq.id(R.id.t_btn_3).backgroundColorId(R.color.white);

		aq.id(R.id.t_btn_4).textColorId(R.color.black);
		aq.id(R.id.t_btn_4).backgroundColorId(R.color.white);
		aq.id(R.id.rl_tip).gone();
		aq.id(R.id.rl_tip_nm).gone();
		aq.id(R.id.line_rl_tip).gone();

		switch (otype) {
		case -1:
			aq.id(R.id.t_btn_4).textColorId(R.color.orange);
			aq.id(R.id.t_btn_4).background(R.drawable.white_tab);
			break;
		case 1:
			aq.id(R.id.t_btn_1).textColorId(R.color.orange);
			aq.id(R.id.t_btn_1).background(R.drawable.white_tab);
			break;
		case 2:
			aq.id(R.id.rl_tip_nm).visible();
			aq.id(R.id.t_btn_3).textColorId(R.color.orange);
			aq.id(R.id.t_btn_3).background(R.drawable.white_tab);
			break;
		// The otype 4 tab also shows the tip rows and the bottom action bar, which is where
		// btn_outall lives for batch receipt.
		case 4:
			aq.id(R.id.t_btn_2).textColorId(R.color.orange);
			aq.id(R.id.t_btn_2).background(R.drawable.white_tab);
			aq.id(R.id.rl_tip).visible();
			aq.id(R.id.line_rl_tip).visible();
			aq.id(R.id.rl_bottom).visible();
			break;
		}

		num_otype1 = getIntent().getIntExtra("num_otype1", 0);
		num_otype2 = getIntent().getIntExtra("num_otype2", 0);
		num_otype4 = getIntent().getIntExtra("num_otype4", 0);
		setNums();

		DdUtil.setTitle(mthis, "订单");

		// Binds five row keys to the row's TextViews; the adapter wraps the inherited list itself,
		// so adding to list and notifying is how rows appear.
		adapter = new ListAdapter(mthis, list, R.layout.orderlist_item, new String[] { "cname", "oname", "put_log",
				"status_name", "food_kind" }, new int[] { R.id.cname, R.id.oname, R.id.type_name, R.id.status_name,
				R.id.food_kind });
		listView.setAdapter(adapter);
		listView.setDivider(null);
		txt_search = aq.id(R.id.txt_search).getEditText();
		// A non-null q marks this instance as a search-results screen: the box is prefilled and
		// the tab bar hidden.
		if (q != null) {
			txt_search.setText(q);
			aq.id(R.id.rl_tab).gone();
		}

		intiEvt();
	}

	private void intiEvt() {

		// Each tab relaunches this activity with its otype and the current counts, then finishes
		// the current one with no transition, so switching tabs replaces the screen rather than
		// stacking it.
		aq.id(R.id.ll_btn_1).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis, OrderListAct.class);
				it.putExtra("otype", 1);
				it.putExtra("num_otype1", num_otype1);
				it.putExtra("num_otype2", num_otype2);
				it.putExtra("num_otype4", num_otype4);
				mthis.startActivity(it);
				finish();
				overridePendingTransition(0, 0);

			}
		});

		// The second tab requests otype 4, not 2, matching the t_btn_2 highlighting in onCreate.
		aq.id(R.id.ll_btn_2).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis, OrderListAct.class);
				it.putExtra("otype", 4);
				it.putExtra("num_otype1", num_otype1);
				it.putExtra("num_otype2", num_otype2);
				it.putExtra("num_otype4", num_otype4);
				mthis.startActivity(it);
				finish();
				overridePendingTransition(0, 0);

			}
		});

		aq.id(R.id.ll_btn_3).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis, OrderListAct.class);
				it.putExtra("otype", 2);
				it.putExtra("num_otype1", num_otype1);
				it.putExtra("num_otype2", num_otype2);
				it.putExtra("num_otype4", num_otype4);
				mthis.startActivity(it);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		aq.id(R.id.ll_btn_4).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mthis, OrderListAct.class);
				it.putExtra("otype", -1);
				it.putExtra("num_otype1", num_otype1);
				it.putExtra("num_otype2", num_otype2);
				it.putExtra("num_otype4", num_otype4);
				mthis.startActivity(it);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		aq.id(R.id.ll_clear).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				aq.id(R.id.txt_search).text("");

			}
		});

		// Enters review selection: the label is set to the review text, which outAll later checks
		// to open DianpingAct rather than confirm receipt.
		aq.id(R.id.btn_all).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				aq.id(R.id.rl_bottom).visible();
				aq.id(R.id.btn_outall).text("选中的点评");
				aq.id(R.id.btn_outall_all).visible();
				aq.id(R.id.btn_outall_canecl).visible();
				for (Object obj : list) {
					HashMap<String, Object> map = DdUtil.getHashMap(obj);
					map.put("isSel", 1);
				}
				adapter.notifyDataSetChanged();
			}
		});

		txt_search.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is handled; other actions return false and
				// keep their default behaviour.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					InputMethodManager imm = (InputMethodManager) txt_search.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mthis.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					// Opens a new search screen for the typed text. A search screen closes itself
					// so searches don't pile up, while a tab screen stays and just clears its box.
					Intent it = new Intent(mthis, OrderListAct.class);
					it.putExtra("q", DdUtil.getStr(aq.id(R.id.txt_search).getText()));
					startActivity(it);
					overridePendingTransition(0, 0);
					if (q != null) {
						finish();
					} else {
						txt_search.setText("");
					}
					handled = true;
				}
				return handled;
			}
		});

	}

	/**
	 * Badge 2 shows num_otype4 and badge 3 shows num_otype2, matching the tab-to-otype pairing; a
	 * count of 0 or less hides the badge.
	 */
	private void setNums() {
		if (num_otype1 > 0) {
			aq.id(R.id.red_onum_1).visible();
			aq.id(R.id.red_onum_1).text("" + num_otype1);
		} else {
			aq.id(R.id.red_onum_1).gone();
		}

		if (num_otype4 > 0) {
			aq.id(R.id.red_onum_2).visible();
			aq.id(R.id.red_onum_2).text("" + num_otype4);
		} else {
			aq.id(R.id.red_onum_2).gone();
		}

		if (num_otype2 > 0) {
			aq.id(R.id.red_onum_3).visible();
			aq.id(R.id.red_onum_3).text("" + num_otype2);
		} else {
			aq.id(R.id.red_onum_3).gone();
		}

	}

	@Override
	public boolean OnGetJson(JsonResult4 j) {
		// Called once per loaded page, so rows are appended to list rather than replacing it.
		ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
		HashMap<String, Object> imap = DdUtil.getInfoMap(j);
		num_otype1 = DdUtil.getInt(imap.get("num_otype1"));
		num_otype2 = DdUtil.getInt(imap.get("num_otype2"));
		num_otype4 = DdUtil.getInt(imap.get("num_otype4"));

		setNums();

		if (rslist.size() > 0) {

			for (HashMap<String, Object> map : rslist) {
				int status = DdUtil.getInt(map.get("status"));
				// When receipt selection is already active (btn_outall not showing its idle
				// label), status 4 rows on a newly loaded page get tick boxes, and after
				// select-all they arrive already ticked. Example: select-all, scroll, and next
				// page's status 4 rows have isSel 1 and itemSel 1.
				if (status == 4) {

					if (!"勾选确认收货".equals(aq.id(R.id.btn_outall).getText())) {
						map.put("isSel", 1);
						if (isall.length() > 0) {
							map.put("itemSel", 1);
						}
					}
				}

				list.add(map);
			}
			aq.id(listView).visible();
		} else {
			// An empty page hides the whole list, including rows from earlier pages.
			aq.id(listView).gone();
		}
		list_ori.clear();
		// ArrayList.clone is shallow, so list_ori holds the same map objects; cancel therefore
		// resets isSel and itemSel explicitly after restoring.
		list_ori = (List<HashMap<String, Object>>) list.clone();
		return super.OnGetJson(j);
	}

	@Override
	protected void onResume() {
		// The URL carries uid plus either otype for a tab or the URI-encoded key for a search, and
		// burl keeps a copy; netErrorFun is invoked with these set and is reused by the delete
		// callbacks below.
		if (isRefresh) {
			isRefresh = false;

			if (q == null) {
				url = DdUtil.getUrl(mthis, R.string.getOrderByUid) + "?uid=" + DdUtil.getUserId(mthis) + "&otype="
						+ otype;
			} else {
				url = DdUtil.getUrl(mthis, R.string.searchOrderByUid) + "?uid=" + DdUtil.getUserId(mthis) + "&key="
						+ Uri.encode(q);
			}

			burl = url;
			netErrorFun();

		}
		super.onResume();
	}

	@OnClick(R.id.btn_outall)
	public void btn_outallClick(View v) {
		// The idle label means the first press only enters receipt selection; a second press, with
		// any other label, collects rows whose itemSel is 1 and passes them to outAll.
		if ("勾选确认收货".equals(aq.id(R.id.btn_outall).getText())) {
			aq.id(R.id.btn_outall).text("选中的确认收货");
			aq.id(R.id.btn_outall_all).visible();
			aq.id(R.id.btn_outall_canecl).visible();
			for (Object obj : list) {
				HashMap<String, Object> map = DdUtil.getHashMap(obj);
				map.put("isSel", 1);
			}
			adapter.notifyDataSetChanged();
		} else {
			ArrayList<HashMap<String, Object>> outlist = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < list.size(); i++) {
				int itemSel = DdUtil.getInt(((HashMap<String, Object>) list.get(i)).get("itemSel"));
				if (itemSel == 1) {
					outlist.add(DdUtil.getHashMap(list.get(i)));
				}
			}

			// With no ticked row nothing is sent and a tip is shown, even after select-all.
			if (outlist.size() > 0) {
				outAll(outlist);
			} else {

				DdUtil.showTip(mthis, "请先勾选再操作");
			}
		}
	}

	/**
	 * Only status 2 and 4 rows are ticked; every row gets isSel so others draw an invisible
	 * placeholder. Setting isall changes both outAll's request and how later pages arrive in
	 * OnGetJson.
	 */
	@OnClick(R.id.btn_outall_all)
	public void btn_outall_allClick(View v) {
		for (Object obj : list) {
			HashMap<String, Object> map = DdUtil.getHashMap(obj);
			int status = DdUtil.getInt(map.get("status"));
			map.put("isSel", 1);
			if (status == 2 || status == 4) {
				map.put("itemSel", 1);
			} else {
				map.put("itemSel", 0);
			}

		}
		isall = "1";
		adapter.notifyDataSetChanged();
	}

	@OnClick(R.id.btn_outall_canecl)
	public void btn_outall_caneclClick(View v) {

		// In review mode the whole bar is hidden; in receipt mode the bar stays, since the otype 4
		// tab shows it from the start, and only the idle label comes back.
		if ("选中的点评".equals(aq.id(R.id.btn_outall).getText())) {
			aq.id(R.id.rl_bottom).gone();
		} else {
			aq.id(R.id.btn_outall).text("勾选确认收货");
		}
		isall = "";
		aq.id(R.id.btn_outall_all).gone();
		aq.id(R.id.btn_outall_canecl).gone();

		// Restores the rows from the snapshot taken at the last page load and clears both flags on
		// each.
		list.clear();
		list.addAll(list_ori);
		for (Object obj : list) {
			HashMap<String, Object> map = DdUtil.getHashMap(obj);
			map.put("isSel", 0);
			map.put("itemSel", 0);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds pm with uid plus either oid_s, the ids comma-joined in list order (ids 12 and 15 give
	 * "12,15"), or isall when select-all was used.
	 */
	private void outAll(ArrayList<HashMap<String, Object>> outlist) {
		Map<String, Object> pm = new HashMap<String, Object>();

		pm.put("uid", DdUtil.getUserId(mthis));
		String oid_s = "";
		if (isall.length() == 0) {
			StringBuffer sb = new StringBuffer();
			for (HashMap<String, Object> map1 : outlist) {
				String id = DdUtil.getStr(map1.get("id"));
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(id);
			}
			oid_s = sb.toString();
			pm.put("oid_s", oid_s);
		} else {
			pm.put("isall", isall);
		}
		if (isall.length() == 0 && outlist.size() == 0) {
			DdUtil.showTip(mthis, "请先勾选再操作");
		} else {

			// The review label routes to DianpingAct with oid_s and isall, oid_s being empty after
			// select-all; otherwise pm is sent to userSureGet.
			if ("选中的点评".equals(aq.id(R.id.btn_outall).getText())) {
				Intent it = new Intent(mthis, DianpingAct.class);
				it.putExtra("oid_s", oid_s);
				it.putExtra("isall", isall);
				startActivity(it);
			} else {
				DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.userSureGet), pm, LoadingType.SYSTEMLOADING,
						new OnCallBack() {

							@Override
							public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
								HashMap<String, Object> imap = DdUtil.getInfoMap(j);
								int myStatus = DdUtil.getInt(imap.get("status"));
								// A status of 1 means success; the screen is then replaced by a
								// fresh otype 4 tab carrying the current counts, so the list
								// reloads from scratch.
								if (myStatus == 1) {
									DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
									Intent it = new Intent(mthis, OrderListAct.class);
									it.putExtra("otype", 4);
									it.putExtra("num_otype1", num_otype1);
									it.putExtra("num_otype2", num_otype2);
									it.putExtra("num_otype4", num_otype4);
									mthis.startActivity(it);
									finish();
									overridePendingTransition(0, 0);
								} else {
									DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
								}
							}

							@Override
							public void onGet(int percent) {
							}

							@Override
							public void onGetBinError(String msg) {
							}
						});
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While selection mode is on, Back cancels selection instead. super is not called,
			// so the key goes no further.
			if (aq.id(R.id.btn_outall_canecl).isVisible()) {
				btn_outall_caneclClick(null);
			} else {
				return super.onKeyDown(keyCode, event);
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Draws each row through SimpleAdapter for the bound texts, then sets the photo, call,
	 * red-packet, tick box, tracking, review and delete controls from the row map; rows are
	 * recycled, so every control is set on both branches.
	 */
	public class ListAdapter extends SimpleAdapter {

		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Reads the outer list, the same list the adapter was built with, so position indexes
			// both alike.
			final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));

			aq.id(view.findViewById(R.id.fpic)).imageRound(DdUtil.getStr(map.get("fpic")));

			// The map is stored on the call area so the click reads the row it was last bound to,
			// not one captured in an earlier binding.
			view.findViewById(R.id.rl_call).setTag(map);
			aq.id(view.findViewById(R.id.rl_call)).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final HashMap<String, Object> map = DdUtil.getHashMap(v.getTag());
					final int cid = DdUtil.getInt(map.get("cid"));
					DdUtil.callCookOrUser(mthis, cid, DdUtil.getStr(map.get("phone")), DdUtil.getStr(map.get("cname")),
							1, -1);
				}
			});

			final int oid = DdUtil.getInt(map.get("id"));
			final int status = DdUtil.getInt(map.get("status"));

			View rl_dp = view.findViewById(R.id.rl_dp);
			View btn_dp = view.findViewById(R.id.btn_dp);

			View btn_kd = view.findViewById(R.id.btn_kd);

			View ll_dp_edit = view.findViewById(R.id.ll_dp_edit);

			// Hidden first because a recycled view may still show them from another status; only
			// the status 2, 3 and 4 branches below show them again.
			rl_dp.setVisibility(View.GONE);
			ll_dp_edit.setVisibility(View.GONE);

			int hasRed = DdUtil.getInt(map.get("hasRed"));
			if (hasRed == 1) {
				view.findViewById(R.id.img_red_send).setVisibility(View.VISIBLE);
				aq.id(view.findViewById(R.id.img_red_send)).clicked(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String ordersn = DdUtil.getStr(map.get("ordersn"));
						Intent it = new Intent(mthis, RedBigShareAct.class);
						it.putExtra("ordersn", ordersn);
						mthis.startActivity(it);
					}
				});

			} else {
				view.findViewById(R.id.img_red_send).setVisibility(View.GONE);
			}

			// The row's position is stored as its tag and read back by the row click and long
			// press to find its map.
			view.setTag(position);
			View img_left = view.findViewById(R.id.img_left);
			final int isSel = DdUtil.getInt(map.get("isSel"));
			// In selection mode, rows of status 2 or 4 show the tick box; others make it invisible
			// but keep its space so rows stay aligned. Outside selection mode it is hidden
			// entirely.
			if (isSel == 1) {
				if (status == 4 || status == 2) {
					aq.id(img_left).visible();
				} else {
					aq.id(img_left).invisible();
				}
			} else {
				aq.id(img_left).tag(0);
				aq.id(img_left).gone();
			}

			final int itemSel = DdUtil.getInt(map.get("itemSel"));
			if (itemSel == 1) {
				aq.id(img_left).image(R.drawable.rb_check);

			} else {
				aq.id(img_left).image(R.drawable.rb_uncheck);
			}

			final OnClickListener viewol = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// isSel and status are the values from this binding. In selection mode a tap
					// toggles itemSel in the map and swaps the image directly, with no full
					// redraw; outside it the tap opens the order detail.
					if (isSel == 1) {
						if (status != 4 && status != 2) {
							return;
						}
						View img_left = v.findViewById(R.id.img_left);
						final int itemSel = DdUtil.getInt(map.get("itemSel"));
						if (itemSel == 1) {
							map.put("itemSel", 0);
							aq.id(img_left).image(R.drawable.rb_uncheck);

						} else {
							map.put("itemSel", 1);
							aq.id(img_left).image(R.drawable.rb_check);
						}
					} else {
						int position = (Integer) v.getTag();
						sel_map = DdUtil.getHashMap(list.get(position));
						Intent it = new Intent(mthis, OrderDetailAct.class);
						it.putExtra("oid", DdUtil.getInt(sel_map.get("id")));
						it.putExtra("hasRed", hasRed);
						startActivity(it);
					}
				}
			};
			view.setOnClickListener(viewol);

			final String kd_num = DdUtil.getStr(map.get("kd_num"));

			// The tracking button needs a courier number and any status other than 1; the number
			// is appended to the query page's address and opened in the in-app web view.
			if (status != 1 && kd_num.length() > 0) {
				btn_kd.setVisibility(View.VISIBLE);
				btn_kd.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						DdUtil.toWeb(mthis, "物流查看", "http://shop.example/ffood/app/kdquery.jsp?q=" + kd_num);
					}
				});
			} else {
				btn_kd.setVisibility(View.GONE);
			}
			// Status 2 rows get a review button; its click re-reads the row by the button's
			// position tag and passes the order, cook and food fields to DianpingAct.
			if (status == 2) {
				rl_dp.setVisibility(View.VISIBLE);
				btn_dp.setVisibility(View.VISIBLE);
				view.findViewById(R.id.btn_dp).setTag(position);
				aq.id(view.findViewById(R.id.btn_dp)).text("点评");
				view.findViewById(R.id.btn_dp).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));

						final int oid = DdUtil.getInt(map.get("id"));
						final int cid = DdUtil.getInt(map.get("cid"));
						final int fsid = DdUtil.getInt(map.get("fsid"));

						Intent it = new Intent(mthis, DianpingAct.class);
						it.putExtra("cid", cid);
						it.putExtra("oid", oid);
						it.putExtra("fsid", fsid);
						it.putExtra("cname", DdUtil.getStr(map.get("fname")));
						it.putExtra("cookname", DdUtil.getStr(map.get("cname")));
						it.putExtra("cphone", DdUtil.getStr(map.get("phone")));
						startActivity(it);

					}
				});
			} else if (status == 4) {
				rl_dp.setVisibility(View.VISIBLE);
				btn_dp.setVisibility(View.VISIBLE);
				view.findViewById(R.id.btn_dp).setTag(position);
				aq.id(view.findViewById(R.id.btn_dp)).text("确认收货");
				view.findViewById(R.id.btn_dp).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						DdUtil.showDialog(mthis, "确定已收货吗?", new ICallBack() {

							@Override
							public void OnCallBack() {
								int position = (Integer) v.getTag();
								final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));

								final int oid = DdUtil.getInt(map.get("id"));
								DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.userSureGet) + "?oid=" + oid
										+ "&uid=" + DdUtil.getUserId(mthis), LoadingType.SYSTEMLOADING,
										new OnCallBack() {

											@Override
											public void onGet(int percent) {
											}

											@Override
											public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
												HashMap<String, Object> imap = DdUtil.getInfoMap(j);
												int myStatus = DdUtil.getInt(imap.get("status"));
												if (myStatus == 1) {
													map.put("status", 2);
													map.put("status_name", "待点评");
													adapter.notifyDataSetChanged();
													final int cid = DdUtil.getInt(map.get("cid"));
													final int fsid = DdUtil.getInt(map.get("fsid"));

													Intent it = new Intent(mthis, UserOutSuccAct.class);
													it.putExtra("cid", cid);
													it.putExtra("oid", oid);
													it.putExtra("fsid", fsid);
													it.putExtra("cname", DdUtil.getStr(map.get("fname")));
													it.putExtra("cookname", DdUtil.getStr(map.get("cname")));
													it.putExtra("cphone", DdUtil.getStr(map.get("phone")));
													startActivity(it);
												} else {
													DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
												}
											}

											@Override
											public void onGetBinError(String msg) {

											}

										});

							}
						});

					}
				});

			} else if (status == 3) {
				rl_dp.setVisibility(View.VISIBLE);
				btn_dp.setVisibility(View.GONE);
				ll_dp_edit.setVisibility(View.VISIBLE);

				view.findViewById(R.id.btn_dp_edit).setTag(position);
				view.findViewById(R.id.btn_dp_edit).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));

						final HashMap<String, Object> dianpin = DdUtil.getHashMap(map.get("dianpin"));

						int is_anonymous = DdUtil.getInt(dianpin.get("is_anonymous"));

						Intent it = new Intent(mthis, DianpingAct.class);
						it.putExtra("id", DdUtil.getInt(dianpin.get("id")));
						it.putExtra("cname", DdUtil.getStr(dianpin.get("fname")));
						it.putExtra("star_rating", DdUtil.getInt(dianpin.get("star_rating")));

						it.putExtra("r1", DdUtil.getInt(dianpin.get("r1")));
						it.putExtra("r2", DdUtil.getInt(dianpin.get("r2")));
						it.putExtra("r3", DdUtil.getInt(dianpin.get("r3")));

						it.putExtra("is_anonymous", is_anonymous);
						if (dianpin.get("dppics") != null) {
							it.putExtra("dppics", DdUtil.getStr(dianpin.get("dppics")));
						}
						it.putExtra("dianpin", DdUtil.getStr(dianpin.get("dianpin")));

						it.putExtra("cookname", DdUtil.getStr(map.get("cname")));
						it.putExtra("cphone", DdUtil.getStr(map.get("phone")));
						startActivity(it);
					}
				});

				view.findViewById(R.id.btn_dp_del).setTag(position);
				// Delete confirms first, sends uid and the review id, and after dealStatus accepts
				// the reply the list is reloaded through netErrorFun.
				if (status > 1) {
					view.findViewById(R.id.btn_dp_del).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							DdUtil.showDialog(mthis, "确定要删除这条评论吗", new ICallBack() {

								@Override
								public void OnCallBack() {
									int position = (Integer) v.getTag();
									final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));

									final HashMap<String, Object> dianpin = DdUtil.getHashMap(map.get("dianpin"));
									final int id = DdUtil.getInt(dianpin.get("id"));
									DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.delDianpinByUid) + "?uid="
											+ DdUtil.getUserId(mthis) + "&id=" + id, LoadingType.SYSTEMLOADING,
											new OnCallBack() {

												@Override
												public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
													DdUtil.dealStatus(mthis, j, new ICallBack() {

														@Override
														public void OnCallBack() {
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
						}
					});
				} else {
					view.findViewById(R.id.btn_dp_del).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}
			}

			// A non-empty food_kind shows its row and hides the two alternative blocks; an empty
			// one does the opposite.
			if (DdUtil.getStr(map.get("food_kind")).length() > 0) {
				view.findViewById(R.id.ll_food_kind).setVisibility(View.VISIBLE);
				view.findViewById(R.id.ll_food_kind_b1).setVisibility(View.GONE);
				view.findViewById(R.id.ll_food_kind_b2).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.ll_food_kind).setVisibility(View.GONE);
				view.findViewById(R.id.ll_food_kind_b1).setVisibility(View.VISIBLE);
				view.findViewById(R.id.ll_food_kind_b2).setVisibility(View.VISIBLE);
			}

			// Long press deletes the whole order after a confirmation dialog, sending only oid,
			// then reloads through netErrorFun once dealStatus accepts the reply.
			final OnLongClickListener longol = new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					int position = (Integer) v.getTag();
					final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
					final int oid = DdUtil.getInt(map.get("id"));

					DdUtil.showDialog(mthis, "确定要删除这条订单吗?", new ICallBack() {

						@Override
						public void OnCallBack() {
							DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.delOrder) + "?oid=" + oid,
									LoadingType.SYSTEMLOADING, new OnCallBack() {

										@Override
										public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
											DdUtil.dealStatus(mthis, j, new ICallBack() {

												@Override
												public void OnCallBack() {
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
					// Returning true consumes the long press, so the row click does not also run
					// on release.
					return true;
				}
			};
			view.setOnLongClickListener(longol);

			// ------------点击上传的图片---------------------------
			TextView txt_qhdpic = (TextView) view.findViewById(R.id.txt_qhdpic);
			// The link appears only when put_log_img is non-empty; tapping it requests the image
			// info for this order and sel_id and hands the result to imgUtl.toQhdImageBig.
			String put_log_img = DdUtil.getStr(map.get("put_log_img"));
			final String sel_id = DdUtil.getStr(map.get("sel_id"));
			if (DdUtil.getStr(put_log_img).length() > 0) {
				txt_qhdpic.setVisibility(View.VISIBLE);
				txt_qhdpic.setText(Html.fromHtml("<u>查看出货图</u>"));
				txt_qhdpic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.appfun) + "?op=getQhdInfo&oid=" + oid
								+ "&sel_id=" + sel_id, LoadingType.SYSTEMLOADING, new OnCallBack() {

							@Override
							public void onGet(int percent) {

							}

							@Override
							public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
								imgUtl.toQhdImageBig(mthis, j);
							}

							@Override
							public void onGetBinError(String msg) {

							}
						});

					}
				});
			} else {
				txt_qhdpic.setVisibility(View.GONE);
			}

			// ------------点击上传的图片---------------------------
			return view;
		}

	}

}
