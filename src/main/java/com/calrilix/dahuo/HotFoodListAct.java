/*
 * Lists dishes fetched from a server endpoint, filtered by the dic, hot and fcate intent extras
 * and by a typed search text kept in q. Layout, query helper, filter extras, listView and url are
 * all set before super.onCreate runs, and the adapter is attached afterwards. Each JSON result is
 * appended to the shared list in onGetJson, and ListAdapter draws one row per entry from that
 * list. A search, from the OK button or the keyboard's search key, stores the text in q and calls
 * netErrorFun, which rebuilds burl with every filter parameter. onResume refreshes the cart count
 * badge.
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
import com.taldario.act.FiltPageListAct;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.CartUtil;
import framework.util.DdUtil;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 过滤列表
 * 
 *
 */
public class HotFoodListAct extends FiltPageListAct{
	private String  baseUrl;
	@Override
	protected void  onCreate(Bundle savedInstanceState){
		mainbom_index=3;
		// super.onCreate is called only after this layout, aq, the filter extras, listView and url
		// are assigned, so these fields already hold values when the base onCreate runs.
		setContentView(R.layout.hotfoodlist);
		aq=new MyQuery(this);
		// A missing extra defaults to 0, and that 0 is still sent as a query parameter by
		// netErrorFun.
		dic=this.getIntent().getIntExtra("dic", 0);
		hot=this.getIntent().getIntExtra("hot", 0);
		fcate=this.getIntent().getIntExtra("fcate", 0);
		
		aq.id(R.id.image_nodata).image(R.drawable.noeat);
		listView = aq.id(R.id.list).getListView();
		baseUrl=DdUtil.getUrl(this, R.string.getHotFoodList);
		// url starts as the bare endpoint with no query parameters; filters and search text are
		// added only to burl in netErrorFun.
		url=baseUrl;
		super.onCreate(savedInstanceState);
		// The adapter reads the shared list directly, so rows appended in onGetJson show once the
		// view redraws.
		adapter=new ListAdapter(mthis);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		findViewById(R.id.btn_foot).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				DdUtil.toIntent(mthis,FootLogAct.class);
			}
		});
		findViewById(R.id.btn_to_cart).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				DdUtil.toIntent(mthis,CartListAct.class);
			}
		});
		
		aq.id(R.id.ll_clear).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing resets the field and q but sends no request, so the rows on screen stay
				// until the next search.
				aq.id(R.id.txt_search).text("");
				q="";
			}
		});
		
				// 获取焦点
				aq.id(R.id.ll_tab_out).Focus();
				// watchSearch uses this field, so it has to be assigned before that call.
				txt_search=(EditText)this.findViewById(R.id.txt_search);
				aq.id(txt_search).text(q);
				watchSearch();
				txt_search.addTextChangedListener(mTextWatcher);
				// 获取焦点
				aq.id(R.id.ll_tab_out).Focus();
	}
	EditText txt_search;
	@Override
	public void netErrorFun(){
		// Example: dic=2, hot=1, stype=0, fcate=5, q="a b" gives
		// "...?dic=2&hot=1&stype=0&fcate=5&q=a%20b&bnid=" plus the stored bnid. Uri.encode keeps
		// spaces and '&' in q from breaking the query string, and bnid is read from preferences
		// again on each call.
		burl=DdUtil.getUrl(this, R.string.getHotFoodList)+"?dic="+dic+"&hot="+hot+"&stype="+stype+"&fcate="+fcate+"&q="+Uri.encode(q)+"&bnid="+DdUtil.readPreferences(mthis, "bnid");
		super.netErrorFun();
	}

	 
	@Override
	protected void onGetJson(String url, JsonResult4 j, AjaxStatus status){
		// Rows are appended to list, not swapped in, so later pages add to earlier ones. An empty
		// result hides the list view only when no rows have been loaded.
		ArrayList<HashMap<String, Object>>  rslist=DdUtil.getResultList(j);
		if(rslist.size()>0){
			for(HashMap<String, Object> map:rslist){
				list.add(map);
			}
			aq.id(listView).visible();
		}else{
			 
			if(list.isEmpty()){
				aq.id(listView).gone();
			}
		}
		// The base handler runs only after this page's rows have been added to list.
		super.onGetJson(url, j, status);
	}
 

	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v){
		String txt=DdUtil.getStr((aq.id(R.id.txt_search).getText()));
		// Empty text sends no request and shows a tip instead.
		if(txt.length()>0){
			DdUtil.hideboardOfDlg(mthis, aq.id(R.id.txt_search).getEditText());
			 
			// q must be set before netErrorFun, because that method reads q when it builds burl.
			q=txt;
			this.netErrorFun();
		}else{
			DdUtil.showTip(mthis, "搜索内容不能为空!");
		}
	}
	
	public void watchSearch()
	{
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled; any other action returns false so the default
				// editor behaviour still applies.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) txt_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mthis.getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// The keyboard is already hidden at this point, and btn_okClick does not use
					// its view argument, so null is passed.
					btn_okClick(null);
					return true;
				}
				return false;
			}
		});
		txt_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			// Runs on gaining and on losing focus alike, hiding the four drop-down panels and the
			// dark backdrop each time.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				  
					 aq.id(R.id.ll_btn_1_d).gone();
					 aq.id(R.id.ll_btn_2_d).gone();
					 aq.id(R.id.ll_btn_3_d).gone();
					 aq.id(R.id.ll_btn_4_d).gone();
					 aq.id(R.id.black_back).gone();
				 
			}
		});
	}
	
	/**
	 * Holds the child views of one inflated row so a recycled row skips repeated findViewById
	 * lookups.
	 */
	static class ViewHolder{
		View pic;
		View txt_fname;
		View address;
		View dic;
		
		View star1;
		View star2;
		View star3;
		View star4;
		View star5;
		View nickname;
		View txt_sellnum;
		View txt_price;
		View hp_has_icon;
		View nname;
		View ll_zckd;
		
		View rl_dic;
	}
	
	public class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public ListAdapter(Activity context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return list.size();
		}
		
		private class ViewHolderTabLayout {
			TextView keyword;
			TableLayout mTableLayout;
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
			// A new row is inflated and its holder stored as the tag; a recycled row gets its
			// holder back from that tag.
			ViewHolder holder = null;

			if (convertView == null) {
				 holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.searchlistdetail_item, null);
				holder.pic = convertView.findViewById(R.id.pic);
				holder.txt_fname=convertView.findViewById(R.id.txt_fname);
				holder.rl_dic=convertView.findViewById(R.id.rl_dic);
				holder.dic=convertView.findViewById(R.id.dic);
				holder.star1=convertView.findViewById(R.id.star1);
				holder.star2=convertView.findViewById(R.id.star2);
				holder.star3=convertView.findViewById(R.id.star3);
				holder.star4=convertView.findViewById(R.id.star4);
				holder.star5=convertView.findViewById(R.id.star5);
				holder.txt_sellnum=convertView.findViewById(R.id.txt_sellnum);
				holder.txt_price=convertView.findViewById(R.id.txt_price);
				holder.hp_has_icon=convertView.findViewById(R.id.hp_has_icon);
				holder.nname=convertView.findViewById(R.id.nname);
				holder.ll_zckd=convertView.findViewById(R.id.ll_zckd);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
		 
				
				final HashMap<String,Object> map=DdUtil.getHashMap(list.get(position));
				String dic=DdUtil.getStr(map.get("distance"));
				// An empty distance hides the whole distance block, so a recycled row shows no
				// stale distance.
				if(dic.length()>0){
					aq.id(holder.rl_dic).visible();
					aq.id(holder.dic).text(dic);
				}else{
					aq.id(holder.rl_dic).gone();
				}
				
				int kdtype=DdUtil.getInt(map.get("kdtype"));
				// Each flag sets visibility in both branches, so a reused row never keeps the icon
				// state of its earlier item.
				if(kdtype>0){
					holder.ll_zckd.setVisibility(View.VISIBLE);
				}else{
					holder.ll_zckd.setVisibility(View.GONE);
				}
				int hp_num=DdUtil.getInt(map.get("hp_num"));
				if(hp_num>0){
					holder.hp_has_icon.setVisibility(View.VISIBLE);
				}else{
					holder.hp_has_icon.setVisibility(View.GONE);
				}
				 
				aq.id(holder.pic).image(DdUtil.getStr(map.get("pic")));
				
				
				int rate=DdUtil.getInt(map.get("rate"));
				// Stars 2 to 5 are lit again first, so a reused row keeps no grey star of its earlier item.
				aq.id(holder.star2).image(R.drawable.star);
				aq.id(holder.star3).image(R.drawable.star);
				aq.id(holder.star4).image(R.drawable.star);
				aq.id(holder.star5).image(R.drawable.star);
				// Example: rate 3 greys stars 4 and 5 and leaves 1 to 3 lit; rate 0, 5 or any
				// value above 5 falls to default and leaves all five lit. star1 is never changed.
				switch (rate) {
				case 1:
					aq.id(holder.star2).image(R.drawable.star_g);
					aq.id(holder.star3).image(R.drawable.star_g);
					aq.id(holder.star4).image(R.drawable.star_g);
					aq.id(holder.star5).image(R.drawable.star_g);
					break;
				case 2:
					
					aq.id(holder.star3).image(R.drawable.star_g);
					aq.id(holder.star4).image(R.drawable.star_g);
					aq.id(holder.star5).image(R.drawable.star_g);
					break;
				case 3:
					aq.id(holder.star4).image(R.drawable.star_g);
					aq.id(holder.star5).image(R.drawable.star_g);
					break;
				case 4:
					aq.id(holder.star5).image(R.drawable.star_g);
					break;

				default:
					break;
				}
			 
				aq.id(holder.txt_fname).text(DdUtil.getStr(map.get("fname")));
			 
				
				// Example: price "12" and price_des "份" display as "12元/份".
				aq.id(holder.txt_price).text(DdUtil.getStr(map.get("price"))+"元/"+DdUtil.getStr(map.get("price_des")));
 
			 
			 
			 
				
				// A new listener is set on every bind and captures this row's map, so a tap opens
				// FoodDetailAct with the id of the item now shown, not of one the row held before.
				convertView.setOnClickListener(new  View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 
						Intent it=new Intent(mthis, FoodDetailAct.class);
						it.putExtra("fsid", DdUtil.getInt(map.get("id")));
						startActivity(it);
					}
				});
				
				aq.id(holder.txt_sellnum).text(DdUtil.getStr(map.get("sellnum"))+"次分享");

				aq.id(holder.nname).text(DdUtil.getStr(map.get("nname")));
			
			return convertView;
		}
		
	}

	@Override
	protected void onResume() {
		 
		// Read on every resume, so cart changes made in CartListAct appear on return.
		aq.id(R.id.cart_num).text(""+CartUtil.getSum(mthis));
		super.onResume();
	}
	
	
}
