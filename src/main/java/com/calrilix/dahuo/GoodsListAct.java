/*
 * Lists goods sources page by page on top of PageListAct, which owns url, burl, list, adapter and
 * loadingLayout. This class sets the start url, decorates each fetched row in OnGetJson and binds
 * rows with ListAdapter. Searching swaps url and burl to a keyword query, and clearing the box
 * swaps them back to allurl; both paths then hand off to netErrorFun. A first-visit tip dialog
 * keeps appearing until the user ticks its box and confirms. Results from started screens either
 * pass a picked item back to the caller or open the publishing screen.
 */
package com.calrilix.dahuo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.act.PageListAct;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsListAct extends PageListAct {
	/**
	 * Static, so another screen can set it; onResume then reloads once and clears it.
	 */
	public static boolean isRefresh = false;
	/**
	 * The unfiltered listing url, kept both to restore after a search is cleared and to detect
	 * whether a search is active.
	 */
	String allurl;
	EditText txt_search;
	String key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isRefresh = false;
		setContentView(R.layout.search_list);
		aq = new MyQuery(this);
		listView = aq.id(R.id.list).getListView();
		noDataMsg = "暂无货源";
		aq.id(R.id.image_nodata).image(R.drawable.good_none_gray);
		aq.id(R.id.txt_ok).text("发 布");
		// The footer is added before setAdapter, which older ListView versions require, and only
		// if none exists, so repeated calls never stack footers.
		loadingLayout = (LinearLayout) aq.inflate(null, R.layout.pagefooter, null);
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(loadingLayout, null, false);
		}
		allurl = DdUtil.getUrl(mthis, R.string.getGoodsList) + "?j=1";
		url = allurl;
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "货 源");
		aq.id(R.id.txt_tip).gone();
		adapter = new ListAdapter(mthis, list, R.layout.goodslist_item, new String[] { "fname_g", "finfo_g", "sellnum", "nickname" }, new int[] {
		                R.id.fname_g, R.id.finfo_g, R.id.sellnum, R.id.nickname });
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
				Intent it = new Intent(mthis, FoodDetailAct.class);
				// The goods id is passed as fsid with isgoods set to 1, the same pair used when
				// opening PublishFoodAct2.
				it.putExtra("fsid", DdUtil.getInt(map.get("id")));
				it.putExtra("isgoods", 1);
				mthis.startActivity(it);
			}
		});
		txt_search = (EditText) findViewById(R.id.txt_search);
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) txt_search.getContext().getSystemService(
					                Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mthis.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// The typed text is URL-encoded into the key parameter, so "tea cake" becomes
					// ?key=tea%20cake.
					url = DdUtil.getUrl(mthis, R.string.getGoodsList) + "?key=" + Uri.encode(DdUtil.getStr(txt_search.getText().toString()));
					// burl is kept equal to url, so both base-class fields point at the search
					// query.
					burl = url;
					loadingLayout = (LinearLayout) aq.inflate(null, R.layout.pagefooter, null);
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(loadingLayout, null, false);
					}
					netErrorFun();
					return true;
				} else {
					return false;
				}
			}
		});
		txt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit but acts only when the box becomes empty while a search url
				// is active, so clearing an already unfiltered list makes no request.
				if (s.toString().length() == 0 && !url.equals(allurl)) {
					url = allurl;
					burl = url;
					GoodsListAct.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							netErrorFun();
						}
					});
				}
			}
		});
		// A stored 0, which is also the default, means the tip is still wanted.
		int no_tip_kd_open = DdUtil.readPreferencesInt(GoodsListAct.this.mthis, "showGoodsListTip", 0);
		if (no_tip_kd_open == 0) {
			final Dialog dlg = new Dialog(mthis, R.style.DataSheet);
			dlg.setCancelable(true);
			dlg.setCanceledOnTouchOutside(true);

			View layout = mthis.aq.inflate(null, R.layout.tip_goods, null);
			((TextView) layout.findViewById(R.id.content))
			                .setText("亲，这里是搭伙仓库，各个社区卖家的优质商品和美食在被筛选审核后会放在这里。\n这些商品经受时间考验，其品质和售后服务被许多社区邻居们认可。您如果有兴趣推荐给您小区的邻居和朋友们，可以与店主联系合作方式。\n如果您是卖家，可以在“卖家-小铺设置-发布货源”中提交申请。\n");

			final ImageView img_chk = (ImageView) layout.findViewById(R.id.img_chk);
			// The tag carries the checkbox state, 0 unticked and 1 ticked, and each tap flips it
			// along with the image.
			img_chk.setTag(0);
			mthis.aq.id(layout.findViewById(R.id.ll_chk)).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int tag = DdUtil.getInt(img_chk.getTag());
					if (tag == 0) {
						img_chk.setTag(1);
						mthis.aq.id(img_chk).image(R.drawable.f_kind_sel);
					} else {
						img_chk.setTag(0);
						mthis.aq.id(img_chk).image(R.drawable.f_kind_unsel);
					}

				}
			});

			View btn_ok = layout.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Saves the tag, so confirming with the box ticked stores 1 and suppresses the
					// dialog from then on. Cancelling or touching outside stores nothing, so it
					// shows again next time.
					DdUtil.writePreferencesInt(GoodsListAct.this.mthis, "showGoodsListTip", DdUtil.getInt(img_chk.getTag()));
					dlg.dismiss();
				}
			});

			// A width far beyond any screen makes the layout stretch as wide as the dialog window
			// allows.
			layout.setMinimumWidth(10000);
			Window w = dlg.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.gravity = Gravity.CENTER;
			dlg.onWindowAttributesChanged(lp);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setContentView(layout);
			dlg.show();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// For request code 77, a returned fname forwards the whole intent to this screen's caller
		// under the same code and closes, so this list acts as a picker.
		if (requestCode == 77) {
			if (data != null && data.getStringExtra("fname") != null) {
				this.setResult(77, data);
				finish();
			}
		} else if (requestCode == 777) {
			if (data != null && data.getStringExtra("fid") != null) {
				String fid = data.getStringExtra("fid");
				// A fid of "-1" gets only a refusal tip; any other value opens PublishFoodAct2 for
				// that id as a goods entry.
				if ("-1".equals(fid)) {
					DdUtil.showTipWin(mthis, "对不起, 您不能发布资源\n货源必须是已发布过的商品");
				} else {
					Intent it = new Intent(mthis, PublishFoodAct2.class);
					it.putExtra("fsid", DdUtil.getInt(fid));
					it.putExtra("isgoods", 1);
					startActivity(it);
				}
			}
		}
		// super still runs for both codes and for any other.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean OnGetJson(JsonResult4 j) {
		ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
		if (rslist.size() > 0) {
			for (HashMap<String, Object> hashMap : rslist) {
				// Prefixes the count with a label before appending, so a sellnum of 12 shows as
				// that label followed by 12.
				hashMap.put("sellnum", "订单数：" + hashMap.get("sellnum"));
				list.add(hashMap);
			}
			// Only a reply with rows reveals the list; an empty page leaves visibility to the base
			// class.
			aq.id(listView).visible();
		}
		// The base class receives the same reply after the rows have been appended.
		return super.OnGetJson(j);
	}

	@Override
	protected void onResume() {
		if (isRefresh) {
			isRefresh = false;
			reload();
		}
		super.onResume();
	}

	public class ListAdapter extends SimpleAdapter {
		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// pic is loaded as a plain image after SimpleAdapter binds the four text fields.
			HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
			aq.id(view.findViewById(R.id.pic)).image(DdUtil.getStr(map.get("pic")));
			return view;
		}
	}
}
