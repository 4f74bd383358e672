/*
 * Shows paged search results for one query in one of four modes set by the "type" extra: 1 and 31
 * list foods (31 adds kind=2), 2 lists cooks and 3 lists neighbourhoods. onCreate builds the first
 * request URL before the PageListAct base onCreate runs. The onGetJson callback appends each page
 * to the shared list that ListAdapter draws. The two sort tabs, the search button and the keyboard
 * search key change ordertype or q and then call netErrorFun, which rebuilds burl from baseUrl and
 * those fields before deferring to the base netErrorFun. With the optional bnid extra a new search
 * stays on this screen; without it a new search reopens SearchListAct.
 */
package com.calrilix.dahuo;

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
import android.widget.TableLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.PageListAct;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchListDetailAct extends PageListAct {
	/**
	 * q is the current query text and bnid an optional id from the intent; a non-null bnid keeps
	 * new searches in this activity and changes how parameters are joined to baseUrl.
	 */
	String q, bnid;
	EditText txt_search;
	/**
	 * Sort order sent to the server, either 1 or 2; only the two tab handlers change it.
	 */
	int ordertype = 1;
	/**
	 * Result mode from the intent (1, 2, 3 or 31); it picks the endpoint, the row layout and where
	 * a tapped row leads. It is only assigned in onCreate.
	 */
	int type = 1;
	/**
	 * Endpoint without q or ordertype. For type 1 with bnid it already ends in "?bnid=...", so
	 * every later parameter must start with "&".
	 */
	private String baseUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.searchlistdetail);
		aq = new MyQuery(this);
		noDataMsg = "对不起,没有找到相关记录";
		aq.id(R.id.image_nodata).image(R.drawable.noeat);

		listView = aq.id(R.id.list).getListView();
		q = getIntent().getStringExtra("q");
		type = getIntent().getIntExtra("type", 1);
		bnid = getIntent().getStringExtra("bnid");
		
		// Builds the first url per mode. Example: type 1, bnid "7", q "tea" gives baseUrl +
		// "?bnid=7&q=tea&ordertype=1".
		switch (type) {
		case 1:
			baseUrl = DdUtil.getUrl(this, R.string.searchFoods);
			if(bnid!=null){
				baseUrl += "?bnid="+bnid;
				url = baseUrl + "&q=" + Uri.encode(q) + "&ordertype=" + ordertype ;
			}else{
				url = baseUrl + "?q=" + Uri.encode(q) + "&ordertype=" + ordertype ;
			}
			break;

		case 2:
			baseUrl = DdUtil.getUrl(this, R.string.searchCooks);
			url = baseUrl + "?q=" + Uri.encode(q) + "&ordertype=" + ordertype;
			break;
		case 3:
			baseUrl = DdUtil.getUrl(this, R.string.searchNeighbourhood);
			// Type 3 sends isSearchCook=0 instead of ordertype and hides the sort tab row ll_tab.
			url = baseUrl + "?q=" + Uri.encode(q) + "&isSearchCook=" + 0 ;
			aq.id(R.id.ll_tab).gone();
			break;
		case 31:
			baseUrl = DdUtil.getUrl(this, R.string.searchFoods);
			url = baseUrl + "?q=" + Uri.encode(q) + "&ordertype=" + ordertype+"&kind=2";
			break;
		default:
			break;
		}

		super.onCreate(savedInstanceState);
		adapter = new ListAdapter(mthis); // 创建列表适配器
		listView.setAdapter(adapter);
		listView.setDivider(null);// 去掉底部横线

		aq.id(R.id.ll_clear).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only clears the text box; q and the listed results stay until a new search runs.
				aq.id(R.id.txt_search).text("");
			}
		});
		aq.id(R.id.ll_btn_3).gone();
		txt_search = (EditText) this.findViewById(R.id.txt_search);
		// Prefills the box with the query that produced this list.
		aq.id(txt_search).text(q);

		watchSearch();
	}

	@Override
	protected void onGetJson(String url, JsonResult4 result, AjaxStatus status) {
		// Results are appended, not replaced. An empty page with no earlier rows hides the list view.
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

	@OnClick(R.id.ll_btn_1)
	public void ll_btn_1Click(View v) {
		// Acts only when switching away from order 2, so tapping the active tab neither restyles
		// nor reloads. It highlights tab 1, resets tab 2 and its arrow, then reloads through
		// netErrorFun.
		if (ordertype == 2) {
			ordertype = 1;
			aq.id(R.id.t_btn_1).textColorId(R.color.orange);
			aq.id(R.id.t_btn_1).background(R.drawable.white_tab);
			aq.id(R.id.t_btn_2).textColorId(R.color.black);
			aq.id(R.id.ll_t_btn_2).backgroundColorId(R.color.white);
			aq.id(R.id.img_t_btn_2).image(R.drawable.arr_down);
			netErrorFun();
		}
	}

	@OnClick(R.id.ll_btn_2)
	public void ll_btn_2Click(View v) {
		// Mirror of the first tab: switches order 1 to 2, highlights tab 2 with the orange arrow
		// and reloads.
		if (ordertype == 1) {
			ordertype = 2;
			aq.id(R.id.t_btn_1).textColorId(R.color.black);
			aq.id(R.id.t_btn_1).backgroundColorId(R.color.white);
			aq.id(R.id.t_btn_2).textColorId(R.color.orange);
			aq.id(R.id.ll_t_btn_2).background(R.drawable.white_tab);
			aq.id(R.id.img_t_btn_2).image(R.drawable.arr_down_org);
			netErrorFun();
		}
	}

	/**
	 * 搜索
	 * 
	 * @param v
	 */
	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		// Empty text only shows a tip. With bnid the query is replaced in place; q is set before
		// netErrorFun because that method reads q into burl. Without bnid, DdUtil.cleanAct is
		// called with "SearchListAct" before a fresh SearchListAct opens with the text, and this
		// screen finishes with no transition animation.
		String txt = DdUtil.getStr(aq.id(R.id.txt_search).getText());
		if (txt.length() > 0) {
			if(bnid!=null){
				DdUtil.hideboardOfDlg(mthis, aq.id(R.id.txt_search).getEditText());
				q=txt;
				netErrorFun();
			}else{
				DdUtil.cleanAct("SearchListAct");
				Intent it = new Intent(mthis, SearchListAct.class);
				it.putExtra("q", txt);
				startActivity(it);
				overridePendingTransition(0, 0);
				finish();
			}
		} else {
			DdUtil.showTip(mthis, "搜索内容不能为空!");
		}
	};

	/**
	 * 回车状态下弹键盘搜索
	 */
	public void watchSearch() {
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is consumed: it hides the keyboard from the focused
				// view's window and runs the same path as the OK button, which ignores its View
				// argument. Other actions return false so default handling goes on.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) txt_search.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mthis.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					btn_okClick(null);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Draws rows from the shared list that onGetJson fills; each item id is its position.
	 */
	public class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ListAdapter(Activity context) {
			inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row gets the layout for the current type and fills only the holder fields that
			// layout has; later rows are recycled through the tag, which holds because type does
			// not change after onCreate.
			if (convertView == null) {
				holder = new ViewHolder();
				if (type == 1 || type==31) {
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
					holder.hp_has_icon = convertView.findViewById(R.id.hp_has_icon);
					holder.nname = convertView.findViewById(R.id.nname);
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
					holder.nname = convertView.findViewById(R.id.nname);
				} else if (type == 3) {
					convertView = inflater.inflate(R.layout.searchlistdetail_item3, null);
					holder.nname = convertView.findViewById(R.id.nname);
					holder.address = convertView.findViewById(R.id.address);
					holder.rl_dic = convertView.findViewById(R.id.rl_dic);
					holder.dic = convertView.findViewById(R.id.dic);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
			// The distance box shows only when the map has a non-empty distance value; otherwise
			// it is hidden, so a recycled row drops its old distance.
			String dic = DdUtil.getStr(map.get("distance"));
			if (dic.length() > 0) {
				aq.id(holder.rl_dic).visible();
				aq.id(holder.dic).text(dic);
			} else {
				aq.id(holder.rl_dic).gone();
			}
			// Food and cook rows share the picture and star rating; star1 is never set here.
			if (type == 1 || type==31||type == 2) {
				aq.id(holder.pic).image(DdUtil.getStr(map.get("pic")));
				int rate = DdUtil.getInt(map.get("rate"));
				// Stars 2 to 5 are lit again first, so a reused row keeps no grey star of its earlier item.
				aq.id(holder.star2).image(R.drawable.star);
				aq.id(holder.star3).image(R.drawable.star);
				aq.id(holder.star4).image(R.drawable.star);
				aq.id(holder.star5).image(R.drawable.star);
				// Cases fall through, so rate n greys stars n+1 to 5. For example, rate 3 greys
				// star4 and star5. A rate of 0 or 5 and above greys no star.
				switch (rate) {
				case 1:
					aq.id(holder.star2).image(R.drawable.star_g);
				case 2:
					aq.id(holder.star3).image(R.drawable.star_g);
				case 3:
					aq.id(holder.star4).image(R.drawable.star_g);
				case 4:
					aq.id(holder.star5).image(R.drawable.star_g);
					break;
				default:
					break;
				}
			}
			// Food rows read the price as price + "元/" + price_des, and a tap opens FoodDetailAct
			// with the row id as int extra fsid.
			if (type == 1 || type==31) {
				aq.id(holder.txt_fname).text(DdUtil.getStr(map.get("fname")));
				aq.id(holder.txt_price).text(DdUtil.getStr(map.get("price")) + "元/" + DdUtil.getStr(map.get("price_des")));
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        Intent it = new Intent(mthis, FoodDetailAct.class);
                        it.putExtra("fsid", DdUtil.getInt(map.get("id")));
                        startActivity(it);
					}
				});
				aq.id(holder.txt_sellnum).text(DdUtil.getStr(map.get("sellnum"))  + "次分享");
				aq.id(holder.nname).text(DdUtil.getStr(map.get("nname")));
			} else if (type == 2) {
				aq.id(holder.nickname).text(DdUtil.getStr(map.get("nickname")));
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mthis, CookDetailAct.class);
						it.putExtra("cid", DdUtil.getInt(map.get("id")));
						startActivity(it);
					}
				});
				aq.id(holder.txt_sellnum).text(DdUtil.getStr(map.get("sellcount")) + "次分享");
				aq.id(holder.nname).text(DdUtil.getStr(map.get("address")));
			} else if (type == 3) {
				aq.id(holder.nname).text(DdUtil.getStr(map.get("name")));
				aq.id(holder.address).text(DdUtil.getStr(map.get("address")));
				convertView.setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						HashMap<String, Object> location = DdUtil.getHashMap(map.get("location"));
						Intent it = new Intent(mthis, NeighbourListAct.class);
						it.putExtra("nid", DdUtil.getStr(map.get("uid")));
						it.putExtra("nname", DdUtil.getStr(map.get("name")));
						it.putExtra("address", DdUtil.getStr(map.get("address")));
						it.putExtra("lat", DdUtil.getDouble(location.get("lat")));
						it.putExtra("lng", DdUtil.getDouble(location.get("lng")));
						startActivity(it);
					 }
		        });
			}
			return convertView;
		}

		private class ViewHolderTabLayout {
			private TableLayout mTableLayout;
			private TextView keyword;
		}
	}

	/**
	 * One holder for all three row layouts; fields a layout lacks stay null and are only read for
	 * the types that fill them.
	 */
	static class ViewHolder {
		View pic, txt_fname, rl_dic, dic,txt_price;
		View star1, star2, star3, star4, star5;
		View nickname, txt_sellnum, nname;
		View address, hp_has_icon;
	}

	@Override
	public void netErrorFun() {
		// Rebuilds burl from the current q and ordertype on each call. Example: no bnid, q "tea",
		// ordertype 2, type 31 gives baseUrl + "?q=tea&ordertype=2&isSearchCook=0&kind=2".
		if(bnid != null){
			burl = baseUrl + "&q=" + Uri.encode(q) + "&ordertype=" + ordertype+"&isSearchCook=0" ;
		}else{
			burl = baseUrl + "?q=" + Uri.encode(q) + "&ordertype=" + ordertype+"&isSearchCook=0" ;
		}
		if(type==31){
			burl = burl+"&kind=2";
		}
		super.netErrorFun();
	}
}
