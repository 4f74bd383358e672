/*
 * Shows a paged food list for the type given by the "to" intent extra, sorted by od, which two
 * header tabs switch between 1 and 2. Each server response is handled by OnGetJson, which merges
 * result rows two per list row before passing the result to the base class. The first response's
 * infoMap "banners" fills the header banner once. FoodListAdapter draws each row either as a
 * section title or as two food cells, each with an image, a hot icon and a click target. In
 * onCreate the header, tab colours and URLs are set up before super.onCreate, and the adapter is
 * set after it.
 */
package com.calrilix.dahuo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taldario.act.PageListAct;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.MyQuery;
import framework.util.imgUtl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Main2Act extends PageListAct {
	/**
	 * Sort order sent as "od"; setTab highlights tab 1 or tab 2 to match.
	 */
	int od=1;
	View head;
	View rl_banner;
	int to=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
			setContentView(R.layout.main2);
			
			// Type id from the intent, 0 when the extra is absent.
			to=getIntent().getIntExtra("to", 0);
			
			String b_tit=DdUtil.getStr(getIntent().getStringExtra("b_tit"));
			DdUtil.setTitle(this.mthis, b_tit); 
			
			aq=new MyQuery(this);
			listView=(ListView)findViewById(R.id.list);
			 
			head=aq.inflate(null, R.layout.main2_head, null);
			// The header is added before setAdapter below, which ListView on older Android
			// versions requires.
			listView.addHeaderView(head);
			
			setTab(); 
			// Example: to=5 and od=1 give the getMainFoodsByType URL plus "?to=5&od=1".
			url=DdUtil.getUrl(mthis, R.string.getMainFoodsByType)+"?to="+to+"&od="+od;
			burl=url;
			super.onCreate(savedInstanceState);
			// Keys and view ids match by position, so "fname2" fills R.id.fname2 and so on.
			adapter=new FoodListAdapter(this, list, R.layout.main_foodlist_item,
	    			new String[]{"board_name_tit","more_tit","more_tit2","fname","nickname","nname","fname2","nickname2","nname2"}, 
	    			new int[]{R.id.board_name_tit,R.id.more_tit,R.id.more_tit2,R.id.fname,R.id.nickname,R.id.nname,R.id.fname2,R.id.nickname2,R.id.nname2});
	    	listView.setAdapter(adapter); 
			
			rl_banner=head.findViewById(R.id.rl_banner);
			intiEvt();
	}
	
	/**
	 * Stays null until the first response, so the banner is built only once, not on every page or
	 * tab reload.
	 */
	ArrayList<String> banners;
	@Override
	public boolean OnGetJson(JsonResult4 j) {
		// The result is serialized and parsed back so infoMap can be read as generic JSON.
		String jsonStr=JSON.toJSONString(j);
		JSONObject t = JSONObject.parseObject(jsonStr);
		LinkedHashMap<String, Object> imap= DdUtil.getInfoMap_LinkedHashMap(t.get("infoMap"));
		// Rows are merged into list before the base class handles the result.
		intiHotFoods(j, imap);
		if(banners==null){
			banners=DdUtil.getListStr(imap.get("banners"));
			if(banners.size()>0){
				rl_banner.setVisibility(View.VISIBLE);
				KfChatAct.initBanner(mthis, head, banners,false);
			}else{
				rl_banner.setVisibility(View.GONE);
			}
		}
		return super.OnGetJson(j);
	}
	private void setTabClick(){
		// Changing tab restarts at page 1 with the system loading style and rebuilds burl with the
		// new od before reloading.
		loadtype=DdUtil.LoadingType.SYSTEMLOADING;
		topage=1;
		setTab();
		burl=DdUtil.getUrl(mthis, R.string.getMainFoodsByType)+"?to="+to+"&od="+od; 
		reload();
	}
	
	private void intiEvt() {//初始化控件监听器 
		aq.id(head.findViewById(R.id.ll_btn_1)).clicked(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				od=1;
				setTabClick();
			} 
		});
		aq.id(head.findViewById(R.id.ll_btn_2)).clicked(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				od=2;
				setTabClick();
			} 
		}); 
	}
	/**
	 * Both tabs are reset to black on white first; then the one matching od gets orange text and
	 * the white_tab background.
	 */
	private void setTab() {//设置顶部tab色彩
		aq.id(head.findViewById(R.id.t_btn_1)).textColorId(R.color.black);
		aq.id(head.findViewById(R.id.t_btn_1)).background(R.color.white);

		aq.id(head.findViewById(R.id.t_btn_2)).textColorId(R.color.black);
		aq.id(head.findViewById(R.id.t_btn_2)).background(R.color.white);
		 
		switch (od) {
		case 1:
			aq.id(head.findViewById(R.id.t_btn_1)).textColorId(R.color.orange);
			aq.id(head.findViewById(R.id.t_btn_1)).background(R.drawable.white_tab);
			break;
		case 2:
			aq.id(head.findViewById(R.id.t_btn_2)).textColorId(R.color.orange);
			aq.id(head.findViewById(R.id.t_btn_2)).background(R.drawable.white_tab);
			break;
		}
	}
	
	
 	
	private void intiHotFoods(JsonResult4 j, LinkedHashMap<String, Object> imap) { 
		try {
			// Example with 5 results: rows come from items 0+1 and 2+3, and item 4 stands alone
			// with no "…2" keys.
			ArrayList<HashMap<String, Object>> list_ = DdUtil.getResultList(j);
			//每两条数据合并为一行
			for (int i = 0; i < list_.size(); i++) {
				if (i % 2 == 0) {
					HashMap<String, Object> hashMap = list_.get(i);
					// The prefix is written into the map in place, so the row shows "来自: " plus
					// the original name.
					hashMap.put("nname",
							"来自: "
									+ hashMap.get("nname"));
					list.add(hashMap); 
					if (list_.size() > i + 1) {
						HashMap<String, Object> hashMap_2 = list_
								.get(i + 1);

						hashMap.put("bid2",
								hashMap_2.get("bid"));
						hashMap.put("board_name2",
								hashMap_2.get("board_name"));
						hashMap.put("cid2",
								hashMap_2.get("cid"));
						hashMap.put("nickname2",
								hashMap_2.get("nickname"));
						hashMap.put("id2",
								hashMap_2.get("id"));
						hashMap.put("fname2",
								hashMap_2.get("fname"));
						hashMap.put("pic2",
								hashMap_2.get("pic"));
						hashMap.put("nname2",
								"来自: "
										+ hashMap_2.get("nname"));
						hashMap.put("hp_num2", hashMap_2.get("hp_num"));
					}
				}
			}
			// Any exception is printed; rows added before the failure stay in list.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public class FoodListAdapter extends SimpleAdapter {
		public FoodListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int i, View convertView, ViewGroup parent) {
			View view =  super.getView(i, convertView, parent);  
			final HashMap<String, Object> map=DdUtil.getHashMap(list.get(i)); 
			String board_name_tit=DdUtil.getStr(map.get("board_name_tit"));
			// A non-empty board_name_tit marks a section-title row, so only the title block is
			// shown.
			if(board_name_tit.length()>0){
				view.findViewById(R.id.ll_board_name_tit).setVisibility(View.VISIBLE);
				view.findViewById(R.id.ll_main).setVisibility(View.GONE);
			}else{
				view.findViewById(R.id.ll_board_name_tit).setVisibility(View.GONE);
				view.findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
							
				View pic_v = view.findViewById(R.id.pic);
				View pic2_v = view.findViewById(R.id.pic2);
				String pic2=DdUtil.getStr(map.get("pic2"));
				// Both image views are sized with 300f and 300f, and the URLs are passed through
				// getS300.
				DdUtil.setMainFoodListFillView(mthis,pic_v,300f, 300f);
				mthis.aq.id(pic_v).image(imgUtl.getS300(DdUtil.getStr(map.get("pic"))), true);
				
				DdUtil.setMainFoodListFillView(mthis,pic2_v,300f, 300f);
				mthis.aq.id(pic2_v).image(imgUtl.getS300(pic2), true);
				 
				view.findViewById(R.id.ll_2).setVisibility(View.VISIBLE);
				final String q=DdUtil.getStr(map.get("q"));
				final String more_tit=DdUtil.getStr(map.get("more_tit"));
				final String more_tit2=DdUtil.getStr(map.get("more_tit2"));
				// Both "more" links start hidden and show only when a cell has no food name.
				view.findViewById(R.id.more_tit).setVisibility(View.GONE);
				view.findViewById(R.id.more_tit2).setVisibility(View.GONE);
				 
				// With no first food, more_tit takes the whole row and hides cell 2, or else
				// more_tit2 shows. With only the second food missing, a link shows beside the
				// first food, or cell 2 is hidden when neither link has text.
				if(DdUtil.getStr(map.get("fname")).length()==0){
					if(more_tit.length()>0){
						view.findViewById(R.id.more_tit).setVisibility(View.VISIBLE);
						view.findViewById(R.id.ll_2).setVisibility(View.GONE);
					}else if(more_tit2.length()>0){
						view.findViewById(R.id.more_tit2).setVisibility(View.VISIBLE);
					}
				}else if(DdUtil.getStr(map.get("fname2")).length()==0){
					if(more_tit.length()>0){
						view.findViewById(R.id.more_tit).setVisibility(View.VISIBLE);
					}else if(more_tit2.length()>0){
						view.findViewById(R.id.more_tit2).setVisibility(View.VISIBLE);
					}else{
						view.findViewById(R.id.ll_2).setVisibility(View.GONE);
					}
				}

				// A positive hp_num shows the first cell's icon; zero or less hides it.
				int hp_num=DdUtil.getInt(map.get("hp_num"));
				if(hp_num>0){
					view.findViewById(R.id.hp_has_icon).setVisibility(View.VISIBLE);
				}else{
					view.findViewById(R.id.hp_has_icon).setVisibility(View.GONE);
				}
				
				int hp_num2=DdUtil.getInt(map.get("hp_num2"));
				if(hp_num2>0){
					view.findViewById(R.id.hp_has_icon2).setVisibility(View.VISIBLE);
				}else{
					view.findViewById(R.id.hp_has_icon2).setVisibility(View.GONE);
				}
				
				view.findViewById(R.id.ll_1).setOnClickListener(new View.OnClickListener() {
					@Override 
					public void onClick(View v) {
						// Without more_tit this opens FoodDetailAct for "id". If "q" contains "推荐"
						// it opens HotFoodListAct; otherwise it searches q with type 1 and hot 0.
						if(more_tit.length()==0){
	    					Intent it=new Intent(mthis, FoodDetailAct.class);
							it.putExtra("fsid",DdUtil.getInt(map.get("id")));
							startActivity(it);
						}else if(DdUtil.getStr(map.get("q")).indexOf("推荐")>=0){
							DdUtil.toIntent(mthis, HotFoodListAct.class);
						}else{
	    					Intent it=new Intent(mthis, SearchFoodListDetailAct.class);
							it.putExtra("q",q);
							it.putExtra("type",1);
							it.putExtra("hot",0); 
							mthis.startActivity(it);
	    				}
						 
					}
				}); 
				
				view.findViewById(R.id.ll_2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same choice as the first cell, but it uses more_tit2 and "id2" while
						// still reading the shared "q".
						if(more_tit2.length()==0){
	    					Intent it=new Intent(mthis, FoodDetailAct.class);  
							it.putExtra("fsid",DdUtil.getInt(map.get("id2")));
							startActivity(it);
						}else if(DdUtil.getStr(map.get("q")).indexOf("推荐")>=0){ 
							DdUtil.toIntent(mthis, HotFoodListAct.class);
						}else{
	    					Intent it=new Intent(mthis, SearchFoodListDetailAct.class);
							it.putExtra("q",q);
							it.putExtra("type",1);
							it.putExtra("hot",0); 
							mthis.startActivity(it);
	    				}  
					}
				}); 
			}
			
			return view;
		} 
	}
}
