/*
 * Shows one tab of a cook's order screen: the host activity's lists (food, users, dates, pickup
 * addresses) are filled from a paged order-list request and shown in the ListView that belongs to
 * this fragment's index. intiList sends the request, and its callback rebuilds or appends the host
 * lists, updates the summary text and badge counters, then calls setList to pick and attach
 * adapters for the current tab. onScroll drives paging: it bumps topage and calls intiList again
 * once the user nears the end. isLoading and hasNextPage are shared between the callback and
 * onScroll so that only one page request runs at a time.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.bean.SerializableMap;
import com.calrilix.dahuo.adapter.AdapterCookOrder_Date;
import com.calrilix.dahuo.adapter.AdapterCookOrder_Food;
import com.calrilix.dahuo.adapter.AdapterCookOrder_User;
import com.calrilix.dahuo.adapter.AdapterCookOrder_qhd;
import com.calrilix.dahuo.adapter.CookOrderListAdapter;
import com.calrilix.dahuo.adapter.HpListAdapter;

import framework.util.DdUtil;
import framework.util.DdUtil.LoadingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CookMainFragment extends Fragment implements OnScrollListener{
	public View view;
	View head4;
	public CookMainAct mthis;
	/**
	 * Tab index read from the arguments in onCreate. It picks which layout and ListView
	 * onCreateView sets up: 0 and 5 are blank, 1 to 4 are order lists.
	 */
	private int index;
	String last_date1;
	public ListView listView1,listView2,listView3,listView4;
	public SimpleAdapter adapter1,adapter2,adapter3,adapter4;
	public  View rl_bottom4;
	private LinearLayout loadingLayout;
    public ProgressBar progressBar;
    /**
     * Paging only continues when this holds exactly "true"; each response resets it to "false",
     * then takes it from pageinfo.
     */
    public String hasNextPage="fasle";
    /**
     * Header count of the list being paged, added to scroll positions in onScroll.
     */
    int headnum;
    public ImageView img_line_blue;
    public WebView webView;
    /**
     * Page number sent as the topage query parameter. A value of 1 means a fresh load that clears
     * and rebuilds the host lists; higher values append.
     */
    public int topage = 0;
    private LoadingType lpt=LoadingType.PAGELOADING;

	/**
	 * The host activity is stored straight in a field rather than in the arguments bundle, so
	 * callers must always create the fragment through this factory.
	 */
	public static CookMainFragment newInstance(CookMainAct mthis,int index) {
		CookMainFragment f = new CookMainFragment();
        Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		f.mthis=mthis;
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        index = args != null ? args.getInt("index") : 0;
    }
	/**
	 * Shows the paging footer's inner layout while the next page loads; does nothing until
	 * onCreateView for index 1 has inflated the footer.
	 */
	private void addFooter() {

		if (loadingLayout != null) {
			loadingLayout.findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
		}
	}
	public void hideFooter() {
		if (loadingLayout != null) {
			loadingLayout.findViewById(R.id.ll_main).setVisibility(View.GONE);
		}
	}
	public void intiList(){
		intiList(null);
	}
	/**
	 * Page 1 shows a page loading indicator and later pages load silently; a non-null argument
	 * overrides either choice.
	 */
	public void intiList(LoadingType loadingType){
		if(topage==1){
			lpt=LoadingType.PAGELOADING;
		}else{
			lpt=LoadingType.NOLOADING;
		}
		if(loadingType !=null){
			lpt=loadingType;
		}

		mthis.findViewById(R.id.error_net).setVisibility(View.GONE);
		// The query carries cook id, the host's datetype, the URL-encoded cook pass and topage;
		// the host's datetype must be set before calling.
		DdUtil.getJson(mthis,DdUtil.getUrl(mthis, R.string.getCookOrderList)+"?cid="+DdUtil.getCookId(mthis)+"&datetype="+mthis.datetype+"&cpass="+Uri.encode(DdUtil.getCookPass(mthis))+"&topage="+topage, lpt, new OnCallBack() {
			
			public void onGetFinish(String url,JsonResult4 j, AjaxStatus status) {
				mthis.findViewById(R.id.error_net).setVisibility(View.GONE);
				mthis.findViewById(R.id.loading_net).setVisibility(View.GONE);
				HashMap<String, Object> imap=DdUtil.getInfoMap(j);


				// Paging is closed by default and only reopened if this response carries
				// pageinfo.hasNextPage.
				hasNextPage="false";
				hideFooter();

			// Only the first page rebuilds list1, list2 and list4 and the summary texts; later
			// pages fall through to the append steps below.
			if(topage==1){
				if(mthis.datetype!=3){
					ArrayList<HashMap<String, Object>> rslist1=DdUtil.getResultList(j);
					mthis.list1.clear();
					for(HashMap<String, Object> map:rslist1){
						// nname is the display count, the num value followed by a portion suffix.
						map.put("nname", map.get("num")+"份");
					
						mthis.list1.add(map);
					}
				}else{
					mthis.list1.clear();
					adapter1.notifyDataSetChanged();
				}
				
				//已预订用户列表
				
				
				ArrayList<HashMap<String, Object>> rslist2=DdUtil.getResultList2(j);
				mthis.list2.clear();
				for(HashMap<String, Object> map:rslist2){
					map.put("nname", "");
					map.put("datetype", mthis.datetype);
					mthis.list2.add(map);
				}
				
				ArrayList<HashMap<String, Object>> rslist4=DdUtil.getResultList4(j);
				mthis.list4.clear();
				for(HashMap<String, Object> map:rslist4){
					String sel_addr=DdUtil.getStr(map.get("sel_addr"));
					// Long addresses are cut for display only: a 60-character address becomes its
					// first 50 characters plus "...", and one of exactly 50 is also given the
					// ellipsis since the test is >=. The full text stays in sel_addr for outAll
					// and item clicks.
					if(sel_addr.length()>=50){
						sel_addr=sel_addr.substring(0,50)+"...";
					}
					map.put("sel_addr_dis", sel_addr);
					map.put("datetype", mthis.datetype);
					mthis.list4.add(map);
				}
				mthis.list4_ori.clear();
				// Snapshot used by the cancel button in setList to restore list4. ArrayList.clone
				// is shallow, so both lists share the same row maps.
				mthis.list4_ori=(ArrayList<HashMap<String, Object>>) mthis.list4.clone();
				
				String ocount=DdUtil.getStr(imap.get("ocount"));
				String ucount=DdUtil.getStr(imap.get("ucount"));
				String n3=DdUtil.getStr(imap.get("n3"));
				mthis.aq.id(R.id.txt_ucount).text(" "+ucount);
				if(mthis.datetype==3){
					mthis.aq.id(R.id.txt_dan_txt).text("个伙拼，");
				}else{
					mthis.aq.id(R.id.txt_dan_txt).text("客人，");
				}
				if(mthis.datetype==1 || mthis.datetype==3){
					mthis.aq.id(R.id.txt_dan).text("份未出货");
				}else{
					mthis.aq.id(R.id.txt_dan).text("份");
				}
				if(mthis.datetype==3){
					mthis.aq.id(R.id.txt_ocount).text(n3);
				}else if(mthis.datetype==4){

					mthis.aq.id(R.id.txt_ucount).text(ucount);
					mthis.aq.id(R.id.txt_dan_txt).text("");
					mthis.aq.id(R.id.txt_ocount).text(ocount);
					mthis.aq.id(R.id.txt_dan).text("份已取消");
				}else{
					mthis.aq.id(R.id.txt_ocount).text(ocount);
				}
				mthis.aq.id(R.id.txt_nodata).text("暂无订单");
							
				// list3 is emptied only on the first page; the appends below then rebuild it.
				mthis.list3.clear();
				}
				if(mthis.datetype==1){
					PublishFoodListAct.hasNewMessage=DdUtil.getStr(imap.get("hasNewMessage"));
				}
				// For datetype 3 the food rows are paged into list1; for every other datetype the
				// date rows are paged into list3.
				if(mthis.datetype==3){
					ArrayList<HashMap<String, Object>> rslist1=DdUtil.getResultList(j);
					for(HashMap<String, Object> map:rslist1){
						map.put("nname", map.get("num")+"份");
						mthis.list1.add(map);
					}
				}else{
					ArrayList<HashMap<String, Object>> rslist3=DdUtil.getResultList3(j);
					for(HashMap<String, Object> map:rslist3){
						map.put("txt_type_fname", map.get("fname"));
						// Overwrites the value set just above, giving e.g. fname "Rice" and num 2
						// → "Rice 2" plus the portion suffix.
						map.put("txt_type_fname", map.get("txt_type_fname")+" "+map.get("num")+"份");
						map.put("put_type", "出货方式: "+map.get("put_type"));
						mthis.list3.add(map);
					}
				}
				mthis.n1=DdUtil.getInt(imap.get("n1"));
				mthis.n2=DdUtil.getInt(imap.get("n2"));
				mthis.n3=DdUtil.getInt(imap.get("n3"));
				mthis.cancel_tip_num=DdUtil.getInt(imap.get("cancel_tip_num"));
				
				// Badges 1, 2 and the cancel badge are refreshed only for datetype 1 and 2; badge
				// 3 is refreshed for every datetype. A count of 0 or less hides the badge.
				if(mthis.datetype<=2){
					if (mthis.n1 > 0) {//数量红点
						mthis.aq.id(R.id.red_onum1).visible();
						mthis.aq.id(R.id.red_onum1).text(""+mthis.n1);
					}else{
						mthis.aq.id(R.id.red_onum1).invisible();
					}
					if (mthis.n2 > 0) {//数量红点
						mthis.aq.id(R.id.red_onum2).visible();
						mthis.aq.id(R.id.red_onum2).text(""+mthis.n2);
					}else{
						mthis.aq.id(R.id.red_onum2).invisible();
					}
					if (mthis.cancel_tip_num > 0) {//数量红点
						mthis.aq.id(R.id.red_onum4).visible();
						mthis.aq.id(R.id.red_onum4).text(""+mthis.cancel_tip_num);
					}else{
						mthis.aq.id(R.id.red_onum4).invisible();
					}
				}
				if (mthis.n3 > 0) {//数量红点
					mthis.aq.id(R.id.red_onum3).visible();
					mthis.aq.id(R.id.red_onum3).text(""+mthis.n3);
				}else{
					mthis.aq.id(R.id.red_onum3).invisible();
				}
				
				// setList runs before hasNextPage is read from pageinfo, and isLoading is cleared
				// last, so onScroll cannot request another page until this response is fully
				// applied.
				setList();
				if(imap.get("pageinfo") !=null){
					HashMap<String, Object> pageinfo= DdUtil.getHashMap(imap.get("pageinfo"));
					if(pageinfo !=null){
						hasNextPage=DdUtil.getStr(pageinfo.get("hasNextPage"));
					}
				}
				isLoading=0;
			}
			// On failure isLoading stays 1, so scroll paging stays blocked until a later request
			// succeeds.
			public void onGetBinError(String obj) {
				mthis.findViewById(R.id.loading_net).setVisibility(View.GONE);
				mthis.findViewById(R.id.error_net).setVisibility(View.VISIBLE);
			}
			public void onGet(int obj) {
			}
		});
	  
	}
	/**
	 * Picks the adapter and empty-state views for the host's current tab (currIndex 1 to 4). It
	 * reads the lists intiList filled and must run after them.
	 */
	public void setList(){
		String qhdtxt="查看所有未出货订单(非伙拼)归纳统计 >";
		OnClickListener qhdOl=new OnClickListener() {
			
			public void onClick(View v) {
				String urluser=DdUtil.getUrl(mthis, R.string.getCookOrderListDetail)+"?cid="+DdUtil.getCookId(mthis)+"&ismini=1";
		    	
		    	Intent it=new Intent(mthis,HptjByUserAct.class);
		    	it.putExtra("url", urluser+"&byuser=1");
		    	it.putExtra("url_all", urluser+"&isAll=0");
		    	it.putExtra("datetype", 1);
		        
		        mthis.startActivity(it);
			}
		};
		View rl_stat=mthis.findViewById(R.id.rl_stat);
		// Datetype 1 first shows the summary link; each tab branch below may hide or show it again
		// based on whether its list is empty.
		if(mthis.datetype==1){
			rl_stat.setVisibility(View.VISIBLE);
			rl_stat.setOnClickListener(qhdOl);
			mthis.aq.id(R.id.txt_stat1).text(qhdtxt);
		}else{
			rl_stat.setVisibility(View.GONE);
		}
		
		//左右滑动
		if(mthis.currIndex==1){
			if(listView1 !=null){
				if(mthis.list1.size()>0){
					listView1.setVisibility(View.VISIBLE);
					rl_stat.setVisibility(View.VISIBLE);
					mthis.aq.id(mthis.findViewById(R.id.tip_nodata)).gone();
					if(!mthis.isShowTip){
						mthis.aq.id(mthis.findViewById(R.id.ll_tip)).gone();
					}	
				}else{
					listView1.setVisibility(View.GONE);
					rl_stat.setVisibility(View.GONE);
					mthis.aq.id(mthis.findViewById(R.id.tip_nodata)).visible();
					if(!mthis.isShowTip){
						mthis.aq.id(mthis.findViewById(R.id.ll_tip)).visible();
					}
				}
			}
			// Datetypes 3 and 4 keep their adapter across pages and only notify it, so appended
			// rows keep the scroll position; other datetypes get a new food adapter every time.
			if(mthis.datetype==3){
				rl_stat.setVisibility(View.GONE);
				if(topage==1 || listView1.getAdapter()==null){
					adapter1 = new HpListAdapter(mthis, mthis.list1,
							R.layout.hplist_item,
							new String[] {"fname","hp_desc","stat_txt"},
							new int[] {R.id.fname ,R.id.hp_desc,R.id.stat_txt});
					listView1.setAdapter(adapter1);
				}
			}else if(mthis.datetype==4){
				String [] strs={"txt_type_fname", "uname","ctime", "put_type","remark"};
				if(topage==1 || listView1.getAdapter()==null){
					adapter1 = new CookOrderListAdapter(mthis, mthis.list1,
							R.layout.cookorderlist_item,strs,
							new int[] {R.id.txt_type_fname, R.id.uname,R.id.ctime, R.id.put_type,R.id.remark});
					listView1.setAdapter(adapter1);
				}
			}else{
				
				
				adapter1 = new AdapterCookOrder_Food(mthis, mthis.list1,
						R.layout.cook_order_food_item,
						new String[] {"fname","nname","food_kind"},
						new int[] {R.id.cname ,R.id.nname,R.id.food_kind},mthis.datetype);
				listView1.setAdapter(adapter1);
			}
		
			// The user list is attached as the tag of the food list so row code can reach it.
			listView1.setTag(mthis.list2);
			adapter1.notifyDataSetChanged();
		}
		if(mthis.currIndex==2){
			if(mthis.list2.size()>0){
				listView2.setVisibility(View.VISIBLE);
				rl_stat.setVisibility(View.VISIBLE);
				mthis.aq.id(mthis.findViewById(R.id.tip_nodata)).gone();
				if(!mthis.isShowTip){
					mthis.aq.id(mthis.findViewById(R.id.ll_tip)).gone();
				}	
			}else{
				listView2.setVisibility(View.GONE);
				rl_stat.setVisibility(View.GONE);
				mthis.aq.id(mthis.findViewById(R.id.tip_nodata)).visible();
				if(!mthis.isShowTip){
					mthis.aq.id(mthis.findViewById(R.id.ll_tip)).visible();
				}
			}
			if(mthis.datetype==4){
				
				String [] strs={"txt_type_fname", "uname","ctime", "put_type","remark"};
				adapter2 = new CookOrderListAdapter(mthis, mthis.list2,
						R.layout.cookorderlist_item,strs,
						new int[] {R.id.txt_type_fname, R.id.uname,R.id.ctime, R.id.put_type,R.id.remark});
				
				
				listView2.setAdapter(adapter2);
			}else{
				adapter2 = new AdapterCookOrder_User(mthis, mthis.list2,
						R.layout.cook_order_user_item,
						new String[] {"uname","nname"},
						new int[] {R.id.cname ,R.id.nname});
				listView2.setAdapter(adapter2);
			}
			
			
			adapter2.notifyDataSetChanged();
		}
		if(mthis.currIndex==3){
			if(mthis.list3.size()>0){
				listView3.setVisibility(View.VISIBLE);
				rl_stat.setVisibility(View.VISIBLE);
				mthis.aq.id(mthis.findViewById(R.id.tip_nodata)).gone();
				if(!mthis.isShowTip){
					mthis.aq.id(mthis.findViewById(R.id.ll_tip)).gone();
				}
			}else{
				listView3.setVisibility(View.GONE);
				rl_stat.setVisibility(View.GONE);
				mthis.aq.id(mthis.findViewById(R.id.tip_nodata)).visible();
				if(!mthis.isShowTip){
					mthis.aq.id(mthis.findViewById(R.id.ll_tip)).visible();
				}
			}
			adapter3 = new AdapterCookOrder_Date(mthis, mthis.list3,
				R.layout.cookorderolddate_item,
				new String[] {"date1","date2","num"},
				new int[] {R.id.date1,R.id.odate,R.id.num});
			listView3.setAdapter(adapter3);
			 
			 
			// The sticky date header starts with the first row's date1; onScroll later follows the
			// first visible row.
			if(mthis.list3.size()>0){
				HashMap<String, Object> map=DdUtil.getHashMap(mthis.list3.get(0));
				String date1=DdUtil.getStr(map.get("date1"));
				mthis.findViewById(R.id.rl_date_top).setVisibility(View.VISIBLE);
				((TextView)mthis.findViewById(R.id.txt_date1)).setText(date1);
			}
			adapter3.notifyDataSetChanged();
		}
		if(mthis.currIndex==4){
			if(mthis.list4.size()>0){
				rl_stat.setVisibility(View.VISIBLE);
				// The bottom action bar with selection and export is only offered for datetype 1
				// with a non-empty list4.
				if(mthis.datetype==1){
					mthis.aq.id(rl_bottom4).visible();
					rl_bottom4.findViewById(R.id.btn_outall).setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							// The button text tells the mode: with the default label it enters
							// selection mode, marking each row isSel=1; otherwise it gathers rows
							// with itemSel==1 for outAll.
							if(btntxt.equals(mthis.aq.id(view.findViewById(R.id.btn_outall)).getText())){
								mthis.aq.id(view.findViewById(R.id.btn_outall)).text("查看选中的");
								mthis.aq.id(view.findViewById(R.id.btn_outall_all)).visible();
								mthis.aq.id(view.findViewById(R.id.btn_outall_canecl)).visible();
								mthis.aq.id(view.findViewById(R.id.rl_excel_out)).gone();
								for(Object obj:(mthis.list4)){
									HashMap<String, Object> map= DdUtil.getHashMap(obj);
									map.put("isSel", 1);
								}
								
								adapter4.notifyDataSetChanged();
							}else{
								ArrayList<HashMap<String, Object>> outlist=new ArrayList<HashMap<String,Object>>();
								for (int i = 0; i < mthis.list4.size(); i++) {
									HashMap<String, Object> map=(HashMap<String, Object>) mthis.list4.get(i);
									int itemSel=DdUtil.getInt(map.get("itemSel"));
									if(itemSel==1){
										outlist.add(DdUtil.getHashMap(mthis.list4.get(i)));
									}
								}
								if(outlist.size()>0){
									outAll(outlist);
								}else{
									DdUtil.showTip(mthis, "请先勾选再查看");
								}
							}
							
						}
					});
					rl_bottom4.findViewById(R.id.btn_outall_all).setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							
								for(Object obj:(mthis.list4)){
									HashMap<String, Object> map= DdUtil.getHashMap(obj);
									map.put("isSel", 1);
									map.put("itemSel", 1);
								}
								// Select-all marks both isSel and itemSel on every row, so a
								// following press of btn_outall passes all rows to outAll.
								isAll=true;
								adapter4.notifyDataSetChanged();
						}
					});
					rl_bottom4.findViewById(R.id.rl_excel).setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							Map<String, Object> pm=new HashMap<String, Object>();
							pm.put("cid", DdUtil.getCookId(mthis));
							// The export request always asks for datetype 3, whatever the screen's
							// datetype. A status of 1 opens the returned export id in a browser
							// via ACTION_VIEW; anything else shows the server message.
							pm.put("datetype", 3);
							DdUtil.getJson(mthis,DdUtil.getUrl(mthis, R.string.getExcelUrl), pm, LoadingType.SYSTEMLOADING, new OnCallBack() {
								
								public void onGetFinish(String url,JsonResult4 j, AjaxStatus status) {
									HashMap<String, Object> imap= DdUtil.getInfoMap(j);
									if(DdUtil.getInt(imap.get("status"))==1){
										
										String url_= "http://app.example/ffood/crm/login.html?p="+DdUtil.getCookPhone(mthis)+"&s="+Uri.encode(DdUtil.getCookPass(mthis))+"&exl=1&plat=A&exid="+imap.get("exid");
										Uri content_url = Uri.parse(url_);   
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setData(content_url);
										mthis.startActivity(intent);
									}else{
										DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
									}
								}
								
								public void onGetBinError(String obj) {
								}
								
								public void onGet(int obj) {
								}
							});
						}
					});
					rl_bottom4.findViewById(R.id.btn_outall_canecl).setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							isAll=false;
							mthis.aq.id(view.findViewById(R.id.btn_outall)).text("勾选查看美食数量");
							mthis.aq.id(view.findViewById(R.id.btn_outall_all)).gone();
							mthis.aq.id(view.findViewById(R.id.btn_outall_canecl)).gone();
							mthis.aq.id(view.findViewById(R.id.rl_excel_out)).visible();
							// Restores the order held when the first page loaded. Because the
							// snapshot shares row maps with list4, the loop below is what actually
							// clears the selection flags.
							mthis.list4.clear();
							mthis.list4.addAll(mthis.list4_ori);
							
							
							for(Object obj:(mthis.list4)){
								HashMap<String, Object> map= DdUtil.getHashMap(obj);
								map.put("isSel", 0);
								map.put("itemSel", 0);
							}
							adapter4.notifyDataSetChanged();
						}
					});
				}else{
					mthis.aq.id(rl_bottom4).gone();
				}
				
				listView4.setVisibility(View.VISIBLE);
				mthis.aq.id(mthis.findViewById(R.id.tip_nodata)).gone();
				if(!mthis.isShowTip){
					mthis.aq.id(mthis.findViewById(R.id.ll_tip)).gone();
				}
			}else{
				listView4.setVisibility(View.GONE);
				rl_stat.setVisibility(View.GONE);
				mthis.aq.id(mthis.findViewById(R.id.tip_nodata)).visible();
				if(!mthis.isShowTip){
					mthis.aq.id(mthis.findViewById(R.id.ll_tip)).visible();
				}
			}
			// The address adapter is reused while it is still attached, so list4 changes only need
			// a notify.
			if(adapter4 == null || listView4.getAdapter() != adapter4){
				adapter4 = new AdapterCookOrder_qhd(mthis, mthis.list4,
						R.layout.cookorder_qhd_item,
						new String[] {"sel_addr_dis","num"},
						new int[] {R.id.odate,R.id.num});
				listView4.setAdapter(adapter4);
			}
			adapter4.notifyDataSetChanged();
		}
		
	}
	final String btntxt="勾选查看美食数量";
	boolean isAll=false;
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 // One listener serves all four lists; it finds the row in the host list matching the
		 // clicked ListView. Positions are used as-is, so the lists are assumed to have no header
		 // rows.
		 OnItemClickListener ol=new OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					
					HashMap<String, Object> map = null;
					if(parent==listView1){
						map= DdUtil.getHashMap(mthis.list1.get(position));
					}
					if(parent==listView2){
						map= DdUtil.getHashMap(mthis.list2.get(position));
					}
					if(parent==listView3){
						map= DdUtil.getHashMap(mthis.list3.get(position));
					}
					if(parent==listView4){
						map= DdUtil.getHashMap(mthis.list4.get(position));
					}
					if(parent!=listView4){
						String fid=DdUtil.getStr(map.get("fid"));
						String fname=DdUtil.getStr(map.get("fname"));
						String pic=DdUtil.getStr(map.get("pic"));
						
						// Foods with kinds open the kinds screen with the whole row serialized;
						// other rows open the order detail built from uid, fid, odate and
						// food_kind.
						if(DdUtil.getInt(map.get("has_food_kind"))==1){
							
							
							
							Intent it = new Intent(mthis,CookOrderKindsAct.class);
							it.putExtra("fid", fid);
							it.putExtra("fname", fname);
							it.putExtra("pic", pic);
							it.putExtra("datetype", mthis.datetype);
							SerializableMap inmap = new SerializableMap(); 
				        	inmap.setMap(map); 
				        	Bundle bundle = new Bundle(); 
				        	bundle.putSerializable("inmap", inmap); 
				        	it.putExtras(bundle);
							startActivity(it);
						}else{
							String uid=DdUtil.getStr(map.get("uid"));
							String date=DdUtil.getStr(map.get("odate"));
							
							String food_kind=DdUtil.getStr(map.get("food_kind"));
							
							Intent it = new Intent(mthis,CookOrderOldAct.class);
							it.putExtra("url", DdUtil.getUrl(mthis, R.string.getCookOrderListDetail)+"?cid="+DdUtil.getCookId(mthis)+"&datetype="+mthis.datetype+"&uid="+uid +"&fid="+fid+"&date="+date+"&food_kind="+food_kind);
							it.putExtra("datetype", mthis.datetype);
							
				        	// A non-empty uid means the row belongs to one customer, which picks
				        	// the detail title.
				        	if(uid.length()>0){
				        		it.putExtra("tit", "TA 要的");
				        	}else{
				        		it.putExtra("tit", "订单查看");
				        	}
				        	if(fname.length()>0){
				        		it.putExtra("fname", fname);
				        	}
				        	mthis.startActivity(it);
						}
						
			        	// For datetype 1 food rows, the row's oid is saved as the last seen order
			        	// for that food, then list1 is redrawn.
			        	if(parent==listView1 && mthis.datetype==1){
			        		//将oid存放起来
			        		int oid=DdUtil.getInt(DdUtil.formatMoney(map.get("oid")));
			        		DdUtil.saveLastOid(mthis, fid, null, oid);
			        		adapter1.notifyDataSetChanged();
			        	}
					} else{
						String sel_addr=DdUtil.getStr(map.get("sel_addr"));
						Intent it = new Intent(mthis,CookOrderUsersListAct.class);
						it.putExtra("datetype", mthis.datetype);
						it.putExtra("sel_addr", sel_addr);
						mthis.startActivity(it);
					}
				}
			};
			switch (index) {						
			case 0:
				view = inflater.inflate(R.layout.blank, container, false);
				break;						
			case 1:
				view = inflater.inflate( R.layout.cookmain_list, container,false);
				// The ListView and its click listener are only replaced when the inflated list
				// differs from the one already held.
				if(listView1 != view.findViewById(R.id.list)){
					listView1=(ListView)view.findViewById(R.id.list);
					listView1.setOnItemClickListener(ol);
					
					listView1.setDivider(null);
				}
				
				listView1.setOnScrollListener(this);
				if(mthis !=null){
					// The footer is built on the UI thread and added only if the list has none, so
					// repeat view creation adds no second footer.
					mthis.runOnUiThread(new Runnable() {
						public void run() {
				        	// loadingLayout is reassigned on each view creation, so addFooter and
				        	// hideFooter always act on the newest footer.
				        	loadingLayout = (LinearLayout) mthis.aq.inflate(null,R.layout.pagefooter, null);
				         if(listView1.getFooterViewsCount() ==0) 
				        	 listView1.addFooterView(loadingLayout, null, false);
						}
			     });
				}
				break; 
			case 2:
				view = inflater.inflate( R.layout.cookmain_list, container,false);
				
				img_line_blue=(ImageView)view.findViewById(R.id.img_line_blue);
				if(listView2 != view.findViewById(R.id.list)){
					listView2=(ListView)view.findViewById(R.id.list);
					listView2.setOnItemClickListener(ol);
				}
				break;
			case 3:
				view = inflater.inflate( R.layout.cookmain_list, container,false);
				if(listView3 != view.findViewById(R.id.list)){
					listView3=(ListView)view.findViewById(R.id.list);
					listView3.setOnItemClickListener(ol);
					listView3.setOnScrollListener(this);
				}
				break;
			case 4:
				view = inflater.inflate( R.layout.cookmain_list, container,false);
				if(listView4 != view.findViewById(R.id.list)){
					listView4=(ListView)view.findViewById(R.id.list);
					rl_bottom4=(View)view.findViewById(R.id.rl_bottom);
				}
				break;
			case 5:
				view = inflater.inflate(R.layout.blank, container, false);
				break;	
				}
	        return view;
	    }
	 /**
	  * Joins the selected addresses with a "┬" before each, then drops the leading one: rows A and
	  * B give "┬A┬B" and send "A┬B". A single empty address gives length 1, so nothing is started.
	  */
	 private void outAll(ArrayList<HashMap<String, Object>> outlist) {
		 StringBuffer sb=new StringBuffer();
			for (int i = 0; i < outlist.size(); i++) {
				HashMap<String, Object> map=outlist.get(i);
				String sel_addr=DdUtil.getStr(map.get("sel_addr"));
				sb.append("┬"+sel_addr);
			}
			if(sb.length()>1){
				Intent it=new Intent(mthis,QhdInfoNoOutAct.class);
				it.putExtra("sel_addr_s", sb.substring(1));
				mthis.startActivity(it);
			}
			
		}
		
	  @Override
	    public void onDestroy() {

	        super.onDestroy();
	    }

	/**
	 * 1 while a page request is pending and 0 once its response has been applied. It starts at 1,
	 * so no scroll paging happens before the first response.
	 */
	private int isLoading=1;
	/**
	 * Any exception thrown while handling a scroll is caught and ignored.
	 */
	public void onScroll(AbsListView v, int firstVisibleItem,int visibleItemCount, int totalItemCount_) {
		try{
		// Outside datetypes 3 and 4, or with no next page, scrolling only moves the sticky date
		// header on tab 3 to the first visible row's date1 and never loads.
		if((mthis.datetype!=3 && mthis.datetype!=4) || !"true".equals(hasNextPage)){

			if(mthis.currIndex==3){
				if((mthis.list3 !=null)&&(listView3 !=null)){
					String date1=DdUtil.getStr(DdUtil.getHashMap(mthis.list3.get(listView3.getFirstVisiblePosition())).get("date1"));
					if(date1.length()>0){
						last_date1=date1;
						mthis.findViewById(R.id.rl_date_top).setVisibility(View.VISIBLE);
						((TextView)mthis.findViewById(R.id.txt_date1)).setText(date1);
					}
				}
			}
			return;
		}
		if(mthis.currIndex==3 && listView3 !=null ){
			headnum=listView3.getHeaderViewsCount();
		}else if((mthis.datetype==3 ||mthis.datetype==4) && listView1 !=null ){
			headnum=listView1.getHeaderViewsCount();
		}
		
		
		
		if((listView3 !=null)||(listView1 !=null)){
			// Positions are shifted by the header count. With no headers, first visible 10, 5
			// visible and 15 total, lastItem is 14 and 15-14=1, so the next page loads.
			final int i1=(firstVisibleItem+headnum);
			final int totalItemCount=(totalItemCount_+headnum);
			final int lastItem = i1 + visibleItemCount - 1;
			mthis.runOnUiThread(new Runnable() {
				public void run() {
					if(totalItemCount > headnum){
						
						if ((totalItemCount - lastItem) <= 1) {
							// Closing hasNextPage and setting isLoading before the request stops
							// later scroll events from asking for the same page again; the
							// response reopens both.
							hasNextPage ="false"; 
							if (isLoading == 0) { //请求完毕
								isLoading = 1; //加载中...
								addFooter(); //添加底部
								
								topage++;
								intiList();
								
							}
						}
					}
				}
			});
		}
		}catch (Exception e) {
		}
	}

	
	public void onScrollStateChanged(AbsListView v, int scrollState) {
	}
	
}
