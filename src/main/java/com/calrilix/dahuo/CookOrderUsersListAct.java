/*
 * Lists the users who ordered from the current cook for one pickup address, paging through
 * PageListAct, and lets the cook ship or review a chosen set of them. The intent supplies datetype
 * and sel_addr. When datetype is 1 the screen also gets a statistics header, a title button that
 * opens a shareable statistics web page, and the selection buttons. OnGetJson appends each page to
 * the shared list and fills the header from the response's stat_map. Selection uses two per-row
 * flags, isSel to show a row's checkbox and itemSel to mark a row as checked; the click handlers
 * set them and then ask the adapter to redraw.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.PageListAct;
import com.taldario.act.WebViewActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.dahuo.adapter.AdapterCookOrder_User;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;
import framework.util.messUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CookOrderUsersListAct extends PageListAct{
	private AdapterCookOrder_User adapter;
	View head;
	/**
	 * When true, the next onResume reloads the list once and clears the flag; onCreate clears it
	 * so a value left from an earlier instance does not cause a reload.
	 */
	public static boolean isRefresh=false;
	/**
	 * Read from the intent with -1 as the default. Only the value 1 turns on the header, the
	 * statistics title button and the selection buttons; the value is also sent to the server and
	 * stored in every row.
	 */
	int datetype;
	String  sel_addr;
	/**
	 * True when selection mode was entered through btn_view, so the checked users are opened for
	 * review; false when it was entered through btn_outall, so they are shipped.
	 */
	boolean isView;
    protected void onCreate(Bundle savedInstanceState) {
    	isRefresh=false;
    	setContentView(R.layout.cook_order_userlist);

    	aq = new MyQuery(this);
    	listView =aq.id(R.id.list).getListView();
    	noDataMsg = "暂无数据";
    	aq.id(R.id.image_nodata).image(R.drawable.noeat);
    	loadingLayout = (LinearLayout) aq.inflate(null, R.layout.pagefooter, null);
		// Adds the paging footer only when none is present, so it is never added twice.
		if(listView.getFooterViewsCount()==0)
			(listView).addFooterView(loadingLayout, null, false);
		
    	datetype=getIntent().getIntExtra("datetype", -1);
    	if(datetype==1)
    	{
    		head=aq.inflate(null, R.layout.cookorderold_head, null);
    		listView.addHeaderView(head);    		
    		aq.id(head.findViewById(R.id.txt_stat1)).text("查看未出货取货点的美食数量>");
    		// The listener reads sel_addr at tap time, so it sees the value assigned a few lines
    		// below.
    		View.OnClickListener qhdOl=new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent it=new Intent(mthis,QhdInfoNoOutAct.class);
					it.putExtra("sel_addr", sel_addr);
					mthis.startActivity(it);
				}
			};
    		head.setOnClickListener(qhdOl);
    	}
    	sel_addr=getIntent().getStringExtra("sel_addr");
    	// The query carries the cook id, datetype and sel_addr, so every page request is limited
    	// to one address and one date type.
    	url=DdUtil.getUrl(mthis, R.string.getCookOrderListDetail)
    			+"?cid="+DdUtil.getCookId(mthis)
    			+"&datetype="+datetype
    			+"&sel_addr="+sel_addr;
    	super.onCreate(savedInstanceState);
    	ICallBack ol=new ICallBack() {		
			@Override
			public void OnCallBack() {
				Intent it=new Intent(mthis,WebViewActivity.class);
				it.putExtra("url", DdUtil.adjustUrl(mthis,"http://shop.example/ffood/rest/getCookStatShare.do?cid="+DdUtil.getCookId(mthis)+"&datetype="+datetype+"&sel_addr="+sel_addr));
				it.putExtra("tit", "统计表");
				it.putExtra("btn", "全部复制");
				mthis.startActivity(it);
			}
		};
    	// The special address 快递订单 is used as the title unchanged; any other address gets 的订单
    	// appended.
    	if(datetype==1)    		
    	{
    		if("快递订单".equals(sel_addr))
        		DdUtil.setTitle(mthis,sel_addr, "统计表",ol);
        	else
        		DdUtil.setTitle(mthis,sel_addr+"的订单", "统计表",ol);
    	}
    	else
    	{
    		if("快递订单".equals(sel_addr))
        		DdUtil.setTitle(mthis,sel_addr);
        	else
        		DdUtil.setTitle(mthis,sel_addr+"的订单");
    	}
    	adapter = new AdapterCookOrder_User(mthis, list, R.layout.cook_order_user_item, 
    			new String[] {"uname" },
    			new int[] {R.id.cname});
		
		listView.setAdapter(adapter);
		listView.setDivider(null);
		if(datetype==1)    		
    	{
			aq.id(R.id.rl_btn_view).visible();
			aq.id(R.id.rl_btn_2).visible();
    	}
    }	
	@Override
	public boolean OnGetJson(JsonResult4 j) {
		// Each page's rows are appended to list rather than replacing it. An empty page hides the
		// list view only when nothing was loaded before, so a later empty page leaves the earlier
		// rows on screen.
		ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
		if (rslist.size() > 0) {
			
			for (HashMap<String, Object> hashMap : rslist) {	
				hashMap.put("ctime",DdUtil.FormatDate(DdUtil.getLong(hashMap.get("ctime"))));
				// Each row carries the screen's date type and address, so code that holds only the
				// row can still read them.
				hashMap.put("datetype",datetype);
				hashMap.put("sel_addr",sel_addr); 					
				list.add(hashMap);				
			}
			aq.id(listView).visible();
		} else if (list.size() == 0) {
			aq.id(listView).gone();
		}
		
		// head exists only when datetype is 1, so the statistics are filled in only in that mode.
		if(head!=null)
		{
			HashMap<String, Object> imap = DdUtil.getInfoMap(j);
    		TextView txt_stat1=aq.id(head.findViewById(R.id.txt_stat1)).getTextView();
    		HashMap<String, Object> stat_map = DdUtil.getHashMap(imap.get("stat_map"));
    		if(stat_map!=null)
    		{
    			String sum_price=DdUtil.getStr(stat_map.get("sum_price"));
        		String buy_count=DdUtil.getStr(stat_map.get("buy_count"));
        		String sum_num=DdUtil.getStr(stat_map.get("sum_num"));
        		String sum_person=DdUtil.getStr(stat_map.get("sum_person"));
        		String big1="<big><font color='#ff5500'> ";
        		String big2=" </font></big>";
        		// The summary line is written only when url does not contain the empty parameter
        		// &fid=&; otherwise txt_stat1 keeps its earlier text.
        		if(url.indexOf("&fid=&")<0)
        		{
        			CharSequence  chars=Html.fromHtml("总下单金额"+big1+sum_price+big2+"元,被"+big1+sum_person+big2+"名客人下单, 共"+big1+sum_num+big2+"份 ");//总下单金额XX元,被XX名客人下单,共XX份
            		txt_stat1.setText(chars, TextView.BufferType.SPANNABLE);
        		}
        		
        		List<HashMap<String, Object>> sum_foods = DdUtil.getList(stat_map.get("sum_foods"));
        		
        		if(sum_foods.size()>0)
        		{
        			aq.id(head.findViewById(R.id.ll_stat_2)).visible();
        			TextView txt_stat2=aq.id(head.findViewById(R.id.txt_stat2)).getTextView();
        			StringBuffer sb=new StringBuffer();
        			for (HashMap<String, Object> hashMap : sum_foods) {
        				sb.append(hashMap.get("fname")+big1+hashMap.get("num")+big2+"份<br>");
					}
        			// The substring drops the last four characters, the trailing <br>: for foods A
        			// and B, 'A..份<br>B..份<br>' becomes 'A..份<br>B..份'.
        			if(sb.length()>0) txt_stat2.setText(Html.fromHtml(sb.substring(0,sb.length()-4)), TextView.BufferType.SPANNABLE);
        			
        		}
    		}
    		
		}
		return super.OnGetJson(j);
	}
	@Override
	protected void onResume() {

		if(isRefresh)
		{
			// The flag is cleared before reloading so that one request causes exactly one reload.
			isRefresh=false;
			netErrorFun();
		}
		
		super.onResume();
	}
	
	/**
	 * Enters selection mode for review: every row shows its checkbox, the main button becomes
	 * 选中的统计, and the normal button rows stay hidden until cancel.
	 */
	@OnClick(R.id.btn_view)
	public void btn_viewClick(View v)
	{
		isView=true;
		aq.id(R.id.btn_outall).text("选中的统计");
		aq.id(R.id.btn_outall_all).visible();
		aq.id(R.id.btn_outall_canecl).visible();
		for (Object obj : list) {
			HashMap<String, Object> map = DdUtil.getHashMap(obj);
			map.put("isSel", 1);
		}
		adapter.notifyDataSetChanged();
		aq.id(R.id.rl_btn_1).gone();
		aq.id(R.id.rl_btn_view).gone();
	}
	
	/**
	 * 出货
	 */
	@OnClick(R.id.btn_outall)
	public void btn_outallClick(View v)
	{
		String str="勾选出货";
		// The button label also holds the mode. While it reads 勾选出货 no selection is active, so the
		// first click enters shipping selection and the next click acts on the checked rows.
		if(str.equals(aq.id(R.id.btn_outall).getText()))
		{
			isView=false;
			aq.id(R.id.btn_outall).text("选中的出货");
			aq.id(R.id.btn_outall_all).visible();
			aq.id(R.id.btn_outall_canecl).visible();
			for (Object obj : list) {
				HashMap<String, Object> map = DdUtil.getHashMap(obj);
				map.put("isSel", 1);
			}
			adapter.notifyDataSetChanged();
			aq.id(R.id.rl_btn_1).gone();
			aq.id(R.id.rl_btn_view).gone();
		}
		else{
			 ArrayList<HashMap<String, Object>> outlist = new ArrayList<HashMap<String, Object>>();
			 StringBuffer sel_uid_s=new StringBuffer();
			 // Collects rows whose itemSel is 1 into outlist and joins their uid values with
			 // commas; for example, uids 7 and 9 give 7,9.
			 for (int i=0;i<list.size();i++) {
				HashMap<String, Object> map=DdUtil.getHashMap(list.get(i));   
				int itemSel=DdUtil.getInt(map.get("itemSel"));
				if(itemSel==1)
				{
				  if(sel_uid_s.length()>0)sel_uid_s.append(",");
				  sel_uid_s.append(DdUtil.getStr(map.get("uid")));
				  outlist.add(map);					
				}
			}
			 if(outlist.size()>0)
			 {
				 if(isView)
				 {
					 Intent it=new Intent(mthis,QhdInfoNoOutAct.class);
					 it.putExtra("sel_uid_s", sel_uid_s.toString());
					 it.putExtra("sel_addr_s", sel_addr);
					 mthis.startActivity(it);
				 }
				 else
					 outAll(outlist);
			 }
			 else
			 {
				 // Nothing is checked, so only a tip is shown and selection mode stays on.
				 DdUtil.showTip(mthis, "请先勾选再出货");
			 }
			
		}
	}
	
	@OnClick(R.id.btn_outall_all)
	public void btn_outall_allClick(View v)
	{
		// Checks every row and also sets isSel, so each checkbox is visible.
		for (Object obj : list) {
			HashMap<String, Object> map = DdUtil.getHashMap(obj);
			map.put("isSel", 1);
			map.put("itemSel", 1);
		}
		adapter.notifyDataSetChanged();
	}
	
	@OnClick(R.id.btn_outall_canecl)
	public void btn_outall_caneclClick(View v)
	{
		// Restoring the 勾选出货 label is what tells btn_outallClick and onKeyDown that selection mode
		// has ended.
		aq.id(R.id.btn_outall).text("勾选出货");
		aq.id(R.id.btn_outall_all).gone();
		aq.id(R.id.btn_outall_canecl).gone();
		for (Object obj : list) {
			HashMap<String, Object> map = DdUtil.getHashMap(obj);
			map.put("isSel", 0);
			map.put("itemSel", 0);
		}
		adapter.notifyDataSetChanged();
		aq.id(R.id.rl_btn_1).visible();
		aq.id(R.id.rl_btn_view).visible();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=true;
		// Back while shipping selection is active leaves selection mode instead of closing the
		// screen. In review mode the label reads 选中的统计, so Back falls through to the default
		// handling.
		if ( (keyCode == KeyEvent.KEYCODE_BACK)&&("选中的出货".equals(aq.id(R.id.btn_outall).getText()))) {
			btn_outall_caneclClick(null);
			flag=false;
        }
		else
		{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	public void outAll(final ArrayList<HashMap<String, Object>> outlist)
	{
		// Shows a confirmation with the user count. Only after the user confirms does it post
		// sel_addr, cid and the comma-joined uids to the bulk shipping endpoint.
		DdUtil.showDialog(mthis, "确定出货这"+outlist.size()+"个用户的订单?",new ICallBack() {		
			@Override
			public void OnCallBack() {
				StringBuffer sb=new StringBuffer();
				int i=0;
				for (Object obj : outlist) {
					HashMap<String, Object> map=DdUtil.getHashMap(obj);
					if(i==0)
						sb.append(map.get("uid"));
					else
						sb.append(","+map.get("uid"));
					i++;
				}
				Map<String, Object> pmap = new HashMap<String, Object>();
				pmap.put("sel_addr", sel_addr);
				pmap.put("cid", DdUtil.getCookId(mthis));
				pmap.put("uids", sb);
				DdUtil.getJson(mthis,DdUtil.getUrl(mthis, R.string.outAllOrderBySelAddr), pmap,DdUtil.LoadingType.SYSTEMLOADING,new OnCallBack() {
					@Override
					public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
						// On success it flags CookMainAct for refresh, leaves selection mode,
						// reloads this list and refreshes the order status; the error and progress
						// callbacks do nothing.
						DdUtil.dealStatus(mthis, j, new ICallBack() {									
									@Override
									public void OnCallBack() {
										CookMainAct.isRefresh=true;
										btn_outall_caneclClick(null);
										reload();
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
		});

	}
	
	@OnClick(R.id.btn_send)
	public void btn_sendClick(View v)
	{
		// Passes the whole loaded list, not only the checked rows, to the bulk message sender.
		messUtil.SendMsgAll(mthis,list);
	}
}
