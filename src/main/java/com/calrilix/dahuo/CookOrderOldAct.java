/*
 * Shows a cook's order rows in a paged list, loaded from a url, a search query or JSON handed in
 * through the Intent, and lets the cook ship orders in bulk, copy them to the clipboard, open a
 * statistics screen or message customers. OnGetJson is the hub: each loaded page is appended to
 * list_all, decorated with display strings, optionally merged per order number into list, and
 * snapshotted into list_ori and the static list_view. Selection mode swaps list for the raw
 * list_all rows and marks them through the isSel and itemSel keys, which btn_outall,
 * btn_outall_all and btn_outall_canecl share. outAll then groups the chosen rows by delivery
 * address and either opens the tracking-number screen or posts them in one request. After a
 * successful shipment it cancels selection and reloads the list through netErrorFun.
 */
package com.calrilix.dahuo;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.PageListAct;
import com.taldario.act.WebViewActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.dahuo.adapter.CookOrderListAdapter;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;
import framework.util.messUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds on PageListAct, whose inherited aq, listView, list, adapter, url, burl, topage and
 * netErrorFun drive paging; this class fills in the url and renders each page in OnGetJson.
 */
public class CookOrderOldAct extends PageListAct {
	/**
	 * Rows from the info map's plist entry, read only on page 1 when datetype is 5; btn_sendClick
	 * prefers them over list when not empty.
	 */
	ArrayList<HashMap<String, Object>> plist;
	String ordersn;
	String json;
	int no_out_num;
	/**
	 * Copied into every row as the hideOut key; -1 when the Intent carries no value.
	 */
	int hideOut = -1;
	public int datetype;
	/**
	 * Public and static, so its contents outlive this instance; OnGetJson and onResume refill it
	 * with shallow clones of the latest page, and the statistics click edits those clones rather
	 * than the displayed rows.
	 */
	public static ArrayList list_view = new ArrayList();
	/**
	 * Static flag that any code can raise to make onResume reload the list once.
	 */
	public static boolean isfresh = false;
	/**
	 * Set when the start url carries a uid value; OnGetJson then merges rows that share an order
	 * number.
	 */
	private boolean isPerson = false;
	String fid, hid, date, q, ishg;

	TextView topTitle;
	View head;
	public static HashMap<String, Object> sel_map;
	String tit;
	private EditText txt_search;
	/**
	 * Snapshot of list after the last page, restored by the cancel button to leave selection mode.
	 */
	List<HashMap<String, Object>> list_ori = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows of the most recent page only, as returned by DdUtil.getResultList.
	 */
	List<HashMap<String, Object>> list_ = new ArrayList<HashMap<String, Object>>();
	/**
	 * Raw rows of every page loaded since page 1, never grouped. Selection mode works on these.
	 */
	List<HashMap<String, Object>> list_all = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Static state is reset so flags and rows from an earlier instance do not leak into this
		// screen.
		isfresh = false;
		setContentView(R.layout.cookorderold);
		list_view.clear();

		aq = new MyQuery(this);
		 listView = (ListView) findViewById(R.id.list);

		 txt_search = (EditText)aq.id(R.id.txt_search).getEditText();
		 
