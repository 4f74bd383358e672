/*
 * Lets the user pick a neighbourhood, either from a nearby list or by typing a search, and then
 * either saves it as their own or hands it back to the calling screen. onCreate reads the mode
 * from the "ismy" extra, builds the nearby-list url from the device coordinates, and only then
 * calls super.onCreate. Nearby results arrive through the OnGetJson override, and typed searches
 * go from the text watcher into doSearch. Both paths add their rows to the shared list through
 * setList, and the adapter displays that list. A row that has a count is a city group, and tapping
 * it searches again within that city instead of asking for confirmation.
 */
package com.calrilix.dahuo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.PageListAct;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindNeighbourAct extends PageListAct {
	/**
	 * The search endpoint ends in "q=", so doSearch appends the already-encoded text and, for city
	 * rows, "&cityname=...".
	 */
	private String baseUrl; 
	/**
	 * Suffix for the confirmation question; it changes with the mode, so the dialog reads either
	 * as choosing "my" neighbourhood or as a plain choice.
	 */
	private String msg;
	/**
	 * True when the user is setting their own neighbourhood, and false when the pick is returned
	 * to the caller. It defaults to true if the extra is absent.
	 */
	boolean ismy=true;
	@Override
	protected void onCreate(Bundle bundle) {
		setContentView(R.layout.bindneighbour);
		aq=new MyQuery(mthis);
		ismy=getIntent().getBooleanExtra("ismy",true);
		if(ismy){
			aq.id(R.id.head).visible();
			msg="为我的小区吗?";
			DdUtil.setTitle(mthis, "请设置您的小区");
			aq.id(R.id.txt_search).getEditText().setHint("请输入您家小区名称");
		}else{
			aq.id(R.id.head).gone();
			msg="吗?";
		}
		
	
		this.baseUrl=DdUtil.getUrl(this,R.string.searchNeighbourhood ) +"?isSearchCook=0&q=";
		aq.id(R.id.txt_search).getTextView().addTextChangedListener(watcher);
		aq.id(R.id.txt_cancel).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView=aq.id(R.id.list).getListView();
		listView.setDivider(null);
		// The returned array holds longitude at index 0 and latitude at index 1, as read below.
		double[]xy=DdUtil.getXy_baidu(mthis);
		double lat=xy[1];
		double lng=xy[0];
		this.url=DdUtil.getUrl(mthis , R.string.listNeighbourhood)
				+"?lng=" + lng + "&lat=" + lat;
		// url and listView are set before this call, and the adapter is created after it.
		super.onCreate(bundle);
		adapter=new ListAdapter(mthis,list,R.layout.neighbour_list_info,new String[]{"p_name","address","distance"},
				new int[]{R.id.txt_pname,R.id.address,R.id.dis});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// count is non-empty only for city-group rows built by setList. For example, count
				// "12" shows as "12个结果", and tapping that row reruns the current search text with
				// its title as cityname.
				final HashMap<String, Object> map =DdUtil.getHashMap(list.get(arg2));
				String count=DdUtil.getStr(map.get("count"));
				if(count.length()>0){
					String title=DdUtil.getStr(map.get("title"));
					doSearch(Uri.encode(aq.id(R.id.txt_search).getText().toString()) +"&cityname="+title );
				}else{
					DdUtil.showDialog(mthis, "确定选择"+DdUtil.getStr(map.get("p_name"))+msg, "取消",
							"确定", new ICallBack() {
								@Override
								public void OnCallBack() {
									// Any exception in this block is printed and the dialog action
									// simply stops, without saving or finishing.
									try {
										HashMap<String, Object> location=DdUtil.getHashMap(map .get("location"));
										final String nlat=DdUtil.getStr(location.get("lat"));
										final String nlng=DdUtil.getStr(location.get("lng"));
										if(ismy){
											// A logged-in user is saved on the server first. The
											// local preferences are written only when the server
											// replies with status 1.
											if (DdUtil.isUserLogin(mthis)) {
												HashMap<String, Object>map2=new HashMap<String, Object>();
												map2.put("uid", DdUtil.getUserId(mthis));
												map2.put("nid", DdUtil.getStr(map.get("uid")));
												map2.put("nname", DdUtil.getStr(map.get("p_name")));
										        map2.put("naddr", DdUtil.getStr(map .get("address")));
												map2.put("lat", nlat);
												map2.put("lng", nlng);
												DdUtil.getJson(mthis,DdUtil.getUrl(mthis, R.string.saveUserNeighbourhood),
														map2,DdUtil.LoadingType.SYSTEMLOADING,new OnCallBack() {
															@Override
															public void onGetFinish(String p1,JsonResult4 result,AjaxStatus p3){
																HashMap<String, Object>imap=DdUtil.getInfoMap(result);
																if(imap.get("status")!=null && DdUtil.getInt(imap .get("status"))==1){
																	DdUtil.writePreferences(mthis, "bnid", DdUtil.getStr(map.get("uid")));
																	DdUtil.writePreferences(mthis, "bnname", DdUtil.getStr(map.get("p_name")));
																	DdUtil.writePreferences(mthis, "naddr", DdUtil.getStr(map.get("address")));
																	DdUtil.writePreferences(mthis, "nlat", nlat);
																	DdUtil.writePreferences(mthis, "nlng", nlng);
																	// Besides the five neighbourhood keys, the success
																	// path also stores the whole server reply as JSON
																	// under "user".
																	DdUtil.writePreferences(mthis, "user", JSON.toJSONString(result));
																	
																	DdUtil.showTipNew(mthis,DdUtil.getStr(imap .get("message")), true);
																	// This static flag tells NeighbourListAct to
																	// reload the neighbourhood it shows.
																	NeighbourListAct.isNeedRefresh=true;
																	finish();
																}else if(imap.get("message")!=null){
																	DdUtil.showTip(mthis,DdUtil.getStr(imap .get("message")));
																}else{
																	DdUtil.showTip(mthis,"保存小区失败");
																}
					
														}
														@Override
														public void onGetBinError(String msg) {
														}
														
														@Override
														public void onGet(int percent) {
														}
														});
											}else {
												// A user who is not logged in gets the same five
												// preference keys written locally, with no server
												// call and no "user" entry.
												DdUtil.writePreferences(mthis, "bnid", DdUtil.getStr(map.get("uid")));
												DdUtil.writePreferences(mthis, "bnname", DdUtil.getStr(map.get("p_name")));
												DdUtil.writePreferences(mthis, "naddr", DdUtil.getStr(map.get("address")));
												DdUtil.writePreferences(mthis, "nlat", nlat);
												DdUtil.writePreferences(mthis, "nlng", nlng);
												DdUtil.showTip(mthis, "保存小区成功!");
												NeighbourListAct.isNeedRefresh=true;
												finish();
											}
										}else{
											// In return mode nothing is saved. The caller receives
											// result code 55, and the id is sent under "nid"
											// rather than the preference key "bnid".
											Intent it=new Intent();
											it.putExtra("nid", DdUtil.getStr(map.get("uid")));
											it.putExtra("p_name", DdUtil.getStr(map.get("p_name")));
											it.putExtra("naddr", DdUtil.getStr(map.get("address")));
											it.putExtra("lat", nlat);
											it.putExtra("lng", nlng);
											setResult(55, it);
											finish();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
					});
				}
			}
		
		});
	}
	

		/**
		 * txt must already be URL-encoded. The list is cleared first, so stale rows disappear even
		 * when the reply holds neither results nor cities. Normal results win over city groups.
		 * Rows are shown only if the search box still holds text, so a reply that arrives after
		 * the box was cleared brings back the placeholder instead.
		 */
		protected void doSearch(String txt) {
			DdUtil.getJson(mthis,baseUrl+txt, DdUtil.LoadingType.NOLOADING,new OnCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void onGetFinish(String p1,JsonResult4 result ,AjaxStatus p3) {
				list.clear();
				adapter.notifyDataSetChanged();
				HashMap<String, Object> info = DdUtil.getInfoMap(result);
				ArrayList<HashMap<String, Object>> result2 = DdUtil.getResultList(result);
				 ArrayList<HashMap<String, Object>> citys=new ArrayList<HashMap<String,Object>>();
				
				if(info.containsKey("citys")){
					citys=DdUtil.getList(info.get("citys"));
				}
				if (result2.size() > 0) {
					if (result2.size() > 0 && aq.id(R.id.txt_search).getText() != null
							&& aq.id(R.id.txt_search).getText().length() > 0) {
						setList(result2);
					} else {
						aq.id(listView).invisible();
						aq.id(R.id.ll_main).visible();
						aq.id(R.id.txt_wz).visible();
					}
				} else if (citys.size() > 0) {
					if (citys.size() > 0 && aq.id(R.id.txt_search).getText() != null
							&& aq.id(R.id.txt_search).getText().length() > 0) {
						setList(citys);
					} else {
						aq.id(listView).invisible();
						aq.id(R.id.ll_main).visible();
						aq.id(R.id.txt_wz).visible();
					}
				}
			}
			@Override
			public void onGetBinError(String msg) {
			}
			@Override
			public void onGet(int percent) {
			}
		});
	}
	

	@Override
	public boolean OnGetJson(JsonResult4 result) {
		// Nearby rows are appended to whatever list already holds and the no-data tip is hidden.
		// The return value is left to the base class.
		ArrayList<HashMap<String, Object>> result2=DdUtil.<HashMap<String, Object>>getResultList(result);
		setList(result2);
		mthis.findViewById(R.id.tip_nodata).setVisibility(View.GONE);
		return super.OnGetJson(result);
	}
	/**
	 * Rows are appended without clearing, so callers that need a fresh list clear it first. This
	 * method shows the list and hides the placeholders.
	 */
	private void setList(ArrayList<HashMap<String, Object>> result2) {
		aq.id(listView).visible();
		aq.id(R.id.ll_main).invisible();
		aq.id(R.id.txt_wz).gone();
		for (HashMap<String, Object> hashMap : result2) {
			HashMap<String, Object> map = new HashMap<String,Object>();
			String count=DdUtil.getStr(hashMap.get("count"));
			if(count.length()>0){
				// A city row keeps a copy of all its original fields, so onItemClick can still
				// read count and title.
				map=DdUtil.getHashMap(hashMap.clone());
				map.put("p_name", DdUtil.getStr(hashMap.get("title")));
				map.put("address", count+"个结果");
				
			}else{
				map.put("p_name", hashMap.get("name"));
				map.put("uid", hashMap.get("uid"));
				map.put("address", hashMap.get("address"));
				map.put("location", hashMap.get("location"));
			// Distance gets a metre suffix, for example 350 becomes "350米". When it is missing the
			// distance is an empty string, so the view shows nothing.
			if(DdUtil.getStr(hashMap.get("distance")).length()>0){
				map.put("distance", hashMap.get("distance")+"米");
			}else{
				map.put("distance", "");
			}
			}
			list.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Every edit hides the list and the nearby section. An empty box clears the rows and shows the
	 * placeholder. Any other text resets paging to page 1 with no next page and sends a new
	 * search, one request per change.
	 */
	private 	TextWatcher watcher = new TextWatcher() {
		//编辑框内容改变前
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
		//编辑框内容改变
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
		//编辑框改变后
		
		@Override
		public void afterTextChanged(Editable arg0) {
			aq.id(listView).invisible();
			aq.id(R.id.ll_near).gone();
			if (arg0 == null || arg0.length() == 0) {
				aq.id(R.id.ll_main).visible();
				aq.id(R.id.txt_wz).visible();
				list.clear();
				adapter.notifyDataSetChanged();
			}else{
				topage=1;
				hasNextPage="false";
				doSearch(Uri.encode(arg0.toString()));
			}
			
			
			
			
		}
	};
	
	
	/**
	 * getView returns the superclass view unchanged, so rows bind p_name, address and distance
	 * exactly as SimpleAdapter does.
	 */
	public  class ListAdapter extends SimpleAdapter {

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			
			return view;
		}

	}

	
}
