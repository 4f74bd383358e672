/*
 * Shows the cook's own food listings in a drag-sortable list and lets them filter by name,
 * reorder, switch each item online or offline, share an item or the whole shop, and open the
 * publish screen. Data from getFoodSupplyByCid lands in list_o (every item) and list (what the
 * adapter shows); the search watcher rebuilds list from list_o. Drops and toggles rearrange list
 * and then send the new id order through doOrder. The first onResume loads with a page spinner,
 * later ones refetch silently and redraw only when the serialized response differs from the cached
 * json. The adapter and the drag controller share list.
 */
package com.calrilix.dahuo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.WebViewActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import framework.util.DdUtil;
import framework.util.DdUtil.LoadingType;
import framework.util.ICallBack;
import framework.util.OnToggleStateChangeListener;
import framework.util.ShareUtil;
import framework.util.SlideButton;
import framework.util.imgUtl;
import framework.util.messUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PublishFoodListAct extends CookMainBaseAct implements OnToggleStateChangeListener
{
	/**
	 * Raw hasNewMessage value from the last response; only "true" or "false" change the red dot,
	 * any other value leaves it as it was.
	 */
	public static  String hasNewMessage;
	/**
	 * True until the first onResume, which then does the full reloadData instead of the silent
	 * refresh.
	 */
	public boolean isRefresh_first=true;
	/**
	 * Every item from the last load; list below is the displayed subset and, after a load or
	 * filter, holds the same map objects.
	 */
	public ArrayList<HashMap<String, Object>> list_o = new ArrayList<HashMap<String, Object>>();
	public ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	String food_addr_set="";
	private ListAdapter adapter;
	DragSortListView listView;
	RelativeLayout foot;
	EditText txt_search;
	/**
	 * Set by the toggle handler just before doPub reads them to build the publish request.
	 */
	HashMap<String, Object> map_c;
	int pstatus;
	
	/**
	 * Rebuilds list from list_o by case-sensitive substring match on fname; empty text keeps every
	 * item because indexOf("") is 0. Typing "soup" keeps "Tomato soup" and drops "Fried rice".
	 */
	private TextWatcher watcher1 = new TextWatcher()
	{
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void afterTextChanged(Editable edt)
		{
			list.clear();
			for(HashMap<String, Object> map : list_o)
			{
				String fname = DdUtil.getStr(map.get("fname"));;
				if(fname.indexOf(edt.toString()) >= 0)
				{
					list.add(map);
				}
			}
			adapter.notifyDataSetChanged();
		}
	};
	
    /**
     * Reorders only when nothing is filtered out, judged by list and list_o having the same size.
     * Moving from 0 to 2 in [A,B,C] gives [B,C,A], and doOrder(1) then sends the ids in that
     * order.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
    {
        @Override
        public void drop(int from, int to)
        {
        	if(list.size()==list_o.size())
        	{
	            if (from != to)
	            {
	            	HashMap<String, Object> obj = DdUtil.getHashMap(list.get(from));
	                list.remove(from);
	                list.add(to, obj);
	                adapter.notifyDataSetChanged();
	                doOrder(1);
	            }
        	}
        	else
        	{
        		DdUtil.showTip(mthis, "搜索模式下不能排序");
        	}
        }
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate, so anything the base class does in onCreate can
        // already find this layout's views.
        setContentView(R.layout.publishfoodlist);
    	super.onCreate(savedInstanceState);
    	listView = (DragSortListView)this.findViewById(R.id.list);
    	txt_search = (EditText)this.findViewById(R.id.txt_search);
    	txt_search.addTextChangedListener(watcher1);
        // One controller serves as both float view manager and touch listener; dragging starts
        // only on a long press.
        DragSortController mController = buildController(listView);
        listView.setFloatViewManager(mController);
        listView.setOnTouchListener(mController);
        listView.setDragEnabled(true);
        listView.setDropListener(onDrop);
        mController.setDragInitMode(DragSortController.ON_LONG_PRESS);
        
		// Shared by the header, the footer and the empty-page block, all of which open the publish
		// screen.
		OnClickListener ol  = new OnClickListener(){
			public void onClick(View v) {
				DdUtil.toIntent(mthis,PublishFoodAct2.class);
			}
		};
		// The title's right button hides the red dot and opens recent contacts for "c" plus the
		// cook id.
		DdUtil.setTitle(mthis, "发布","消息", new ICallBack(){public void OnCallBack() {
			aq.id(R.id.red_mess).invisible();
			messUtil.toRecentContact(mthis,"c"+DdUtil.getCookId(mthis));
		}});
		aq.id(R.id.btn_search).clicked(new OnClickListener()
		{
			public void onClick(View v)
			{
				aq.id(R.id.rl_search).visible();
				txt_search.setFocusable(true);
				txt_search.setFocusableInTouchMode(true);
				txt_search.requestFocus();
				InputMethodManager imm = ((InputMethodManager)mthis.getSystemService(Context.INPUT_METHOD_SERVICE));
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		aq.id(R.id.btn_share).clicked(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Fetches share text for the shop; status 1 opens the share sheet with the turl
				// from the response, anything else shows the server's message.
				DdUtil.getJson(mthis,DdUtil.getUrl(mthis,R.string.getCookShareWord)+"?cid="+DdUtil.getCookId(mthis),LoadingType.SYSTEMLOADING,new OnCallBack(){
					public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) 
					{
						HashMap<String, Object> imap = DdUtil.getInfoMap(j);
						if(DdUtil.getInt(imap.get("status")) == 1)
						{
							ShareUtil.share(DdUtil.getStr(imap.get("turl")),
									 mthis, 
									 DdUtil.getCookNickname(mthis)+"-搭伙",
									 "来看看【"+DdUtil.getCookNickname(mthis)+"】的小铺吧!", 
									 imgUtl.getS200(DdUtil.getCookPic(mthis)), 
									 "http://shop.example/ffood/rest/c.do?n="+DdUtil.getCookId(mthis), 
									 DdUtil.getCookNickname(mthis),
									 null
									);
						}
						else
						{
							DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
						}
					}

					public void onGetBinError(String msg) {}
					public void onGet(int percent) {}
				});
			}
		});
		
		aq.id(R.id.img_main2).image(R.drawable.ct1_); 
		aq.id(R.id.btn_main2).textColorId(R.color.orange); 
		// The list stays hidden until a load finds at least one item.
		aq.id(R.id.list).gone();
		
		// The same footer layout is inflated twice: this copy is the footer, the next becomes the
		// header with its tip hidden.
		foot = (RelativeLayout) LayoutInflater.from(mthis).inflate(R.layout.publishfoodfooter, listView ,false);
		RelativeLayout head = (RelativeLayout) LayoutInflater.from(mthis).inflate(R.layout.publishfoodfooter, listView ,false);
		head.findViewById(R.id.rl_foot_tip).setVisibility(View.GONE);
		head.setOnClickListener(ol);
		listView.addHeaderView(head);
		listView.addFooterView(foot);
		foot.setOnClickListener(ol);
		aq.id(R.id.ll_add_page).clicked(ol);
		adapter=new ListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			// Opens the publish screen for the tapped item, passing its id as fsid and its image
			// source.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				//position 0--list.size() 当前-1
				HashMap<String, Object> map = DdUtil.getHashMap(list.get(position-1));
				Intent it = new Intent(mthis,PublishFoodAct2.class);
				it.putExtra("fsid",DdUtil.getInt(map.get("id")));
				it.putExtra("imgsrc", DdUtil.getStr(map.get("imgsrc")));
				startActivity(it);
			}
		});
		// Opens a web page for choosing pickup points, with the cook id and the URI-encoded cook
		// password as query values. It is assigned here so reloadData can attach it to ll_set_add
		// on an empty result.
		ol_ll_qhd = new OnClickListener(){public void onClick(View v) {
			Intent it = new Intent(mthis,WebViewActivity.class);
			it.putExtra("url","http://shop.example/ffood/app/foodAddrSet.jsp?cid="+DdUtil.getCookId(mthis)+"&cpass="+Uri.encode(DdUtil.getCookPass(mthis)));
			it.putExtra("tit", "取货点（可多选）");
			it.putExtra("btn", "确定");
			mthis.startActivity(it);
		}};
		aq.id(R.id.ll_qhd).clicked(ol_ll_qhd);
		if(findViewById(R.id.img_back)!=null)
		{
			// Hides the keyboard if a view has focus, brings MainAct to the front without creating
			// a new one, closes the listed activities and finishes this one.
			findViewById(R.id.img_back).setOnClickListener(new OnClickListener(){
				public void onClick(View view){
					
					if(getCurrentFocus() != null)
					{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					Intent it = new Intent(mthis, MainAct.class);
					it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					mthis.startActivity(it);
					DdUtil.cleanAct("CookMainAct,PublishFoodListAct,CookIncomeAct,HpListAct,CookMoreAct");
					finish();
				}
			});
		}
		// Cook id from the starting intent, -1 when absent; doPub sends it as opcid.
		cid =this.getIntent().getIntExtra("cid", -1);
    }
    
    int cid;
    /**
     * Saves the display order by sending the comma-separated ids of list. tip 1 shows the server
     * message when status is not 1; tip 0 ignores the reply.
     */
    private void doOrder(final int tip)
    {
		DdUtil.getJson(mthis,DdUtil.getUrl(mthis,R.string.orderFoodIndex)+"?fids="+getInts("id"),LoadingType.NOLOADING,new OnCallBack()
		{
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) 
			{
				if(tip == 1)
				{
					HashMap<String, Object> imap = DdUtil.getInfoMap(j);
					if(DdUtil.getInt(imap.get("status")) != 1)
					{
						DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
					}
				}
			}
			public void onGetBinError(String msg) {}
			public void onGet(int percent) {}
		});
    }
    
    /**
     * Joins the "id" of each entry in list order: ids 7, 3, 9 build ",7,3,9" and the leading comma
     * is cut to "7,3,9". An empty list gives "".
     */
    private String getInts(String key)
    {
    	if(list != null && list.size() > 0)
    	{
    		StringBuffer sb = new StringBuffer();
    		for(Object obj : list)
    		{
    			sb.append(","+DdUtil.getHashMap(obj).get("id"));
    		}
    		if(sb.length() > 0)
    		{
    			return sb.substring(1);
    		}
    	}
    	return "";
    }
    
	/**
	 * Full load with a page spinner. The serialized response is kept in json so onResume can tell
	 * whether later fetches changed anything.
	 */
	public void reloadData()
	{
		list.clear();
		DdUtil.getJson(mthis,DdUtil.getUrl(mthis,R.string.getFoodSupplyByCid)+"?cid="+DdUtil.getCookId(mthis),LoadingType.PAGELOADING,new OnCallBack(){
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) 
			{
				json = JSON.toJSONString(j);
				list_o = DdUtil.getResultList(j);
				list.clear();
				list.addAll(list_o);
				// An empty result hides the top bar.
				if(list.size()==0)
				{
					aq.id(R.id.rl_top).invisible();
				}
				HashMap<String, Object> imap = DdUtil.getInfoMap(j);
				DdUtil.writePreferences(mthis, "kind2_tit", DdUtil.getStr(imap.get("kind2_tit")));
				DdUtil.writePreferences(mthis, "kind2_tip", DdUtil.getStr(imap.get("kind2_tip")));
				setMessRed(imap);
				
				if(list.size()>0)
				{
					adapter.notifyDataSetChanged();
					aq.id(listView).visible();
					aq.id(R.id.ll_add_page).gone();
					// With exactly one item the bottom bar is hidden and the footer tip shown.
					if(list.size()==1)
					{	
						findViewById(R.id.rl_bot).setVisibility(View.GONE);
						foot.findViewById(R.id.rl_foot_tip).setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// Empty result: shows the add page and its tip, points ll_set_add at the
					// pickup-point page and hides ll_qhd.
					aq.id(listView).gone();
					aq.id(R.id.ll_add_page).visible();
					aq.id(R.id.ll_tip).visible();
					aq.id(R.id.ll_set_add).clicked(ol_ll_qhd);
					findViewById(R.id.ll_qhd).setVisibility(View.GONE);
				}
				setFoodAddrSet(imap);
				// The footer's add-food block appears from five items up: 5 items show it, 4 hide
				// it.
				if(list_o.size()>=5)
				{
					foot.findViewById(R.id.ll_add_food).setVisibility(View.VISIBLE);
				}
				else
				{
					foot.findViewById(R.id.ll_add_food).setVisibility(View.GONE);
				}
			}
			
			public void onGetBinError(String msg) {}
			public void onGet(int percent) {}
		});
	}
	
	OnClickListener ol_ll_qhd;
	String json="";
	boolean isCanPublish = false;
	
	@Override
	protected void onResume()
	{
		// Only the first resume does the full reload; later ones refetch without a spinner.
		if(isRefresh_first)
		{
			isRefresh_first=false;;
		    reloadData();
		}
		else
		{
		    DdUtil.getJson(mthis,DdUtil.getUrl(mthis,R.string.getFoodSupplyByCid)+"?cid="+DdUtil.getCookId(mthis),LoadingType.NOLOADING,new OnCallBack(){
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) 
			{
				// A null or unchanged response leaves the list and views untouched, so returning
				// to the screen does not reset scrolling or filtering without need.
				if(j != null && !json.equals(JSON.toJSONString(j)))
				{
					json = JSON.toJSONString(j);
					list.clear();
					HashMap<String, Object> imap = DdUtil.getInfoMap(j);
					setMessRed(imap);
					list_o = DdUtil.getResultList(j);
					list.addAll(list_o);
					if(list.size()>0)
					{
						adapter.notifyDataSetChanged();
						aq.id(listView).visible();
						aq.id(R.id.ll_add_page).gone();
						// Unlike reloadData, this path does not touch rl_top, rl_bot, ll_qhd or
						// the footer blocks.
						aq.id(R.id.ll_tip).gone();
					}
					else
					{
						aq.id(listView).gone();
						aq.id(R.id.ll_add_page).visible();
					}
					setFoodAddrSet(imap);
				}
			}
			
			public void onGetBinError(String msg) {}
			public void onGet(int percent) {}
		    });
		}
		super.onResume();
	}
	
	/**
	 * Stores the pickup-point setting in preferences; a non-empty value hides the set-address
	 * prompt, an empty one leaves its visibility unchanged.
	 */
	public void setFoodAddrSet(HashMap<String, Object> imap)
	{
		food_addr_set=DdUtil.getStr(imap.get("food_addr_set"));
		DdUtil.writePreferences(mthis, "cook_food_addr_set", food_addr_set);
		if(food_addr_set.length()>0)
		{
			aq.id(R.id.ll_set_add).gone();
		}
	}
	
	private void setMessRed(HashMap<String, Object> imap)
	{
		hasNewMessage = DdUtil.getStr(imap.get("hasNewMessage"));
		if("true".equals(hasNewMessage))
		{
			mthis.aq.id(mthis.findViewById(R.id.red_mess)).visible();
		}
		else if("false".equals(hasNewMessage))
		{
			mthis.aq.id(mthis.findViewById(R.id.red_mess)).invisible();
		}
	}
	
	/**
	 * Does nothing here.
	 */
	public void onToggleStateChange(boolean b, SlideButton sb) 
	{
	}
	
	/**
	 * Caches a row's child views so reused rows skip findViewById.
	 */
	private static class ViewHolder
	{
		ImageView imgsrc;
		TextView fname;
		View txt_sh;
		View img_tag1;
		View img_tag2;
		View img_tag4;
		ImageView img_check;
		CheckBox sb;
		View rl_check;
		View ll_add_list;
		View txt_share;
		View img_share;
		View ll_share;
		View txt_sellnum;
	}
	
	public class ListAdapter extends BaseAdapter
	{
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolder viewHolder;
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				LayoutInflater mInflater = LayoutInflater.from(mthis);
				convertView=mInflater.inflate(R.layout.publishfoodlist_item, null);
				viewHolder.txt_sh= convertView.findViewById(R.id.txt_sh);
				viewHolder.imgsrc=(ImageView)convertView.findViewById(R.id.imgsrc);
				viewHolder.fname = (TextView) convertView.findViewById(R.id.fname);
				viewHolder.img_tag1= convertView.findViewById(R.id.img_tag1);
				viewHolder.img_tag2= convertView.findViewById(R.id.img_tag2);
				viewHolder.img_tag4= convertView.findViewById(R.id.img_tag4);
				viewHolder.rl_check = convertView.findViewById(R.id.rl_check);
				viewHolder.img_check = (ImageView) convertView.findViewById(R.id.img_check);
				viewHolder.ll_add_list=convertView.findViewById(R.id.ll_add_list);
				viewHolder.ll_share=convertView.findViewById(R.id.ll_share);
				viewHolder.txt_sellnum=convertView.findViewById(R.id.txt_sellnum);
				viewHolder.txt_share=convertView.findViewById(R.id.txt_share);
				viewHolder.img_share=convertView.findViewById(R.id.img_share);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.rl_check.setTag(position);
			final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
			map.put("position", position);
			final int id=DdUtil.getInt(map.get("id"));
			final String fname = DdUtil.getStr(map.get("fname"));
			final String imgsrc = DdUtil.getStr(map.get("imgsrc"));
			
			aq.id(viewHolder.txt_sellnum).text("已售份数: "+DdUtil.getStr(map.get("sellnum")));
			aq.id(viewHolder.imgsrc).image(imgsrc);
			(aq.id(viewHolder.fname)).text(fname);
			// All type tags are hidden first because a reused row may still show the previous
			// item's tag.
			aq.id(viewHolder.img_tag1).gone();
			aq.id(viewHolder.img_tag2).gone();
			aq.id(viewHolder.img_tag4).gone();
			
			viewHolder.img_share.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					shareImg(id,imgsrc);
				}
			});
			
			// Fetches share text for this item; status 1 shares with the returned title,
			// description and picture, anything else shows the server's message.
			viewHolder.ll_share.setOnClickListener(new OnClickListener(){public void onClick(View v) 
			{
				DdUtil.getJson(mthis,DdUtil.getUrl(mthis,R.string.getFoodShareWord)+"?fid="+id,LoadingType.SYSTEMLOADING,new OnCallBack(){
					public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) 
					{
						HashMap<String, Object> imap = DdUtil.getInfoMap(j);
						if(DdUtil.getInt(imap.get("status")) == 1)
						{
							ShareUtil.share(DdUtil.getStr(imap.get("turl")),
									 mthis, 
									 DdUtil.getStr(imap.get("tit")),
									 DdUtil.getStr(imap.get("desc")), 
									 DdUtil.getStr(imap.get("pic")),
									 "http://shop.example/ffood/rest/f.do?n="+id,
									 fname,
									 ""
									);
						}
						else
						{
							DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
						}
					}

					public void onGetBinError(String msg) {}
					public void onGet(int percent) {}
				});
			}});
			
			int type = DdUtil.getInt(map.get("type"));
			int status = DdUtil.getInt(map.get("status"));
			// Status -2 marks the item rejected in red and -1 as pending review in orange; both
			// hide the share controls. Any other status shows them and hides the label.
			if(status == -2)
			{
				aq.id(viewHolder.txt_sh).text("(未通过)").textColor(0xFFFF0000);
				viewHolder.txt_sh.setVisibility(View.VISIBLE);
				viewHolder.img_share.setVisibility(View.INVISIBLE);
				viewHolder.ll_share.setVisibility(View.INVISIBLE);
			}
			else if(status == -1)
			{
				viewHolder.txt_sh.setVisibility(View.VISIBLE);
				aq.id(viewHolder.txt_sh).text("(审核中)").textColorId(R.color.orange);
				viewHolder.img_share.setVisibility(View.INVISIBLE);
				viewHolder.ll_share.setVisibility(View.INVISIBLE);
			}
			else
			{
				viewHolder.img_share.setVisibility(View.VISIBLE);
				viewHolder.ll_share.setVisibility(View.VISIBLE);
				viewHolder.txt_sh.setVisibility(View.GONE);
			}
			// Types 1, 2 and 4 each show one tag image; any other type shows none.
			switch(type)
			{
			    case 1:aq.id(viewHolder.img_tag1).visible();break;
			    case 2:aq.id(viewHolder.img_tag2).visible();break;
			    case 4:aq.id(viewHolder.img_tag4).visible();break;
			}
			int itemPstatus = DdUtil.getInt(map.get("pstatus"));
			viewHolder.rl_check.setTag(position);
			
			// The switch image's tag mirrors pstatus, 1 for online and 0 for offline, and the
			// click handler reads it to decide the direction.
			if(itemPstatus == 1)
			{
				aq.id(viewHolder.img_check).image(R.drawable.xitong_kai);
				aq.id(viewHolder.img_check).tag(1);
			}
			else
			{
				aq.id(viewHolder.img_check).image(R.drawable.xitong_guan);
				aq.id(viewHolder.img_check).tag(0);
			}
				
			aq.id(viewHolder.rl_check).clicked(new OnClickListener(){
				public void onClick(View v)
				{
				    final ImageView img = (ImageView) v.findViewById(R.id.img_check);
				    int tag = (Integer) img.getTag();
				    
				    // Shared state is reset before each toggle, so doPub never reads leftovers
				    // from an earlier toggle.
				    isCanPublish = false;
				    pstatus = 0;
				    map_c = null;
				    
					if(tag != 1)
					{
						 int pos = (Integer) v.getTag();
						 DdUtil.getHashMap(list.get(pos));

						 aq.id(img).image(R.drawable.xitong_kai);
						 pstatus = 1;
						 aq.id(img).tag(pstatus);
						 isCanPublish = true;
						 
						 // move the item in front of the first offline one
						 int i = 0;
						 // Counts the leading online items. With pstatus [1,1,0,0], switching on
						 // the item at index 3 stops at index 2, so a copy of it goes in at 2 and
						 // it becomes the last online item.
						 for(HashMap<String, Object> other : list)
						 {
							int otherPstatus = DdUtil.getInt(other.get("pstatus"));
							if(otherPstatus == 0)
							{
								break;
							}
							else
							{
								i++;
							}
						}
						int toIndex = i;
						 
						map.put("pstatus", pstatus);
						// A shallow copy takes the old map's place, so the drag and publish code
						// see the updated pstatus.
						map_c = (HashMap<String, Object>) map.clone();
						list.remove(map);
						list.add(toIndex, map_c);
						doPub();
					}
					else
					{
		                // Going offline needs a confirmation; nothing changes if the dialog is
		                // dismissed.
		                DdUtil.showDialog(mthis, "您确定要下线该商品吗?", new ICallBack()
		                {
							public void OnCallBack() 
							{
								aq.id(img).image(R.drawable.xitong_guan);
								pstatus = 0;
								aq.id(img).tag(pstatus);
								isCanPublish = true;
								int i = 0;
								// The count runs before this item's pstatus is set to 0, so it
								// still counts itself. With [1,1,1,0], switching off index 0 gives
								// i = 3 and toIndex 2; after removal it lands at index 2, the
								// first offline slot. The clamp keeps toIndex at 0 when no leading
								// item is online.
								for(HashMap<String, Object> other : list)
								{
									int otherPstatus = DdUtil.getInt(other.get("pstatus"));
									if(otherPstatus == 0)
									{
										break;
									}
									else
									{
										i++;
									}
								}
								int toIndex = i - 1;
								if(toIndex < 0)
								{
									toIndex = 0;
								}
								map.put("pstatus", pstatus);
								
								map_c = (HashMap<String, Object>) map.clone();
								list.remove(map);
								list.add(toIndex, map_c);
								doPub();
							}
		                });
			
					}
				}
				// Sends a single item's id with its new pstatus and the opcid from the intent,
				// showing the server's message whatever the status. The list is then redrawn and
				// the new order saved silently with doOrder(0).
				protected void doPub()
				{
					if(PublishFoodListAct.this.isCanPublish)
					{
						String fsid = DdUtil.getStr(map_c.get("id"));
						DdUtil.getJson(mthis,DdUtil.getUrl(mthis,R.string.publishFood)+"?fsids="+fsid+"&pstatuses="+pstatus+"&opcid="+cid,LoadingType.NOLOADING,new OnCallBack(){
						public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) 
						{
							HashMap<String, Object> imap = DdUtil.getInfoMap(j);
							if(DdUtil.getInt(imap.get("status")) == 1)
							{
							}
							DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
						}
						
						public void onGetBinError(String msg) {}
						public void onGet(int percent) {}
					    });
					}
					adapter.notifyDataSetChanged();
					doOrder(0);
				}
			});
			
		    // Tag views are removed and rebuilt on every bind since rows are reused.
		    LinearLayout ll_tags = (LinearLayout) convertView.findViewById(R.id.ll_tags);
		    ll_tags.removeAllViews();
		    ArrayList<String> tags = DdUtil.getListStr(map.get("tags"));
		    if(tags.size() > 0)
		    {
		    	for(String tag : tags)
		    	{
					LayoutInflater mInflater = LayoutInflater.from(mthis);
					View item = mInflater.inflate(R.layout.publishfoodlist_item_tagitem, (ViewGroup) convertView, false);
					aq.id(item.findViewById(R.id.txt_tag)).text(tag);
					ll_tags.addView(item);
		    	}
		    }

			return convertView;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Ids are just positions, so they shift whenever the list is reordered or filtered.
			return position;
		}
	}
	
	/**
	 * Builds the drag controller and also empties list; it runs in onCreate before any load.
	 */
	public DragSortController buildController(DragSortListView dslv)
	{
		MyDSController c = new MyDSController(dslv);
		list.clear();
		return c;
	}
	
	/**
	 * Drags start from the rl_main view. The floating copy is built with adapter.getView and a
	 * null convertView, so the dragged row never reuses a list row.
	 */
	private class MyDSController extends DragSortController
	{
	    DragSortListView mDslv;
		public MyDSController(DragSortListView dslv)
		{
			super(dslv);
            setDragHandleId(R.id.rl_main);
            mDslv = dslv;
		}

		@Override
		public View onCreateFloatView(int position)
		{
    		View v = PublishFoodListAct.this.adapter.getView(position, null, mDslv);
            return v;
		}
		
		@Override
		public void onDestroyFloatView(View floatView)
		{
		}

		@Override
		public int startDragPosition(MotionEvent ev)
		{
		    // The result is the drag-handle hit position; the width check below does not change
		    // it.
		    int res = super.dragHandleHitPosition(ev);
		    int x = (int) ev.getX();
		    int gwid=mDslv.getWidth()/3;
		    if(x<gwid)
		    {
		    }
		    return res;
		}
	}
	
	/**
	 * Opens the QR share screen with the food id and the image source passed through
	 * imgUtl.getS500.
	 */
	private void shareImg(final int fid,String imgsrc)
	{
		Intent it = new Intent(mthis,FoodShareQrAct.class);
		it.putExtra("fid", fid);
		it.putExtra("fpic", imgUtl.getS500(imgsrc));
		startActivity(it);
	}
}
