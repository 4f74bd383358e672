/*
 * Shows a paged list of search results for foods, cooks or neighbourhoods, chosen by the "type"
 * intent extra, on top of the list screen from FiltPageListAct. onCreate reads q, type, bnid and
 * hot from the intent, builds the first request URL for that type, and then calls the superclass
 * onCreate. netErrorFun rebuilds burl from baseUrl, the current query and the inherited filter
 * fields before calling the superclass version. onGetJson adds each page's rows to the shared
 * list, which ListAdapter draws with a different row layout per type.
 */
package com.calrilix.dahuo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.FiltPageListAct;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFoodListDetailAct extends FiltPageListAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		hot=3;
		setContentView(R.layout.searchfoodlistdetail);
		aq = new MyQuery(this);
		aq.id(R.id.image_nodata).image(R.drawable.noeat);
		listView = aq.id(R.id.list).getListView();
		q = getIntent().getStringExtra("q");
		type = getIntent().getIntExtra("type", 1);
		bnid = getIntent().getStringExtra("bnid");
		hot = getIntent().getIntExtra("hot", 3);
		// Worked example for type 1 with bnid "7" and q "rice": baseUrl becomes base?bnid=7 and
		// url becomes base?bnid=7&q=rice&hot=3. Without bnid it is base?q=rice&hot=3. Types 2, 31
		// and 3 start a fresh query on the bare baseUrl, and any other type leaves both baseUrl
		// and url unassigned.
		switch (type) {
		case 1:
			baseUrl = DdUtil.getUrl(this, R.string.searchFoods);
			if (bnid != null) {
				baseUrl += "?bnid=" + bnid;
				url = baseUrl + "&q=" + q;
			} else {
				url = baseUrl + "?q=" + q;
			}
			url += "&hot=" + hot;
			break;
		case 2:
			baseUrl = DdUtil.getUrl(this, R.string.searchCooks);
			url = baseUrl + "?q=" + q;
			break;
		case 31:
			baseUrl = DdUtil.getUrl(this, R.string.searchFoods);
			url = baseUrl + "?q=" + q + "&kind=2";
			break;
		case 3:
			baseUrl = DdUtil.getUrl(this, R.string.searchNeighbourhood);
			url = baseUrl + "?q=" + q + "&isSearchCook=0";
			// Only the neighbourhood search hides the tab bar.
			aq.id(R.id.ll_tab).gone();
			break;
		default:
			break;
		}
		// The URL, listView and type are all assigned before the superclass onCreate runs. The
		// adapter is created only after it returns.
		super.onCreate(savedInstanceState);
		adapter = new ListAdapter(mthis);
		listView.setAdapter(adapter);
		listView.setDivider(null);

		aq.id(R.id.ll_clear).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				aq.id(R.id.txt_search).text("");
			}
		});

		aq.id(R.id.ll_tab_out).Focus();
		txt_search = (EditText) findViewById(R.id.txt_search);
		aq.id(txt_search).text(q);
		// Enter-key and focus handling are installed before mTextWatcher, which is inherited.
		watchSearch();
		txt_search.addTextChangedListener(mTextWatcher);
		aq.id(R.id.t_txt_1_1).text("全城范围");
		aq.id(R.id.ll_tab_out).Focus();// 获取焦点 不让它自动弹出键盘框
	}

	@Override
	protected void onGetJson(String url, JsonResult4 result, AjaxStatus status) {

		// Rows are appended to list rather than replacing it, so earlier pages stay; an empty
		// result hides the list view only when no rows are held.
		ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(result);
		if (rslist.size() > 0) {
			for (HashMap<String, Object> hashMap : rslist) {
				list.add(hashMap);
			}
			aq.id(listView).visible();
		} else if (list.size() == 0) {
			aq.id(listView).gone();
		}
		super.onGetJson(url, result, status);
	}

	/**
	 * An empty box shows a tip and sends nothing. With bnid set, the search reruns in place: q is
	 * replaced, and netErrorFun rebuilds burl from it. Without bnid, the screen hands off to a new
	 * SearchListAct and closes itself.
	 */
	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		String txt = DdUtil.getStr(aq.id(R.id.txt_search).getText());
		if (txt.length() > 0) {

			if (bnid != null) {
				DdUtil.hideboardOfDlg(mthis, aq.id(R.id.txt_search)
						.getEditText());
				this.q = txt;
				netErrorFun();
			} else {
				// 只保留SearchListAct一个act 其他的都销毁了
				DdUtil.cleanAct("SearchListAct");
				Intent it = new Intent(mthis, SearchListAct.class);
				it.putExtra("q", txt);
				startActivity(it);
				// Passing zero for both animations makes the switch to the new screen show no
				// transition.
				overridePendingTransition(0, 0);
				finish();
			}

		} else {
			DdUtil.showTip(mthis, "搜索内容不能为空!");
		}
	}

	// 监听回车事件
	public void watchSearch() {
		// Only the IME search action is consumed, so other editor actions keep their default
		// handling. btn_okClick gets a null view, which it never reads.
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							
							// 点击搜索的时候隐藏软键盘
							InputMethodManager imm = (InputMethodManager) txt_search
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mthis.getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							btn_okClick(null);
							handled = true;
						}
						return handled;
					}
				});

		// A focus change in either direction hides the four ll_btn_*_d panels and the black_back
		// overlay.
		txt_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				aq.id(R.id.ll_btn_1_d).gone();
				aq.id(R.id.ll_btn_2_d).gone();
				aq.id(R.id.ll_btn_3_d).gone();
				aq.id(R.id.ll_btn_4_d).gone();
				aq.id(R.id.black_back).gone();
			}
		});
	}

	@Override
	public void netErrorFun() {
		if (bnid != null) {
			burl = baseUrl + "&q=" + Uri.encode(q) + "&isSearchCook=0&dic="
					+ dic + "&hot=" + hot+ "&stype="
					+ stype + "&fcate="+fcate;
		} else {
			burl = baseUrl+ "?q=" + Uri.encode(q) + "&isSearchCook=0&dic="
					+ dic + "&hot=" + hot + "&stype="
					+ stype + "&fcate="+fcate
					+ "&bnid="+DdUtil.readPreferences(mthis,"bnid");
		}
		if (type==31) {
			burl+="&kind=2";
			
		}
		super.netErrorFun();
	}

	/**
	 * Reads the activity's shared list directly, so rows added by onGetJson show after the adapter
	 * is notified.
	 */
	public class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		@SuppressWarnings("static-access")
		@SuppressLint("ServiceCast")
		public ListAdapter(Activity context) {
			inflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The layout is picked by type, and type 31 uses the food layout. Holder fields that the
		 * chosen layout lacks stay null, which is why hp_has_icon and ll_zckd are checked before
		 * use. A recycled view brings back its holder through the tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				if (type == 1||type==31) {
					convertView = inflater.inflate(R.layout.searchlistdetail_item, null);
					holder.pic = convertView.findViewById(R.id.pic);

					holder.txt_fname = convertView.findViewById(R.id.txt_fname);
					holder.rl_dic = convertView.findViewById(R.id.rl_dic);
					holder.dic = convertView.findViewById(R.id.dic);
					holder.star1 = convertView.findViewById(R.id.star1);
					holder.star2 = convertView.findViewById(R.id.star2);
					holder.star3 = convertView.findViewById(R.id.star3);
					holder.star4 = convertView.findViewById(R.id.star4);
					holder.star5 = convertView.findViewById(R.id.star5);
					holder.txt_sellnum = convertView.findViewById(R.id.txt_sellnum);
					holder.txt_price = convertView.findViewById(R.id.txt_price);
					holder.hp_has_icon=convertView.findViewById(R.id.hp_has_icon);
					holder.nname=convertView.findViewById(R.id.nname);
					holder.ll_zckd=convertView.findViewById(R.id.ll_zckd);
				} else if (type == 2) {
					convertView = inflater.inflate(R.layout.searchlistdetail_item2, null);
					holder.pic = convertView.findViewById(R.id.pic);
					holder.nickname = convertView.findViewById(R.id.nickname);
					holder.rl_dic = convertView.findViewById(R.id.rl_dic);
					holder.dic = convertView.findViewById(R.id.dic);
					holder.star1 = convertView.findViewById(R.id.star1);
					holder.star2 = convertView.findViewById(R.id.star2);
					holder.star3 = convertView.findViewById(R.id.star3);
					holder.star4 = convertView.findViewById(R.id.star4);
					holder.star5 = convertView.findViewById(R.id.star5);
					holder.txt_sellnum = convertView.findViewById(R.id.txt_sellnum);
					holder.txt_price = convertView.findViewById(R.id.txt_price);
					holder.nname=convertView.findViewById(R.id.nname);
					holder.ll_zckd=convertView.findViewById(R.id.ll_zckd);
					 
				} else if (type == 3) {
					convertView = inflater.inflate(R.layout.searchlistdetail_item3, null);
					holder.nname=convertView.findViewById(R.id.nname);
					holder.address= convertView.findViewById(R.id.address);
					holder.rl_dic = convertView.findViewById(R.id.rl_dic);
					holder.dic = convertView.findViewById(R.id.dic);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
			String dic = DdUtil.getStr(map.get("distance"));
			// Both branches set visibility because a recycled row may keep the state of a
			// different item.
			if (dic.length() > 0) {
				aq.id(holder.rl_dic).visible();
				aq.id(holder.dic).text(dic);
			}else {
				aq.id(holder.rl_dic).gone();
			}
			// 只有部分布局带有这些控件
			int hp_num=DdUtil.getInt(map.get("hp_num"));
			// Here too both branches are set, since recycled rows would otherwise keep the old
			// icon state. Any hp_num above zero shows the icon.
			if (holder.hp_has_icon != null) {
				if (hp_num>0) {
					holder.hp_has_icon.setVisibility(View.VISIBLE);
				}else {
					holder.hp_has_icon.setVisibility(View.GONE);
				}
			}
			
			int kdtype = DdUtil.getInt(map.get("kdtype"));
			if (holder.ll_zckd != null) {
				// kdtype is read with DdUtil.getInt, and any value above zero shows the ll_zckd
				// block.
				if (kdtype > 0) {
					holder.ll_zckd.setVisibility(View.VISIBLE);
				} else {
					holder.ll_zckd.setVisibility(View.GONE);
				}
			}
			
			if (type == 1||type==31||type == 2) {
				aq.id(holder.pic).image(DdUtil.getStr(map.get("pic")));
				// The five star views exist only in the type 1, 31 and 2 layouts, so type 3 rows
				// skip this block.
				int rate = DdUtil.getInt(map.get("rate"));
				// Stars 2 to 5 first take the lit image of star 1, which is never greyed.
				((ImageView) holder.star2).setImageDrawable(((ImageView) holder.star1).getDrawable());
				((ImageView) holder.star3).setImageDrawable(((ImageView) holder.star1).getDrawable());
				((ImageView) holder.star4).setImageDrawable(((ImageView) holder.star1).getDrawable());
				((ImageView) holder.star5).setImageDrawable(((ImageView) holder.star1).getDrawable());
				// The cases fall through on purpose: rate n greys stars n+1 to 5. For example,
				// rate 2 greys stars 3, 4 and 5. A rate of 0, 5 or more leaves all five stars
				// lit.
				switch (rate) {
				case 1:
					aq.id(holder.star2).image(R.drawable.star_g);
				case 2:
					aq.id(holder.star3).image(R.drawable.star_g);
				case 3:
					aq.id(holder.star4).image(R.drawable.star_g);
				case 4:
					aq.id(holder.star5).image(R.drawable.star_g);
				}
			}
			if (type == 1||type==31) {
				aq.id(holder.txt_fname).text(DdUtil.getStr(map.get("fname")));
				// Example: price "12" with price_des "份" shows as "12元/份".
				aq.id(holder.txt_price).text(DdUtil.getStr(map.get("price"))+ "元/" +DdUtil.getStr(map.get("price_des")));
				// The listener is replaced on every bind, so a click opens the item the row shows
				// now and not an earlier one. The fsid extra comes from the row's "id".
				convertView.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(View v) {
								Intent it = new Intent(mthis,
										FoodDetailAct.class);
								it.putExtra("fsid", DdUtil.getInt(map.get("id")));
								startActivity(it);
							}
						});

				aq.id(holder.txt_sellnum).text(DdUtil.getStr(map.get("sellnum")) + "次分享");
				
				aq.id(holder.nname).text(DdUtil.getStr(map.get("nname")));
				
			} else if (type == 2) {
				// In cook rows, nname shows the "address" value, and the share count comes from
				// "sellcount" instead of "sellnum".
				aq.id(holder.nickname).text(DdUtil.getStr(map.get("nickname")));
				convertView.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(View v) {
								Intent it = new Intent(mthis,
										CookDetailAct.class);
								it.putExtra("cid", DdUtil.getInt(map.get("id")));
								startActivity(it);
							}
						});
				aq.id(holder.txt_sellnum).text(DdUtil.getStr(map.get("sellcount")) + "次分享");
				aq.id(holder.nname).text(DdUtil.getStr(map.get("address")));
			} else if (type == 3) {
				aq.id(holder.nname).text(DdUtil.getStr(map.get("name")));
				aq.id(holder.address).text(DdUtil.getStr(map.get("address")));
				// The "location" map is read only when a row is clicked. Its lat and lng are
				// passed as doubles next to the row's uid, name and address.
				convertView.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(View v) {
								HashMap<String, Object> location = DdUtil.getHashMap(map.get("location"));
								Intent it = new Intent(mthis,
										NeighbourListAct.class);
								it.putExtra("nid",
											DdUtil.getStr(map.get("uid")));
								it.putExtra("nname",
											DdUtil.getStr(map.get("name")));
								it.putExtra("address",
											DdUtil.getStr(map.get("address")));
								it.putExtra("lat",DdUtil.getDouble(location.get("lat")));
								it.putExtra("lng",DdUtil.getDouble(location.get("lng")));
								startActivity(it);
							}
						});
			}
			return convertView;
		}

		private class ViewHolderTabLayout {
			TableLayout mTableLayout;
			TextView keyword;
		}

	}

	/**
	 * One holder class serves all three layouts. Each layout fills only the fields it has, and the
	 * rest stay null.
	 */
	static class ViewHolder {
		View nname;
		View ll_zckd;
		View hp_has_icon;
		View dic;
		View star1;
		View star2;
		View star3;
		View star4;
		View star5;
		View nickname;
		View txt_price;
		View address;
		View pic;
		View txt_fname;
		View txt_sellnum;
		View rl_dic;
	}

	/**
	 * q is replaced by btn_okClick when a search reruns in place. bnid decides both how the URL is
	 * joined and which path the search button takes.
	 */
	String q, bnid;
	/**
	 * onCreate overwrites this with the intent extra, which also defaults to 1.
	 */
	int type = 1;
	EditText txt_search;
	/**
	 * For type 1 with bnid set, baseUrl carries the bnid query. netErrorFun relies on this when it
	 * appends "&q=".
	 */
	private String baseUrl;
}
