/*
 * Runs a live search screen: every edit of the search box sends a request, and the rows that come
 * back are grouped by their rs_type into a single list with a label row above each group and an
 * optional "更多..." row below it. The one list and adapter serve search results and search history
 * alike. When no "q" extra is passed, saved queries from the local SearchItem table are shown
 * first. Tapping a label or "更多..." row opens a per-type detail list. Tapping a result opens that
 * item's detail screen. Either way the query is saved to history.
 */
package com.calrilix.dahuo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.PageListAct;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.bean.SearchItem;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchListAct extends PageListAct {

	/**
	 * Search endpoint ending in "?q=", built in onCreate; the encoded box text is appended to it
	 * on each edit.
	 */
	private String baseUrl;
	/**
	 * Local database holding SearchItem history rows; read by intiHistory, written by saveHis,
	 * emptied by the clear-history row.
	 */
	DbUtils db;
	private EditText txt_search;
	/**
	 * The "q" extra. When non-null, the box is prefilled, history is not loaded, and opening a
	 * label or "更多..." row also finishes this screen.
	 */
	String q;

	/**
	 * Only afterTextChanged does work. It runs on every change, including the programmatic text()
	 * calls made by the clear button, history rows and the "q" prefill, so each of those also
	 * starts a search.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable arg0) {
			// The list is hidden on every edit and is shown again only when a response fills it in
			// setList.
			aq.id(listView).invisible();
			// An empty box sends no request and drops the current rows, history rows included. Any
			// other text is URL-encoded, appended after "?q=" and sent on every edit.
			if (arg0 == null || arg0.toString().length() == 0) {
				list.clear();
				adapter.notifyDataSetChanged();
				return;
			}

			DdUtil.getJson(mthis, baseUrl + Uri.encode(arg0.toString()), DdUtil.LoadingType.NOLOADING,
				new OnCallBack() {
					@Override
					public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
						// A response replaces every row, including history rows, so the list is
						// emptied before the new rows are appended.
						list.clear();
						adapter.notifyDataSetChanged();
						
						ArrayList<HashMap<String, Object>> arr_ = DdUtil.getResultList(j);
						setList(arr_);
					}

					@Override
					public void onGetBinError(String msg) {
					}

					@Override
					public void onGet(int percent) {
					}
					
					// Turns the flat result array into display rows. For each rs_type run it adds
					// a label row (txt_tname set) before the first item, then the items, and after
					// the last item of the run a "更多..." row when that type's first item carried a
					// non-empty has_more. Trace: [1:A(has_more "1"), 1:B, 2:C(has_more "")] gives
					// label1, A, B, 更多..., label2, C.
					private void setList(ArrayList<HashMap<String, Object>> arr_){
						// Rows are built only if the box still holds text when the response
						// arrives. A response that lands after the box was cleared therefore ends
						// in the no-data branch.
						if (arr_.size() > 0 && aq.id(txt_search).getText() != null && aq.id(txt_search).getText().length() > 0){
							aq.id(R.id.tip_nodata).gone();
							aq.id(listView).visible();
														
							String txt_tname1 = null, txt_tname2 = null, txt_tname3 = null, txt_tname31 = null;
							String has_more1 = "", has_more2 = "", has_more3 = "", has_more31 = "";
							boolean isHasAdd = false;
							int i = 0;
							// i tracks the index of hashMap so the next element can be peeked at
							// to find where an rs_type run ends.
							for(HashMap<String, Object> hashMap : arr_){
								HashMap<String, Object> map = new HashMap<String, Object>();
								
								int rs_type = DdUtil.getInt(hashMap.get("rs_type"));
								map.put("rs_type", hashMap.get("rs_type"));
								
								boolean isNeedCheckAdd;
								
								// An rs_type other than 1, 2, 3 or 31 gets no label and no fields.
								// Its map holds only rs_type and is still added below as an item
								// row.
								switch (rs_type) {
									case 1:
										// The label and has_more are taken from the first item of
										// this type only. If the same type shows up again after
										// another type, no second label is added.
										if (txt_tname1 == null){
											has_more1 = DdUtil.getStr(hashMap.get("has_more"));
											
											txt_tname1 = "搜小区:";
											
											HashMap<String, Object> map1 = new HashMap<String, Object>();
											map1.put("txt_tname", txt_tname1);
											map1.put("rs_type", hashMap.get("rs_type"));
											// The label row's txt_key holds the query text;
											// getView shows it underlined.
											map1.put("txt_key", aq.id(R.id.txt_search).getText().toString());
											
											list.add(map1);
										}
										
										// Type 1 rows keep uid, cid and location because
										// onItemClick needs them to pick between the cook screen
										// and the neighbour list.
										map.put("p_name", hashMap.get("name"));
										map.put("address", hashMap.get("address"));
										map.put("uid", hashMap.get("uid"));
										map.put("cid", hashMap.get("cid"));
										map.put("location", DdUtil.getHashMap(hashMap.get("location")));
										
										// The run ends here when the next element has a different
										// rs_type, or when this is the last element.
										isNeedCheckAdd = false;
										if (i < arr_.size() - 1){
											HashMap<String, Object> n_map = arr_.get(i + 1);
											int rs_type_next = DdUtil.getInt(n_map.get("rs_type"));
											
											if (rs_type_next != rs_type){
												isNeedCheckAdd = true;
											}
										}
										else{
											isNeedCheckAdd = true;
										}
										
										if (isNeedCheckAdd){
											if (txt_tname1 != null && has_more1.length() > 0){
												HashMap<String, Object> map1 = new HashMap<String, Object>();
												map1.put("txt_tname", "更多...");
												map1.put("rs_type", rs_type);
												map1.put("txt_key", "更多...");
												
												// The item is added before its "更多..." row so the
												// order stays item then "更多...". isHasAdd then stops
												// the same item from being added a second time at
												// the end of the loop.
												list.add(map);
												list.add(map1);
												
												isHasAdd = true;
											}
										}
										
										break;
									case 2:
										if (txt_tname2 == null){
											has_more2 = DdUtil.getStr(hashMap.get("has_more"));
											
											txt_tname2 = "搜小铺:";
											
											HashMap<String, Object> map1 = new HashMap<String, Object>();
											map1.put("txt_tname", txt_tname2);
											map1.put("rs_type", hashMap.get("rs_type"));
											map1.put("txt_key", aq.id(R.id.txt_search).getText().toString());
											
											list.add(map1);
										}
										
										map.put("id", hashMap.get("id"));
										// Type 2 takes its display name from "nickname"; types 3
										// and 31 use "fname".
										map.put("p_name", hashMap.get("nickname"));
										map.put("address", hashMap.get("address"));
										
										isNeedCheckAdd = false;
										if (i < arr_.size() - 1){
											HashMap<String, Object> n_map = arr_.get(i + 1);
											int rs_type_next = DdUtil.getInt(n_map.get("rs_type"));
											
											if (rs_type_next != rs_type){
												isNeedCheckAdd = true;
											}
										}
										else{
											isNeedCheckAdd = true;
										}
										
										if (isNeedCheckAdd){
											if (txt_tname2 != null && has_more2.length() > 0){
												HashMap<String, Object> map1 = new HashMap<String, Object>();
												map1.put("txt_tname", "更多...");
												map1.put("rs_type", rs_type);
												map1.put("txt_key", "更多...");
												
												list.add(map);
												list.add(map1);
												
												isHasAdd = true;
											}
										}
										
										break;
									case 3:
										if (txt_tname3 == null){
											has_more3 = DdUtil.getStr(hashMap.get("has_more"));
											
											txt_tname3 = "搜美食:";
											
											HashMap<String, Object> map1 = new HashMap<String, Object>();
											map1.put("txt_tname", txt_tname3);
											map1.put("rs_type", hashMap.get("rs_type"));
											map1.put("txt_key", aq.id(R.id.txt_search).getText().toString());
											
											list.add(map1);
										}
										
										map.put("id", hashMap.get("id"));
										map.put("p_name", hashMap.get("fname"));
										map.put("address", hashMap.get("address"));
										
										isNeedCheckAdd = false;
										if (i < arr_.size() - 1){
											HashMap<String, Object> n_map = arr_.get(i + 1);
											int rs_type_next = DdUtil.getInt(n_map.get("rs_type"));
											
											if (rs_type_next != rs_type){
												isNeedCheckAdd = true;
											}
										}
										else{
											isNeedCheckAdd = true;
										}
										
										if (isNeedCheckAdd){
											if (txt_tname3 != null && has_more3.length() > 0){
												HashMap<String, Object> map1 = new HashMap<String, Object>();
												map1.put("txt_tname", "更多...");
												map1.put("rs_type", 3);
												map1.put("txt_key", "更多...");
												
												list.add(map);
												list.add(map1);
												
												isHasAdd = true;
											}
										}
										
										break;
									case 31:
										if (txt_tname31 == null){
											has_more31 = DdUtil.getStr(hashMap.get("has_more"));
											
											txt_tname31 = "搜非美食:";
											
											HashMap<String, Object> map1 = new HashMap<String, Object>();
											map1.put("txt_tname", txt_tname31);
											map1.put("rs_type", hashMap.get("rs_type"));
											map1.put("txt_key", aq.id(R.id.txt_search).getText().toString());
											
											list.add(map1);
										}
										
										map.put("id", hashMap.get("id"));
										map.put("p_name", hashMap.get("fname"));
										map.put("address", hashMap.get("address"));
										
										isNeedCheckAdd = false;
										if (i < arr_.size() - 1){
											HashMap<String, Object> n_map = arr_.get(i + 1);
											int rs_type_next = DdUtil.getInt(n_map.get("rs_type"));
											
											if (rs_type_next != rs_type){
												isNeedCheckAdd = true;
											}
										}
										else{
											isNeedCheckAdd = true;
										}
										
										if (isNeedCheckAdd){
											if (txt_tname31 != null && has_more31.length() > 0){
												HashMap<String, Object> map1 = new HashMap<String, Object>();
												map1.put("txt_tname", "更多...");
												map1.put("rs_type", 31);
												map1.put("txt_key", "更多...");
												
												list.add(map);
												list.add(map1);
												
												isHasAdd = true;
											}
										}
										
										break;
								}
								
								// isHasAdd is reset here so it covers only the current element.
								if (isHasAdd){
									isHasAdd = false;
								}
								else{
									list.add(map);
								}
								
								i++;
							}
														
							adapter.notifyDataSetChanged();
						}
						else{
							// Reached when there are no results or the box is empty. The no-data
							// message quoting the query is shown only when the box has text.
							aq.id(listView).invisible();
							aq.id(R.id.txt_wz).visible();
							
							if (aq.id(txt_search).getText().length() > 0){
								((TextView)findViewById(R.id.txt_nodata)).setText("对不起,搜索“" + aq.id(txt_search).getText() +"”暂无结果");
								aq.id(R.id.tip_nodata).visible();
							}
						}
					}
					
				});
		}
	};

	/**
	 * Binds p_name, address and txt_tname through SimpleAdapter, then switches each row between
	 * item layout and label layout. Label layout covers label, "更多..." and history rows. Because
	 * recycled views are reused, each branch sets the visibility of every view it touches.
	 */
	public class ListAdapter extends SimpleAdapter {

		public ListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			
			final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
			final int rs_type = DdUtil.getInt(map.get("rs_type")); 
			final String txt_tname = DdUtil.getStr(map.get("txt_tname"));
			final String p_name = DdUtil.getStr(map.get("p_name"));
			
			// A non-empty txt_tname marks a label, "更多..." or history row ("-1"). Only item rows
			// have no txt_tname.
			if (txt_tname.length() > 0){
				view.findViewById(R.id.txt_pname).setVisibility(View.GONE);
				view.findViewById(R.id.address).setVisibility(View.GONE);
				
				view.findViewById(R.id.rl_1).setVisibility(View.VISIBLE);
				
				view.findViewById(R.id.rl_1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Label and "更多..." rows open a detail list for their rs_type: 1 →
						// SearchListDetailAct type 3, 2 → type 2, 3 → SearchFoodListDetailAct type
						// 1, 31 → type 31. Any other rs_type keeps SearchListDetailAct with type
						// 1.
						if (!"-1".equals(txt_tname)) {
							saveHis();
							
							int type = 1;
							Intent it = new Intent(mthis, SearchListDetailAct.class);
							
							switch (rs_type) {
								case 1:
									type = 3;
									break;
								case 2:
									type = 2;
									break;
								case 3:
									it = new Intent(mthis, SearchFoodListDetailAct.class);
									type = 1;
									
									break;
								case 31:
									it = new Intent(mthis, SearchFoodListDetailAct.class);
									type = 31;
									
									break;
							}
							
							it.putExtra("q", DdUtil.getStr(aq.id(R.id.txt_search).getText()));
							it.putExtra("type", type);
								
							startActivity(it);
	
							if (q != null) {
								finish();
							}
						} else {
							// Among history rows, the clear row empties the table and the list
							// after confirmation. Any other history row copies its query into the
							// box, which fires the watcher and starts a search, then hides the
							// keyboard.
							if ("清空搜索历史".equals(p_name)) {
								DdUtil.showDialog(mthis, "确定要清空搜索历史吗?", new ICallBack() {
									@Override
									public void OnCallBack() {
										try {
											db.deleteAll(SearchItem.class);
											list.clear();
											
											adapter.notifyDataSetChanged();
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
									
								});
							} else {
								aq.id(txt_search).text(p_name);
								InputMethodManager imm =  (InputMethodManager) txt_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(mthis.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);							
							}
							
						}
					}
				});
				
				if ("更多...".equals(txt_tname) || "-1".equals(txt_tname)){
					aq.id(view.findViewById(R.id.txt_key)).gone();
					
					aq.id(view.findViewById(R.id.view_top)).gone();
					aq.id(view.findViewById(R.id.img_search)).gone();
					aq.id(view.findViewById(R.id.img_arr)).gone();
					
					if ("-1".equals(txt_tname)){
						// SimpleAdapter has bound txt_tname's raw value "-1" into this view, so
						// history rows overwrite it with the saved query.
						aq.id(view.findViewById(R.id.txt_tname)).text(p_name);
						
						if ("清空搜索历史".equals(p_name)) {
							aq.id(view.findViewById(R.id.txt_tname)).textColorId(R.color.gray_txt);
						} else {
							aq.id(view.findViewById(R.id.txt_tname)).textColorId(R.color.black);
						}
						
						aq.id(view.findViewById(R.id.txt_tname)).textColorId(R.color.black);
					}
					else {
						if ("更多...".equals(txt_tname)){
							aq.id(view.findViewById(R.id.txt_tname)).textColorId(R.color.blue);
						}
					}
				}
				else{
					// Label rows show the magnifier, arrow and top divider, with the query
					// underlined through an HTML <u> span.
					aq.id(view.findViewById(R.id.txt_key)).visible();
					aq.id(view.findViewById(R.id.view_top)).visible();
					aq.id(view.findViewById(R.id.img_search)).visible();
					aq.id(view.findViewById(R.id.img_arr)).visible();
					
					String str = "<u>" + map.get("txt_key") + "</u>";   
					aq.id(view.findViewById(R.id.txt_key)).getTextView().setText(Html.fromHtml(str), TextView.BufferType.SPANNABLE);
				}
	
			}
			else{
				// Item rows show name and address and hide the label block.
				view.findViewById(R.id.rl_1).setVisibility(View.GONE);
				
				view.findViewById(R.id.txt_pname).setVisibility(View.VISIBLE);
				view.findViewById(R.id.address).setVisibility(View.VISIBLE);
			}
			
			return view;
		}

	}

	/**
	 * Content view, query helper, list view, footer and baseUrl are all set up before
	 * PageListAct.onCreate runs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.searchlist);

		aq = new MyQuery(this);
		
		listView = aq.id(R.id.list).getListView();
		
		noDataMsg = "对不起,没有找到相关记录";
		
		aq.id(R.id.image_nodata).image(R.drawable.noeat);
		
		db = DbUtils.create(mthis);		
		
		loadingLayout = (LinearLayout) aq.inflate(null,R.layout.pagefooter, null);
		// The footer is added only once, and before setAdapter, which older ListView versions
		// require for footers. Passing false as isSelectable keeps it from being clicked as an
		// item.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(loadingLayout, null, false);
		}

		baseUrl = DdUtil.getUrl(this, R.string.searchNeighbourhood) + "?q=";

		super.onCreate(savedInstanceState);

		// The adapter is created after super.onCreate and wraps the shared list, so rows added by
		// the watcher or intiHistory appear after notifyDataSetChanged.
		adapter = new ListAdapter(mthis, list, R.layout.search_list_item,
				new String[] { "p_name", "address", "txt_tname" }, new int[] {
						R.id.txt_pname, R.id.address, R.id.txt_tname });
		listView.setAdapter(adapter);
		listView.setDivider(null);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				// No header views are added, so position indexes list directly.
				HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
				
				int rs_type = DdUtil.getInt(map.get("rs_type"));
				int id = DdUtil.getInt(map.get("id"));
				
				switch (rs_type) {
					case 1:
						// A type 1 row with a cid opens the cook screen. Otherwise it opens the
						// neighbour list, with coordinates taken from the result's location map.
						if (map.get("cid") != null){
							Intent it = new Intent(mthis, CookDetailAct.class);
							it.putExtra("cid", DdUtil.getInt(map.get("cid")));
							
							startActivity(it);
						}
						else{
							HashMap<String, Object> location = DdUtil.getHashMap(map.get("location")); 
							
							Intent it = new Intent(mthis, NeighbourListAct.class);
							it.putExtra("nid", DdUtil.getStr(map.get("uid")));
							it.putExtra("nname", DdUtil.getStr(map.get("p_name")));
							it.putExtra("address", DdUtil.getStr(map.get("address")));
							
							it.putExtra("lat", DdUtil.getDouble(location.get("lat")));
							it.putExtra("lng", DdUtil.getDouble(location.get("lng")));
							
							startActivity(it);
						}
						
						break;
					case 2:
						Intent cookIt = new Intent(mthis, CookDetailAct.class);
						cookIt.putExtra("cid", id);
						
						startActivity(cookIt);
						
						break;
					case 3:
						Intent foodIt = new Intent(mthis, FoodDetailAct.class);
						foodIt.putExtra("fsid", id);
						
						startActivity(foodIt);
	
						break;
					case 31:
						Intent foodIt31 = new Intent(mthis, FoodDetailAct.class);
						foodIt31.putExtra("fsid", id);
						
						startActivity(foodIt31);

						break;
				}
												
				// Selecting a result saves the query only when the box has text.
				if (aq.id(R.id.txt_search).getText().length() > 0){
					saveHis();
				}
			}
		});
		
		aq.id(R.id.txt_search).getTextView().addTextChangedListener(watcher);
		
		aq.id(R.id.ll_clear).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				aq.id(R.id.txt_search).text("");
			}
		});
		
		aq.id(R.id.btn_cancel).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DdUtil.hideboardOfDlg(mthis, txt_search);
				
				finish();
			}
		});
		
		// txt_search is assigned before the prefill below, because setting the text fires the
		// watcher, and its callback reads txt_search.
		txt_search = (EditText)findViewById(R.id.txt_search);
		
		q = getIntent().getStringExtra("q");
		
		if (q == null) {
			intiHistory();
		} else {
			aq.id(txt_search).text(q);
		}
		
	}
	
	/**
	 * Saves the current box text as a SearchItem only when no row with the same q already exists,
	 * so each query is stored at most once. Any exception is printed and ignored.
	 */
	protected void saveHis() {
		try {
			List<SearchItem> list_s = db.findAll(Selector.from(SearchItem.class).where("q", "=", aq.id(R.id.txt_search).getText().toString()));										
			
			if (list_s == null || list_s.size() == 0){
				SearchItem item = new SearchItem(aq.id(R.id.txt_search).getText().toString());
				db.save(item);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void intiHistory() {
		try {
			// Saved queries are read with orderBy(..., true), descending by id, so the highest id
			// is listed first. A clear row is then added after them.
			List<SearchItem> list_s = db.findAll(Selector.from(SearchItem.class).orderBy("id", true));										
			
			if (list_s != null && list_s.size() > 0){
				// history rows are marked with txt_tname "-1"
				for(SearchItem searchItem : list_s){
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("p_name", searchItem.getQ());
					map.put("txt_tname", "-1");
					
					list.add(map);
				}
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("p_name", "清空搜索历史");
				map.put("txt_tname", "-1");
				
				list.add(map);
				
				listView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
		}
		catch(DbException  e) {
			e.printStackTrace();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the keyboard and finishes; the event is still passed on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DdUtil.hideboardOfDlg(mthis, txt_search);
			
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only delegates. Search responses in this class are handled by the watcher's OnCallBack
	 * instead.
	 */
	@Override
	public boolean OnGetJson(JsonResult4 j) {
		return super.OnGetJson(j);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Adds nothing to the base behaviour. The db handle is not closed here.
	 */
	protected void onDestroy() {
		super.onDestroy();
	}
}