		 txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		     @Override
		     public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		         // Only action id 3 starts a search; any other editor action returns false and
		         // keeps its default handling.
		         if (actionId == 3) {
		           
		           InputMethodManager imm = (InputMethodManager) txt_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		           // Hides the soft keyboard before the reload.
		           imm.hideSoftInputFromWindow(mthis.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		           // The search url swaps in the detail-list endpoint with a q parameter;
		           // OnGetJson later checks for "&q=" to tell search results from the unsearched
		           // list.
		           url = ("" + DdUtil.getUrl(mthis, R.string.getCookOrderListDetail) + "?cid=" + DdUtil.getCookId(mthis) + "&cpass="
						+ Uri.encode(DdUtil.getCookPass(mthis))+"&q="+Uri.encode(DdUtil.getStr(aq.id(R.id.txt_search).getText())));
		           
					burl=url;
					loadingLayout = (LinearLayout) aq.inflate(null, R.layout.pagefooter, null);
					// The footer is added only when none exists, so repeated searches do not stack
					// loading footers.
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(loadingLayout, null, false);
					}
					
					// Reloads the list through the base class with the new url.
					netErrorFun();
			            return true;
			          }
		         return false;
		     }
		 });
		 
		 //清除文本框
		 aq.id(R.id.ll_clear).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aq.id(R.id.txt_search).text("");	
				}
			});

		 ordersn = DdUtil.getStr(getIntent().getStringExtra("ordersn"));

		json = getIntent().getStringExtra("json");
		no_out_num = getIntent().getIntExtra("no_out_num", -1);

		hideOut = getIntent().getIntExtra("hideOut", -1);

		datetype = getIntent().getIntExtra("datetype", -1);
		fid = DdUtil.getStr(getIntent().getStringExtra("fid"));

		ishg = DdUtil.getStr(getIntent().getStringExtra("ishg"));

		hid = DdUtil.getStr(getIntent().getStringExtra("hid"));

		// Three start modes: a json extra renders data directly, a url extra pages from the
		// server, and neither shows the search header.
		if (DdUtil.getStr(json).length() > 0) {
			loadingLayout = (LinearLayout) aq.inflate(null, R.layout.pagefooter, null);
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(loadingLayout, null, false);
			}
		} else if (getIntent().getStringExtra("url") != null) {
			url = getIntent().getStringExtra("url");
			date = getIntent().getStringExtra("date");
			// An empty url extra falls back to the order-history-by-date endpoint built from the
			// date extra.
			if (DdUtil.getStr(url).length() == 0) {
				url = ("" + DdUtil.getUrl(mthis, R.string.getOrderHistoryByDate) + "?cid=" + DdUtil.getCookId(mthis)
						+ "&cpass=" + Uri.encode(DdUtil.getCookPass(mthis)) + "&date=" + date);
			}

			// A url without the empty marker "&uid=&" names one customer, so merging is turned on
			// and the rl_btn_1 row is hidden; otherwise that row and the bottom bar are shown.
			if (url.indexOf("&uid=&") < 0) {
				isPerson = true;
				aq.id(R.id.rl_btn_1).gone();
			} else {
				rl_btn_1_visble = true;
				aq.id(R.id.rl_btn_1).visible();
				aq.id(R.id.rl_bottom).visible();
			}

		} else {
			// Search mode; head2 being visible also stops the list header from being added below.
			aq.id(R.id.head1).gone();
			aq.id(R.id.head2).visible();
		}

		super.onCreate(savedInstanceState);
		// A json or search start has no url; the checks below read it.
		if (url == null) url = "";

		aq.id(R.id.btn_main1).textColorId(R.color.orange);
		topTitle = (TextView) mthis.findViewById(R.id.g_head_top_tv);

		tit = getIntent().getStringExtra("tit");
		// A missing or empty tit extra falls back to the default title.
		if (DdUtil.getStr(tit).length() == 0) {
			tit = "历史订单";
		}
		topTitle.setText(tit);

		// The statistics header is added only for datetype 5 or lower, with no order number,
		// outside search mode and not for the getHpOrderList.do url; otherwise head stays null and
		// OnGetJson skips header text.
		if (datetype <= 5 && ordersn.length() == 0 && aq.id(R.id.head2).isVisible() == false
				&& url.indexOf("getHpOrderList.do") < 0) {
			head = aq.inflate(null, R.layout.cookorderold_head, null);

			// The header view is added before setAdapter, the order older ListView versions
			// require.
			listView.addHeaderView(head);
		}
		String[] strs = { "uname", "ctime", "put_type", "remark" };
		adapter = new CookOrderListAdapter(mthis, list, R.layout.cookorderlist_item, strs, new int[] { R.id.uname,
				R.id.ctime, R.id.put_type, R.id.remark });

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			}
		});
		// In json mode the passed result is rendered at once, after the adapter exists; a parse
		// failure is only printed and leaves the list empty.
		if (DdUtil.getStr(json).length() > 0) {

			try {
				JsonResult4 j = JSON.parseObject(json, JsonResult4.class);
				OnGetJson(j);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		
		if(findViewById(R.id.img_back)!=null){
			findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();	
				}
			});
		}
		   	
		if(findViewById(R.id.img_back2)!=null){
			findViewById(R.id.img_back2).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();	
				}
			});
		}
		
		// Dual-purpose button: with the text "统计表" it opens a statistics screen chosen from fid,
		// hid, ishg and the url, with any other text it copies the rows to the clipboard.
		findViewById(R.id.img_view).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Order_foodViewAct is the default target; the branches below may replace the
					// Intent entirely.
					if ("统计表".equals(aq.id(v).getText())) {
						Intent it = new Intent(mthis, Order_foodViewAct.class);
						it.putExtra("fname", getIntent().getStringExtra("fname"));
						
						//有fid、hid且ishg为1时,URL使用getCookStatShare接口
						if(fid.length()>0 && hid.length()>0 && "1".equals(ishg)){
							
							// With fid and hid set and ishg "1" a web view shows the per-food
							// statistics share page, and the copy-all button label goes along.
							it = new Intent(mthis, WebViewActivity.class); 
							
							it.putExtra("url", "http://orders.example/ffood/rest/getCookStatShare.do?cid="
									+ DdUtil.getCookId(mthis)+"&datetype=1&fid="+fid+"&hid="+hid+"&ishg=1&byfood=1");
							it.putExtra("tit", "统计表");
							it.putExtra("btn", "全部复制"); 
							
						}else if(url.indexOf("getHpOrderList.do") > 0){
							
							// The title extra is the default name; the first list_view row's fname
							// replaces it when rows exist.
							String fname=getIntent().getStringExtra("tit");
							if (list_view.size() > 0) {
								int i=0;
								for (Object obj : list_view) {
									HashMap<String, Object> map = DdUtil.getHashMap(obj);
									   
									//名称后拼上food_kind
									if (DdUtil.getStr(map.get("food_kind")).trim().length() > 0) {
										if (DdUtil.getStr(map.get("uaname")).length() > 0 && DdUtil.getStr(map.get("uaphone")).length() > 0) {

											// The food_kind suffix is appended only if not already
											// present, so repeated clicks do not add it twice;
											// rows with both uaname and uaphone get it on uaname,
											// the rest on uname.
											if (DdUtil.getStr(map.get("uaname")).indexOf(map.get("food_kind") + "") < 0) {
												map.put("uaname", map.get("uaname") + " " + map.get("food_kind"));
											}
										} else {
											if (DdUtil.getStr(map.get("uname")).indexOf(map.get("food_kind") + "") < 0) {
												map.put("uname", map.get("uname") + " " + map.get("food_kind"));
											}
										}
									}
									if(i==0){
										fname=DdUtil.getStr(map.get("fname"));
									}
									i++;
								} 
							}
							it.putExtra("fname", fname);
						}else if (url.indexOf("&uid=&") >= 0 && ordersn.length() <= 0) {
							// When the url carries a date value, rows gain their food name; with
							// an empty date only the first row's food_kind is passed on.
							if (url.indexOf("&date=&") < 0) {
								if (list_view.size() > 0) {
 
									// The name extra is the ten characters after "&date=": with
									// "&date=" at index 40, inx is 46 and substring covers indexes
									// 46 to 55.
									int inx = (url.indexOf("&date=") + 6);
									it.putExtra("fname", url.substring(inx, inx + 10));
									
									for (Object obj : list_view) {
										HashMap<String, Object> map = DdUtil.getHashMap(obj);
										String uaname = DdUtil.getStr(map.get("uaname"));
										String food_kind = DdUtil.getStr(map.get("food_kind"));
										
										if (uaname.length() > 0) {
											// A newline in the name means the food name was
											// already appended on an earlier click, so it is not
											// added again.
											if (uaname.indexOf("\n") < 0) {
												if(food_kind.length()>0){
													map.put("uaname", uaname + "\n" + map.get("fname") + "[" + food_kind+"]");
												}else{
													map.put("uaname", uaname + "\n" + map.get("fname") );
												}
											}
										} else {
											String uname = DdUtil.getStr(map.get("uname"));
											if (uname.indexOf("\n") < 0) {
												if(food_kind.length()>0){
													map.put("uname", uname + "\n" + map.get("fname") + "["+food_kind+"]");
												}else{
													map.put("uname", uname + "\n" + map.get("fname") );
												}
											}
										}
									}
								}
							} else {
								if (list.size() > 0) {
									String food_kind = DdUtil.getStr(DdUtil.getHashMap(list.get(0)).get("food_kind"));
									it.putExtra("food_kind", food_kind);
								}
							}

						} else {
							// Fallback: when list_view has rows, StatTabAct shows per-user
							// statistics for the first row's uid; with no rows the default Intent
							// is kept.
							if (list_view.size() > 0) {

								HashMap<String, Object> map = DdUtil.getHashMap(list_view.get(0));
 
								it = new Intent(mthis, StatTabAct.class);
								it.putExtra("url", DdUtil.adjustUrl(mthis, "http://orders.example/ffood/rest/getCookStatShare.do?cid="
										+ DdUtil.getCookId(mthis) + "&datetype=" + datetype + "&uid=" + map.get("uid")
										+ "&byuser=1&hid=" + hid + "&ishg=" + ishg));
								it.putExtra("tit", "统计表");
								it.putExtra("hid", hid);
								it.putExtra("ishg", ishg);
								it.putExtra("uid", DdUtil.getStr(map.get("uid")));
								it.putExtra("notab", 1);
								it.putExtra("btn", "全部复制");
							}

						}

						// The getHpOrderList.do list always passes an empty food_kind, overriding
						// anything set above.
						if (url.indexOf("getHpOrderList.do") > 0) {
							it.putExtra("food_kind", "");
						}


						// Targets that received no url of their own get this screen's url.
						if (it.getStringExtra("url") == null) {
							it.putExtra("url", url);
						}

						 
						startActivity(it);
					}else{
						//复制
						  
						StringBuffer sb=new StringBuffer();
						
						// Copy mode joins every displayed row into one text block, rows separated
						// by a blank line.
						int i=0;
						for (Object obj:list) { 
							
							if(i>0){
								sb.append("\n\n");
							}
							
							HashMap<String,Object> map=DdUtil.getHashMap(obj);
							
							sb.append("名称: " + map.get("fname") + "\n"); 
							sb.append("份数: " + map.get("num") + "\n"); 
							
							// Rows with a delivery address list recipient, phone and address; the
							// rest list the phone and pickup point.
							if (DdUtil.getStr(map.get("uaddr")).length() > 0) {

								sb.append("收件人: " + map.get("uaname") + "\n"); 
								sb.append("联系电话: " + map.get("uaphone") + "\n"); 
								sb.append("收货地址: " + map.get("uaddr")); 
							} else {
								 
								sb.append("联系电话: " + map.get("phone") + "\n"); 
								sb.append("取货点: " + map.get("sel_addr")); 
							}

							if (DdUtil.getStr(map.get("remark")).length() > 0) {
								sb.append("\n备注: " + map.get("remark"));
							}
							
							i++;  
						} 
						
						// An empty buffer means list had no rows, reported as a failed copy.
						if(sb.length()>0){
							ClipboardManager cmb = (ClipboardManager) mthis.getSystemService(CLIPBOARD_SERVICE);
							cmb.setText(sb.toString());
							DdUtil.showTip(mthis, "已复制到剪贴板!");
						}else{
							DdUtil.showTip(mthis, "复制失败!");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		

	} //--onCreate

	@OnClick(R.id.btn_outall)
	public void btn_outallClick(View v) {
		
		 
		// The button text is the mode state: "勾选出货" enters selection mode, and "选中的出货" ships the
		// checked rows. Selection shows the ungrouped list_all rows, so each row can be picked.
		if ("勾选出货".equals(aq.id(R.id.btn_outall).getText())) {

			// Selection shows list_all, the raw rows of every loaded page, because merged rows in
			// list cannot be picked one by one.
			list.clear();
			list.addAll(list_all);

			aq.id(R.id.btn_outall).text("选中的出货");
			aq.id(R.id.btn_outall_all).visible();
			aq.id(R.id.btn_outall_canecl).visible();
			 
			for (Object obj : list) {
				HashMap<String, Object> map = DdUtil.getHashMap(obj);
				// isSel marks rows for the adapter as shown in selection mode.
				map.put("isSel", 1);
			}

			adapter.notifyDataSetChanged();
 
			if (rl_btn_1_visble) { 
				aq.id(R.id.rl_btn_1).gone();
			} 
		} else {
			
			ArrayList<HashMap<String, Object>> outlist=new ArrayList<HashMap<String, Object>>();
			
			// itemSel is read from list_all. After selection starts, list holds these same map
			// objects, so marks made through the displayed list appear here.
			for(int i=0;i<list_all.size();i++){
				int itemSel= DdUtil.getInt(list_all.get(i).get("itemSel"));
				if(itemSel==1){
					// Only rows whose itemSel is exactly 1 are collected; outAll still drops those
					// whose status is not 1.
					outlist.add(DdUtil.getHashMap(list_all.get(i)));
				}
			}
			
			if(outlist.size()>0){
				outAll(outlist);
			}else{
				DdUtil.showTip(mthis, "请先勾选再出货");
			}
		}
	}
	
	@OnClick(R.id.btn_outall_all)
	public void btn_outall_allClick(View v) {
		// Marks every loaded row as shown in selection mode and checks only the status 1 rows,
		// unchecking the rest.
		for (HashMap<String, Object> map_ : list_all) {
			int status = DdUtil.getInt(map_.get("status"));
			map_.put("isSel", 1);
			if (status == 1) {
				map_.put("itemSel", 1);

			} else {
				map_.put("itemSel", 0);
			}
		}
		
		adapter.notifyDataSetChanged();
	}

	@OnClick(R.id.btn_outall_canecl)
	public void btn_outall_caneclClick(View v) {

		// Leaves selection mode: restores the button text, hides the extra buttons and puts back
		// the snapshot taken in OnGetJson.
		aq.id(R.id.btn_outall).text("勾选出货");

		aq.id(R.id.btn_outall_all).gone();
		aq.id(R.id.btn_outall_canecl).gone();

		list.clear();
		list.addAll(list_ori);

		// Flags are cleared on list_all, the maps selection mode used, so the next selection
		// starts with nothing checked.
		for (Object obj : list_all) {
			HashMap<String, Object> map = DdUtil.getHashMap(obj);
			map.put("isSel", 0);
			map.put("itemSel", 0);
		}

		adapter.notifyDataSetChanged();

		if (rl_btn_1_visble) {
			aq.id(R.id.rl_btn_1).visible();
		}
	}
	
	/**
	 * Ships the given rows: builds a comma-prefixed oid string of the status 1 rows and groups
	 * their oids by delivery address to pick the flow.
	 */
	private void outAll(ArrayList<HashMap<String, Object>> outlist) {
		StringBuffer sb = new StringBuffer();  //需出货的OID字符串
		HashMap<String,String> dzMap = new HashMap<String,String>();  //地址HASHMAP
		boolean hasQhd = false;  //是否包含取货点
		boolean hasKd = false;
		
		//遍出需出货的订单，拆分出快递地址，HASHMAP的KEY为快递地址
		for (Object obj : outlist) {

			HashMap<String, Object> map = DdUtil.getHashMap(obj);
			int status = DdUtil.getInt(map.get("status"));
			 

			// Rows with any other status are left out of sb and dzMap but are still counted in the
			// confirmation text below.
			if (status == 1) {
				sb.append("," + map.get("oid"));
				String uaddr=DdUtil.getStr(map.get("uaddr"));
				 
				//快递地址
				if(uaddr.length()>0){ 
					
					hasKd=true;
					
					// Each address maps to its oids joined by commas, e.g. rows a and b at address
					// X give X to "a,b".
					if(dzMap.get(uaddr)==null){
						dzMap.put(uaddr, map.get("oid") + "");
					}else{
						dzMap.put(uaddr, dzMap.get(uaddr)+ "," + map.get("oid"));
					}
				}else{
					 //取货点的
					hasQhd=true;
				}
			}
		}
		
		boolean isCan=true;
		
		if(hasKd == true){
			
			//只有一个快递地址且没有取货点的，转到填快递单号
			if(dzMap.keySet().size()==1 && hasQhd==false){
			 
				// One address and no pickup rows opens KdWriteAct with that address's oids,
				// skipping the confirmation dialog.
				isCan=false;
				for(String key:dzMap.keySet()) {
					
					Intent it=new Intent(mthis, KdWriteAct.class);
					it.putExtra("oid", dzMap.get(key));
					
					mthis.startActivity(it);
					
					 break;
				}
			}else if(dzMap.keySet().size()>1  || (hasQhd==true && hasKd==true)){
				isCan=false;
				
				DdUtil.showDialog(mthis, "重要提示", "您选中的订单包含不同快递地址，需要填入不同单号才能出货。您确信要免单号一起出货吗？这将导致客人无法查询物流状态。", 3, "免单号出货", "取消", new ICallBack() {
					
					@Override
					public void OnCallBack() {
						 
						// substring(1) drops the leading comma that every append adds.
						String oids=sb.substring(1);
						 
						//统一填免单号
						Map<String, Object> pmap = new HashMap<String, Object>();
						pmap.put("cid", DdUtil.getCookId(mthis));
						// A kd_num of "-1" sends every oid in one request without tracking
						// numbers.
						pmap.put("kd_num", "-1");
						pmap.put("oids", oids);
						
	 					DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.outAllOrder), pmap,
	 							DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
	 								@Override
	 								public void onGetFinish(String url, JsonResult4 j, AjaxStatus status){
	 									DdUtil.dealStatus(mthis, j, new ICallBack() { 
	 										@Override
	 										public void OnCallBack() {
	 											DdUtil.dealStatus(mthis, j, new ICallBack() { 
	 												@Override
	 												public void OnCallBack() {  
	 													
	 													//取消选择
				 										btn_outall_caneclClick(null);
				 										//刷新
				 										netErrorFun();
				 										//刷新最新
														DdUtil.doRefreshOrderStatus(); 
	 												}
	 											}); 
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
	    }
		
		 
		// Reached only when no selected status 1 row has an address, i.e. pickup rows only or no
		// status 1 rows at all.
		if(isCan==true){
			
			DdUtil.showDialog(mthis, "确定出货这" + outlist.size() + "个订单?", new ICallBack() {

				@Override

				public void OnCallBack() { 
					
					// With no status 1 rows sb is empty and confirming does nothing.
					if (sb.length() > 0) {

						Map<String, Object> pmap = new HashMap<String, Object>(); 
						pmap.put("oids", sb.substring(1));
						pmap.put("cid", DdUtil.getCookId(mthis));

						DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.outAllOrder), pmap,
								DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
									@Override
									public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
										DdUtil.dealStatus(mthis, j, new ICallBack() {
											@Override
											public void OnCallBack() {

												// 取消选择
												btn_outall_caneclClick(null);
												// 刷新
												netErrorFun();
												// 刷新最新
												DdUtil.doRefreshOrderStatus();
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
				}
			});
		}

	}

	@OnClick(R.id.btn_send)
	public void btn_sendClick(View v) {

		aq.id(R.id.btn_send).enabled(false);
		aq.id(R.id.btn_send).text("加载中...");
		
		// plist is used only when it holds rows; otherwise the displayed list is messaged.
		if (plist != null && plist.size() > 0) {
			messUtil.SendMsgAll(mthis, plist);
		} else {
			messUtil.SendMsgAll(mthis, list);
		}
		
		// The button is re-enabled once SendMsgAll returns.
		aq.id(R.id.btn_send).enabled(true);
		aq.id(R.id.btn_send).text("群发信息");
		} 

	/**
	 * Instance counterpart of isfresh, also cleared and acted on by onResume.
	 */
	public boolean isfresh_inner = false;
	/**
	 * Remembers that rl_btn_1 was shown, so selection mode can hide it and cancel can restore it.
	 */
	private boolean rl_btn_1_visble = false;
	/**
	 * Keys of ordersn plus fname already given a name line; getLineStr uses it so an order names
	 * each dish once.
	 */
	ArrayList<String> fname_list=new ArrayList<String>();
	
	/**
	 * @param map_1 用于比对是否同一个餐
	 * @return 带HTML标签的字符串
	 */
	private String getLineStr(Map<String, Object> map_0,Map<String, Object> map_1) {
		
		//返回HTML标签的字符串
		int num = DdUtil.getInt(map_0.get("num"));
		// Returns one HTML line for a row: the dish name, shown only on the first occurrence of
		// its key, then the model and the price breakdown.
		double pay_price = DdUtil.getDoubleZero(map_0.get("pay_price"));
		
		// Unit price is total over count: num 3 and pay_price 12 give a unit of 4 and the text
		// "3×4=12元" after formatMoney.
		String dp =DdUtil.formatMoney(pay_price/num); //单位价格
		String fname_o = DdUtil.getStr(map_0.get("fname"));
		// Rows of the same order and dish share a key; map_1 is usually the next raw row, giving
		// key2 for the divider test.
		String key=DdUtil.getStr(map_0.get("ordersn"))+fname_o;
		String key2="";
		if(map_1!=null)
			key2=DdUtil.getStr(map_1.get("ordersn"))+DdUtil.getStr(map_1.get("fname")); 
		
		String fname = "";
		// 显示菜名,若是相同订单则名称不重复
		if (!fname_list.contains(key)) {
			
			fname= fname_o;
			// Names of 15 characters or more are cut to 15 plus "..", and the "∶" marker added
			// after the name later decides which lines get a number.
			if (fname.length() >= 15) {
				fname= fname.substring(0, 15) + "..";
			} 
			
			fname+="∶<br>";
			fname_list.add(key);
		}
		
		String priceStr = "&nbsp;&nbsp;<small><font color='#FF5500'>"  +  num+"×"+dp+"="+ DdUtil.formatMoney(pay_price) + "元</font></small>";
		String fn_0 = "" + fname;
		// food_kind_o, a copy kept on merged clones, wins over food_kind, which merging clears on
		// the first row.
		if (DdUtil.getStr(map_0.get("food_kind_o")).length() > 0) {
			fn_0 += "&nbsp;&nbsp;&nbsp;&nbsp;<small>型号: " + map_0.get("food_kind_o") + "</small>" + priceStr;
		} else {
			if (DdUtil.getStr(map_0.get("food_kind")).length() > 0) {
				fn_0 += "&nbsp;&nbsp;&nbsp;&nbsp;<small>型号: " + map_0.get("food_kind") + "</small>" + priceStr;
			} else {
				fn_0 += priceStr;
			}
		}
  
		// 和后面比对
		if (!key.equals(key2)) {
			// A grey divider closes the line unless map_1 has the same key; with map_1 null key2
			// is empty, so the divider is added whenever key is not empty.
			fn_0 += "<br><font color='#ECECEC'>一一一一一一一一一一一一一一</font>";
		}
		
		return fn_0;
	}
	
	@Override
	public boolean OnGetJson(JsonResult4 j) {
		

		// list_all gains this page's rows as the same map objects, so the keys written below also
		// show up in selection mode.
		list_ = DdUtil.getResultList(j);
		if (topage == 1) {
			list_all.clear();
		}
		list_all.addAll(list_);
		
		
		HashMap<String, Object> imap = DdUtil.getInfoMap(j);

		try {

			// A fresh first page resets the ship button, since selection made on older rows no
			// longer applies.
			if (topage == 1) {
				
				aq.id(R.id.btn_outall).text("勾选出货");
				aq.id(R.id.btn_outall_all).gone();
				aq.id(R.id.btn_outall_canecl).gone(); 
				 
				if(datetype == 5){
					plist = DdUtil.getList(imap.get("plist"));
				}
			}

			// Header text is written only for page 1 and only when the header was added in
			// onCreate.
			if (head != null && topage == 1) {
				TextView txt_stat1 = aq.id(head.findViewById(R.id.txt_stat1)).getTextView();
				
				HashMap<String, Object> stat_map = DdUtil.getHashMap(imap.get("stat_map"));
				String sum_price = DdUtil.getStr(stat_map.get("sum_price"));
				String buy_count = DdUtil.getStr(stat_map.get("buy_count"));
				String sum_num = DdUtil.getStr(stat_map.get("sum_num"));
				String sum_person = DdUtil.getStr(stat_map.get("sum_person"));

				// 显示最筛选期内信息
				String stat_txt_str = DdUtil.getStr(stat_map.get("stat_txt"));
				String big1 ="<big><font color='#ff5500'> ";
				String big2 =" </font></big>";

				
				if (stat_txt_str.length() > 0) {

					TextView stat_txt = (TextView) aq.id(head.findViewById(R.id.stat_txt)).getTextView();
					stat_txt.setVisibility(0); 
					// Server markup becomes HTML: <b> turns into an orange font, "┬" and newlines
					// into line breaks, and "┏" and "┛" open and close big orange text.
					stat_txt_str = stat_txt_str.replace("<b>", "<font size='5' color='#ff5500'>");
					stat_txt_str = stat_txt_str.replace("</b>", " </font>"); 
					stat_txt_str = stat_txt_str.replace("┬", "<br>");
					stat_txt_str = stat_txt_str.replace("\n", "<br>");
					stat_txt_str = stat_txt_str.replace("┏", big1);
					stat_txt_str = stat_txt_str.replace("┛", big2); 
					stat_txt.setText(Html.fromHtml(stat_txt_str));
					
				} 

				// A url lacking the empty "&fid=&" marker gets the amount, customer and portion
				// summary; otherwise a uid or date value selects one of the other summaries.
				if (url.indexOf("&fid=&") < 0) {
					
					txt_stat1.setText(Html.fromHtml("下单金额"
							+big1+sum_price+big2+"元,被"
							+big1+sum_person+big2+"名客人下单, 共"
							+big1+sum_num+big2+"份 "), TextView.BufferType.SPANNABLE);
					
					
				} else if ((url.indexOf("&uid=&") < 0 || url.indexOf("&date=&") < 0)) {
					
					if (url.indexOf("&uid=&") < 0) {
						String uname="";
						
						txt_stat1.setText(Html.fromHtml(uname+"金额: "+big1+sum_price+big2+"元, 订单数: "
								+big1+buy_count+big2+", 份数:"+big1+sum_num+big2+"份 "), TextView.BufferType.SPANNABLE);
						
					} else {
						// setVisibility(0) is View.VISIBLE; the order-type row shows "未出货订单" for
						// datetype 1 and "已出货订单" for any other.
						head.findViewById(R.id.line_stat_txt).setVisibility(0);

						head.findViewById(R.id.ll_o_stat_dt).setVisibility(0);

						if (datetype == 1) {
							aq.id(head.findViewById(R.id.txt_stat_dt)).text("订单类型：未出货订单");
						} else {
							aq.id(head.findViewById(R.id.txt_stat_dt)).text("订单类型：已出货订单");
						}

						String ctime = "";
						if (list_.size() > 0) {
							ctime = DdUtil.getStr(list_.get(0).get("ctime"));
							// Keeps the part of the first row's ctime before its first space.
							ctime = ctime.substring(0, ctime.indexOf(" "));
						}

						txt_stat1.setText(Html.fromHtml(ctime+"金额: "+big1+sum_price+big2+"元,下单人数: "+big1+sum_person+big2+"人, 份数:"+big1+sum_num+big2+"份 "), TextView.BufferType.SPANNABLE);
					}

					List<HashMap<String, Object>> sum_foods = DdUtil.getList(stat_map.get("sum_foods"));
					if (sum_foods.size() > 0) {
						aq.id(head.findViewById(R.id.ll_stat_2)).visible();

						TextView txt_stat2 = aq.id(head.findViewById(R.id.txt_stat2)).getTextView();

						StringBuffer sb = new StringBuffer();
						for (HashMap<String, Object> hashMap : sum_foods) {
							sb.append(hashMap.get("fname") +big1 + hashMap.get("num") + big2+"份<br>");
						}
						if (sb.length() > 0) {
							// The last four characters are the trailing "<br>", removed so no
							// empty line ends the text.
							txt_stat2.setText(Html.fromHtml(sb.substring(0, sb.length() - 4)), TextView.BufferType.SPANNABLE);
						}
					}

				}

			}
		} catch (Exception e) {
			// A malformed info map only skips the header text; the rows below are still rendered.
			e.printStackTrace();
		}

		DdUtil.getStr(imap.get("showAllOut"));

		int i = 0;
		boolean hasNoOut=false;
		// Cleared so that on this page each order's dish gets its name line on first use.
		fname_list.clear();
		for (HashMap<String, Object> map : list_) {

			int status = DdUtil.getInt(map.get("status"));
			// Single rows are numbered "1."; merged orders are renumbered below.
			map.put("txt_type_fname", "<font color='#FF5500'>1.</font>" + getLineStr(map,null));
	 
			String uaddr=DdUtil.getStr(map.get("uaddr"));
			if(uaddr.length()>0){
				DdUtil.getStr(map.get("uaname"));
				 
				// put_type is rewritten in place with a prefix, and rows with an address show it
				// instead of the delivery method.
				map.put("put_type", "快递地址: "+uaddr); 
				
			}else{
				map.put("put_type", "出货方式: "+map.get("put_type")); 
			}
			
			// Status 1 rows show the order time and set hasNoOut, which keeps the ship buttons
			// visible; other rows show the update time.
			if (status == 1) {
				hasNoOut=true;
				
				map.put("timestr", "下单时间: " + map.get("ctime"));

			} else {
				map.put("timestr", "出货时间: " + map.get("utime"));
			}

			 
			// 是否隐藏出货按钮
			map.put("hideOut", hideOut);

			i++;
		}

		// In single-customer mode without an order number, rows sharing an ordersn are merged into
		// that order's first row; rows of one order on different pages stay apart because keyMap
		// lives for one call.
		if (isPerson == true && DdUtil.getStr(ordersn).length() == 0) {

			LinkedHashMap<String, List<Map<String, Object>>> keyMap = new LinkedHashMap<String, List<Map<String, Object>>>();
			LinkedHashMap<String, Double> priceMap = new LinkedHashMap<String, Double>();
			
			fname_list.clear();
			
			int z = 0;
			for (HashMap<String, Object> hashMap_o : list_) {

				// Each row is cloned so merging edits copies, leaving list_all and list_ with the
				// raw rows.
				HashMap<String, Object> hashMap =DdUtil.getHashMap( hashMap_o.clone());
				
				String ordersn = DdUtil.getStr(hashMap.get("ordersn"));

				hashMap.put("food_kind_o", hashMap.get("food_kind"));

				// 同一订单号的合并到第一条
				if (!keyMap.containsKey(ordersn)) {

					List<Map<String, Object>> klist = new ArrayList<Map<String, Object>>();

					// The first row of an order starts its total from price_double; later rows add
					// theirs.
					priceMap.put(ordersn, DdUtil.getDouble(hashMap.get("price_double")));
					
					String txt_stat = "其他费用: "+"<font color='#FF5500'>" + DdUtil.formatMoney(hashMap.get("num_box"))
					+ "元</font>&nbsp;&nbsp;总计: " +"<font color='#FF5500'>"+ DdUtil.formatMoney(priceMap.get(ordersn)) + "元</font>";
					
					// A fee above 0 in the info map turns the line into a postage line; otherwise
					// num_box is shown as other charges.
					if(DdUtil.getDouble(imap.get("fee"))>0){
						 txt_stat = "邮费: " +"<font color='#FF5500'>"+ DdUtil.formatMoney(imap.get("fee"))
								+ "元</font>&nbsp;&nbsp;总计: "+"<font color='#FF5500'>" + DdUtil.formatMoney(priceMap.get(ordersn)) + "元</font>";
					}
					
					hashMap.put("txt_stat", txt_stat);
					
					klist.add(hashMap);
					keyMap.put(ordersn, klist);
				} else {

					// 增加总结价
					priceMap.put(ordersn, priceMap.get(ordersn) +DdUtil.getDouble( hashMap.get("price_double")));

					List<Map<String, Object>> klist = keyMap.get(ordersn);

					Map<String, Object> map0 = klist.get(0);

					String fn_0 = "" + getLineStr(map0,null);
					String fn_1="";
					  
					// z indexes list_, so list_.get(z+1) is the next raw row, possibly of another
					// order, used only for the divider.
					if(z+1<list_.size()){
						fn_1 = getLineStr(hashMap,list_.get(z+1));
					}else{
						fn_1 = getLineStr(hashMap,null);
					}  

					// The first merge seeds sn_names with the first row's line; later merges
					// append only the new line, all joined by "┬", with pictures kept in step in
					// sn_pics.
					if (klist.get(0).get("sn_names") == null) {
						klist.get(0).put("sn_names", fn_0 + "┬" + fn_1);
						klist.get(0).put("sn_pics", klist.get(0).get("fpic") + "┬" + hashMap.get("fpic"));
					} else {
						klist.get(0).put("sn_names", klist.get(0).get("sn_names") + "┬" + (fn_1));
						klist.get(0).put("sn_pics", klist.get(0).get("sn_pics") + "┬" + hashMap.get("fpic"));
					}

					String[] strs = DdUtil.getStr(klist.get(0).get("sn_names")).split("┬");

					StringBuffer sb = new StringBuffer();

					// Only lines holding the "∶" name marker get a number: dishes A, A again and B
					// give "1.A", an unnumbered line and "2.B".
					int k = 1;
					for (String str1 : strs) {
						
						if(str1.indexOf("∶")>=0){
							sb.append("<font color='#FF5500'>" + k + ".</font>" + str1 + "<br>");
							k++;
						}else{
							sb.append("<font color='#FF5500'>" + "" + "</font>" + str1 + "<br>");
						}
					}
 
					// Drops the final "<br>" that the loop appended.
					map0.put("txt_type_fname", sb.substring(0, sb.length() - 4));

					// Cleared so the merged row does not show one dish's model for the whole
					// order.
					map0.put("food_kind", "");

					String txt_stat = "其他费用: "+"<font color='#FF5500'>" + DdUtil.formatMoney(hashMap.get("num_box"))
					+ "元</font>&nbsp;&nbsp;总计: " +"<font color='#FF5500'>"+ DdUtil.formatMoney(priceMap.get(ordersn))  + "元</font>";
					
					if(DdUtil.getDouble(imap.get("fee"))>0){
						 txt_stat = "邮费: " +"<font color='#FF5500'>"+ DdUtil.formatMoney(imap.get("fee"))
								+ "元</font>&nbsp;&nbsp;总计: "+"<font color='#FF5500'>" + DdUtil.formatMoney(priceMap.get(ordersn)) + "元</font>";
					}
					
					 
					map0.put("txt_stat",txt_stat);
					

					// 订单状态
					String status_name = DdUtil.getStr(map0.get("status_name"));
					// Each status name not already contained in the combined text is appended
					// after a "/".
					if (status_name.indexOf(DdUtil.getStr(hashMap.get("status_name"))) < 0) {
						map0.put("status_name", status_name + "/" + hashMap.get("status_name"));
					}

					keyMap.put(ordersn, klist);
				}

				z++;

			}

			// LinkedHashMap keeps the order numbers in first-seen order, so merged rows keep the
			// server ordering.
			for (String key : keyMap.keySet()) {
				list.addAll(keyMap.get(key));
			}

		} else {
			list.addAll(list_);
		}
			
		// These visibility rules run in order, so later checks override earlier ones: a page with
		// no status 1 row hides rl_btn_2 and the bottom bar, yet datetype 2 shows the bar again.
		if (list.size() > 0) {

			aq.id(R.id.txt_num).text(""+list.size());

			adapter.notifyDataSetChanged();
			aq.id(listView).visible();
			aq.id(R.id.tip_nodata).gone();

			// For fid or date filtered lists the page result is kept in json and the statistics
			// button is shown.
			if (url.indexOf("fid=") > 0 && (url.indexOf("fid=&") < 0 || url.indexOf("date=&") < 0)) {
				json = JSON.toJSONString(j);

				aq.id(R.id.img_view).visible();

				if (datetype == 1 && url.indexOf("fid=&") < 0) {
					aq.id(R.id.rl_bottom).visible();
				} else if (datetype == 2 && url.indexOf("date=&") < 0) {
					aq.id(R.id.rl_bottom).visible();
				}

			} else if (url.indexOf("uid=&") < 0 && datetype == 1) {
				json = JSON.toJSONString(j);
			} else if (url.indexOf("getCookOrderListDetail.do?") > 0 && url.indexOf("&q=") < 0) { //搜索前的
				aq.id(R.id.rl_bottom).visible();
				aq.id(R.id.img_view).visible();
				aq.id(R.id.rl_btn_2).visible();
			}

			if (datetype == 1) {
				aq.id(R.id.img_view).visible();
				aq.id(R.id.rl_btn_2).visible();
				aq.id(R.id.rl_bottom).visible();
			}
			
			if(!hasNoOut){
				aq.id(R.id.rl_btn_2).gone();
				aq.id(R.id.rl_bottom).gone(); 
			}
			
			if (datetype == 2) {
				aq.id(R.id.img_view).visible();
				aq.id(R.id.rl_bottom).visible();
			}
		} else {
			aq.id(listView).gone();
			aq.id(R.id.tip_nodata).visible();
		} //--列表 END 
	 
		// list_view holds shallow clones of this page's rows only, not of earlier pages.
		list_view.clear();
		for (Object Object : list_) {
			HashMap<String, Object> o1 = (HashMap<String, Object>) ((HashMap) Object).clone(); 
			list_view.add(o1);
		}

		list_ori.clear();
		// Shallow copy of list for the cancel button; the map objects themselves are shared with
		// list.
		@SuppressWarnings("unchecked")
		List<HashMap<String, Object>> o = (List<HashMap<String, Object>>) list.clone();
		list_ori = o;
		
		// With both button rows hidden the empty bottom bar is hidden too.
		if(!aq.id(R.id.rl_btn_1).isVisible() && !aq.id(R.id.rl_btn_2).isVisible()){
			aq.id(R.id.rl_bottom).gone();
		}
		
		return super.OnGetJson(j);
	}

	@Override
	protected void onResume() {
		// Either refresh flag reloads the list once and is cleared first, so the reload is not
		// repeated on later resumes.
		if (isfresh == true || isfresh_inner == true) {
			isfresh = false;
			isfresh_inner = false;
			netErrorFun();
		}
		
		// list_view is static, so another screen can change it; rebuilding it from this page's
		// rows on return restores it.
		if (list_.size() > 0) {
			
			list_view.clear();
			for (Object Object : list_) {
				HashMap<String, Object> o1 = (HashMap<String, Object>) ((HashMap) Object).clone(); 
				list_view.add(o1);
			}
		}
		 
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode,  KeyEvent event){
	    // Back in selection mode leaves selection instead of closing the screen, and returns false
	    // without calling the base handler.
	    if(keyCode ==  KeyEvent.KEYCODE_BACK){  
	        if ("选中的出货".equals(aq.id(R.id.btn_outall).getText())) {
		        btn_outall_caneclClick(null);
		    	return  false;
		    } 
	    }
	 
	    return super.onKeyDown(keyCode, event);
			 
	}
	
	@Override
	  protected void  onActivityResult(int  requestCode,  int  resultCode,  Intent  data) {   
		// Only request code 512 with an img_pic extra is handled: the picture is shown in
		// messUtil.img_upload and its path stored as that view's tag.
		if(requestCode==512 && data!=null && data.getStringExtra("img_pic")!=null){
			 String img_pic=data.getStringExtra("img_pic");
			 String imgpath=data.getStringExtra("imgpath");
			  
			 if(messUtil.img_upload!=null){
				 aq.id(messUtil.img_upload).image(img_pic);
				 messUtil.img_upload.setTag(imgpath);
			 }
			 System.out.println("imgpath:"+imgpath);
		}
		 
	    super.onActivityResult(requestCode,  resultCode,  data); 
	 }  

}
