/*
 * Drives a filterable list screen with a search box, saved search history, two option tabs, a
 * category grid and a map shortcut. Filter state (q, p1, p2, fcate, ismy) comes from the launching
 * intent, and setTab paints the tabs from it. Filter and search actions end in one of two ways. On
 * a NeiListAct they update the fields and reload in place through netErrorFun, which clears the
 * list and calls getJson. On other screens toNeiList or toNeighbourListAct pass the same state as
 * extras and finish this screen. Categories are loaded once from the server into gridview and the
 * shared static FiltPageListAct.fklist, which setTab also reads to label the category tab.
 */
package com.taldario.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.bean.SearchItem_nei;
import com.calrilix.dahuo.BaseMapDemo;
import com.calrilix.dahuo.BindNeighbourAct;
import com.calrilix.dahuo.NeiListAct;
import com.calrilix.dahuo.NeighbourListAct;
import com.calrilix.dahuo.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NeiFiltPageListAct extends PageListAct{
	
	/**
	 * Container for the search history rows; intiHistory rebuilds it and the search field's focus
	 * listener shows or hides it.
	 */
	LinearLayout ll_search_his;
	/**
	 * Local database holding SearchItem_nei history rows.
	 */
	protected DbUtils db;
	/**
	 * Read from the intent; when false, onCreate fills lat and lng from the current position and
	 * the search hint speaks of searching nearby.
	 */
	boolean ismy;
	protected EditText txt_search;
		
	/**
	 * Current query text; it is forwarded as the "q" extra by toNeiList.
	 */
	protected String q="";
	/**
	 * Selected index of the first option tab, 0 to 5 in setTab; onCreate overwrites it from the
	 * intent with a default of 5, not this initial 1.
	 */
	protected int p1=1;
	protected int p2=3;
	/**
	 * A value of 0 matches the synthetic "all categories" entry that intiFilt adds with id 0.
	 */
	public int fcate=0;//分类id
	/**
	 * Both stay at -1 when ismy is true, because onCreate fills them only for the non-ismy case.
	 */
	protected double lat=-1,lng=-1;//搜索离自己

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noDataMsg="暂无美食哦，请修改筛选条件再看看吧！^~^";
		ll_search_his=(LinearLayout)findViewById(R.id.ll_search_his);
		db=DbUtils.create(mthis);
		// Keeps a query helper the superclass may already have set up and creates one only when
		// none exists.
		if (aq==null){
			aq=new MyQuery(this);
		}
		
		aq.id(R.id.ll_clear).clicked(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing both the field and q and then searching reloads with no query on a
				// NeiListAct, or reopens the list without a "q" extra elsewhere.
				aq.id(R.id.txt_search).text("");
				q="";
				btn_searchClick();
			}
		});
		
		txt_search=(EditText)findViewById(R.id.txt_search);
		OnFocusChangeListener fol = new OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (hasFocus) {
		        	intiHistory();
		        	aq.id(ll_search_his).visible();
		        }else{
		        	aq.id(ll_search_his).gone();
		        }
		    }
		};
		txt_search.setOnFocusChangeListener(fol);
		watchSearch();
		txt_search.addTextChangedListener(mTextWatcher);
		
		// The intent values replace the field defaults, so p1 becomes 5 and p2 becomes 3 when no
		// extra is passed.
		q=DdUtil.getStr(getIntent().getStringExtra("q"));
		aq.id(txt_search).text(q);
		p1=getIntent().getIntExtra("p1",5);
		p2=getIntent().getIntExtra("p2",3);
		fcate=getIntent().getIntExtra("fcate",0);
		ismy=getIntent().getBooleanExtra("ismy", false);
		setTab();
		if (!ismy){
			txt_search.setHint("在当前位置附近搜索");
			// getXy_baidu returns longitude at index 0 and latitude at index 1, as the two
			// assignments below read them.
			double xy[]=DdUtil.getXy_baidu(mthis);
			lat=xy[1];
			lng=xy[0];
		}
		if (mthis instanceof NeiListAct){
			aq.id(R.id.txt_btn1).gone();
		}
		// Opens the map centred on the first list item's "location" when there is one, and passes
		// the list URL with a page size of 200 so the map can fetch more points than one page.
		aq.id(R.id.txt_btn1).clicked(new OnClickListener(){
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				Intent  intent = new Intent(mthis,BaseMapDemo.class);
				HashMap<String, Object> map_=	list.size()>0 ? DdUtil.getHashMap(list.get(0)) : new HashMap<String, Object>();
				if (map_.get("location")!=null){
					HashMap<String, Object> location = DdUtil.getHashMap(map_.get("location"));
					intent.putExtra("lng", DdUtil.getDouble(location.get("lng")));
					intent.putExtra("lat", DdUtil.getDouble(location.get("lat")));
				}
				intent.putExtra("key", "");
				intent.putExtra("url", burl+"&pagesize=200");
				startActivity(intent);
			}
		});
		// Moves focus to the tab bar so the search field starts unfocused and the history panel
		// stays hidden.
		aq.id(R.id.ll_tab).Focus();
		// The superclass onCreate runs only after the filter state from the intent is in place.
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Resets all dropdowns and the dim overlay, then for each of the two option groups turns every
	 * entry black, hides its marker, highlights the entry whose index equals p1 or p2 and copies
	 * that entry's text onto the tab button. For example, p2 = 1 highlights t_txt_2_2 and puts its
	 * text on t_btn_2. An index outside the switch leaves str empty, or holding the first group's
	 * text for the second button. The category tab is labelled from the first fklist entry whose
	 * id equals fcate.
	 */
	public void setTab(){
		aq.id(R.id.ll_btn_1_d).gone();
		aq.id(R.id.ll_btn_2_d).gone();
		aq.id(R.id.ll_btn_3_d).gone();
		aq.id(R.id.black_back).gone();
		String str="";
		aq.id(R.id.t_txt_1_1).textColorId(R.color.black);
		aq.id(R.id.t_txt_1_2).textColorId(R.color.black);
		aq.id(R.id.t_txt_1_3).textColorId(R.color.black);
		aq.id(R.id.t_txt_1_4).textColorId(R.color.black);
		aq.id(R.id.t_txt_1_5).textColorId(R.color.black);
		aq.id(R.id.t_txt_1_6).textColorId(R.color.black);
		
		aq.id(R.id.t_txt_1_1g).invisible();
		aq.id(R.id.t_txt_1_2g).invisible();
		aq.id(R.id.t_txt_1_3g).invisible();
		aq.id(R.id.t_txt_1_4g).invisible();
		aq.id(R.id.t_txt_1_5g).invisible();
		aq.id(R.id.t_txt_1_6g).invisible();
		switch (p1) {
		case 0:
			str = aq.id(R.id.t_txt_1_1).getText().toString();
			aq.id(R.id.t_txt_1_1).textColorId(R.color.orange);
			aq.id(R.id.t_txt_1_1g).visible();
			break;
		case 1:
			str = aq.id(R.id.t_txt_1_2).getText().toString();
			aq.id(R.id.t_txt_1_2).textColorId(R.color.orange);
			aq.id(R.id.t_txt_1_2g).visible();
			break;
		case 2:
			str = aq.id(R.id.t_txt_1_3).getText().toString();
			aq.id(R.id.t_txt_1_3).textColorId(R.color.orange);
			aq.id(R.id.t_txt_1_3g).visible();
			break;
		case 3:
			str = aq.id(R.id.t_txt_1_4).getText().toString();
			aq.id(R.id.t_txt_1_4).textColorId(R.color.orange);
			aq.id(R.id.t_txt_1_4g).visible();
			break;
		case 4:
			str = aq.id(R.id.t_txt_1_5).getText().toString();
			aq.id(R.id.t_txt_1_5).textColorId(R.color.orange);
			aq.id(R.id.t_txt_1_5g).visible();
			break;
		case 5:
			str = aq.id(R.id.t_txt_1_6).getText().toString();
			aq.id(R.id.t_txt_1_6).textColorId(R.color.orange);
			aq.id(R.id.t_txt_1_6g).visible();
			break;
		}
		aq.id(R.id.t_btn_1).text(str);

		aq.id(R.id.t_txt_2_1).textColorId(R.color.black);
		aq.id(R.id.t_txt_2_2).textColorId(R.color.black);
		aq.id(R.id.t_txt_2_3).textColorId(R.color.black);
		aq.id(R.id.t_txt_2_4).textColorId(R.color.black);
		aq.id(R.id.t_txt_2_1g).invisible();
		aq.id(R.id.t_txt_2_2g).invisible();
		aq.id(R.id.t_txt_2_3g).invisible();
		aq.id(R.id.t_txt_2_4g).invisible();
		switch (p2) {
		case 0:
			str = aq.id(R.id.t_txt_2_1).getText().toString();
			aq.id(R.id.t_txt_2_1).textColorId(R.color.orange);
			aq.id(R.id.t_txt_2_1g).visible();
			break;
		case 1:
			str = aq.id(R.id.t_txt_2_2).getText().toString();
			aq.id(R.id.t_txt_2_2).textColorId(R.color.orange);
			aq.id(R.id.t_txt_2_2g).visible();
			break;
		case 2:
			str = aq.id(R.id.t_txt_2_3).getText().toString();
			aq.id(R.id.t_txt_2_3).textColorId(R.color.orange);
			aq.id(R.id.t_txt_2_3g).visible();
			break;
		case 3:
			str = aq.id(R.id.t_txt_2_4).getText().toString();
			aq.id(R.id.t_txt_2_4).textColorId(R.color.orange);
			aq.id(R.id.t_txt_2_4g).visible();
			break;
		}
		aq.id(R.id.t_btn_2).text(str);
		
		if (FiltPageListAct.fklist.size()>0){
			// 找到名字
			for (HashMap<String, Object> map : FiltPageListAct.fklist) {
				int fcate_ = DdUtil.getInt(map.get("id"));
				if (fcate==fcate_){
					aq.id(R.id.t_btn_3).text(DdUtil.getStr(map.get("cate_name")));
					break;
				}
			}
		}

	}
	
	/**
	 * Applies a changed option in place on a NeiListAct; any other screen hands the new p1 or p2
	 * to a fresh NeiListAct instead.
	 */
	public void dealClick(){
		if (this instanceof NeiListAct){
			netErrorFun();
		}else{
			toNeiList(null);
		}
	}

	@Override
	public void netErrorFun(){
		setTab();
		if (findViewById(R.id.tip_nodata) != null) {
			findViewById(R.id.tip_nodata).setVisibility(View.GONE);
		}
		list.clear();
		topage=1;
		getJson();
	}

	/**
	 * Any edit to the search text closes all four dropdown panels and the dim overlay.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence arg0, int start, int before,
				int count) {
		}
		@Override
		public void afterTextChanged(Editable arg0) {
			aq.id(R.id.ll_btn_1_d).gone();
			aq.id(R.id.ll_btn_2_d).gone();
			aq.id(R.id.ll_btn_3_d).gone();
			aq.id(R.id.ll_btn_4_d).gone();
			aq.id(R.id.black_back).gone();
		}
	};
	
	/**
	 * Reads the field into q first, so both branches use the text as typed. On a NeiListAct it
	 * hides the keyboard, reloads, stores the query in history, closes the history panel and moves
	 * focus to the tab bar; elsewhere it opens NeiListAct with the query.
	 */
	protected void btn_searchClick() {
		String txt=DdUtil.getStr(aq.id(txt_search).getText());
		q=txt;
		if (mthis instanceof NeiListAct){
			InputMethodManager imm = (InputMethodManager)txt_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txt_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			DdUtil.hideboardOfDlg(mthis, aq.id(txt_search).getEditText());
			netErrorFun();
            
            saveHis();
            aq.id(ll_search_his).gone();
            aq.id(R.id.ll_tab).Focus();
		}else{
			toNeiList(q);
		}
	}
	
	/**
	 * Pressing the keyboard's search action runs the search and reports the event as handled;
	 * other actions are left unhandled.
	 */
	public void watchSearch(){
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean res=false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					btn_searchClick();
					res= true;
				}
				return res;
			}
		});

		// Besides toggling the history panel with focus, any focus change also closes the dropdown
		// panels and the overlay.
		txt_search.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					intiHistory();
					aq.id(ll_search_his).visible();
				}else{
					aq.id(ll_search_his).gone();
				}
				aq.id(R.id.ll_btn_1_d).gone();
				aq.id(R.id.ll_btn_2_d).gone();
				aq.id(R.id.ll_btn_3_d).gone();
				aq.id(R.id.ll_btn_4_d).gone();
				aq.id(R.id.black_back).gone();
			}
		});
	}

	/**
	 * Saves the current text as a history entry only when no row with exactly the same q exists,
	 * and rebuilds the visible history only in that case. Database errors are printed and
	 * otherwise ignored.
	 */
	protected void saveHis(){
		try {
			List<SearchItem_nei> list_s = db.findAll(Selector.from(SearchItem_nei.class).where("q", "=",aq.id(txt_search).getText().toString()));
			if (list_s == null||list_s.size() == 0) {
				SearchItem_nei item=new SearchItem_nei(aq.id(txt_search).getText().toString());
				db.save(item);
				intiHistory();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the history panel from all saved rows ordered by id descending, one clickable row
	 * per query. Tapping a row puts its text in the field and searches again. A final "clear
	 * history" row is added only when at least one entry exists; after a confirmation dialog it
	 * deletes every row and empties the panel.
	 */
	private void intiHistory(){
        try {
            List<SearchItem_nei> list_s = db.findAll(Selector.from(SearchItem_nei.class).orderBy("id",true));
            ll_search_his.removeAllViews();
            if (list_s != null&&list_s.size() > 0) {
            	for (final SearchItem_nei searchItem : list_s) {
        			View v = aq.inflate(null, R.layout.search_his_item, null);
                    aq.id(v.findViewById(R.id.his_name)).text(searchItem.getQ());
                    aq.id(v).clicked(new OnClickListener(){
    					@Override
    					public void onClick(View v) {
    						try {
    	                        aq.id(txt_search).text(searchItem.getQ());
                                btn_searchClick();
    						} catch (Exception e) {
    							e.printStackTrace();
    						}
    					}
                    });
        			ll_search_his.addView(v);
        		}
            	View v = aq.inflate(null, R.layout.search_his_item, null);
                aq.id(v.findViewById(R.id.his_name)).text("清空搜索历史");
                aq.id(v).clicked(new OnClickListener(){
					@Override
					public void onClick(View v) {
	    				DdUtil.showDialog(mthis, "确定要清空搜索历史吗?", new ICallBack() {
							@Override
							public void OnCallBack() {
	    		            try {
	    						db.deleteAll(SearchItem_nei.class);
	                            ll_search_his.removeAllViews();
	    					} catch (DbException e) {
	    						e.printStackTrace();
	    					}
							}
						});
					}
                });
    			ll_search_his.addView(v);
            }
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onGetJson(String url, JsonResult4 j, @SuppressWarnings("rawtypes") AjaxStatus status) {
		intiFilt();
		super.onGetJson(url, j, status);
	}
	
	/**
	 * Records the category in fklist and binds it to cell 1, 2 or 3 of a three-cell grid row.
	 * Tapping the cell sets fcate to the category id and labels the category tab. It then turns
	 * the txt view of every grid child black and the tapped cell's txt orange, and reloads.
	 */
	private void doadd(final HashMap<String, Object> hashMap,View v,int pos){
		FiltPageListAct.fklist.add(hashMap);
		android.view.View ll=null;
		switch (pos) {
		case 1:ll=v.findViewById(R.id.ll1);
			aq.id(v.findViewById(R.id.txt1)).text(DdUtil.getStr(hashMap.get("cate_name")));
			break;
		case 2:ll=v.findViewById(R.id.ll2);
			aq.id(v.findViewById(R.id.txt2)).text(DdUtil.getStr(hashMap.get("cate_name")));
			break;
		case 3:ll=v.findViewById(R.id.ll3);
			aq.id(v.findViewById(R.id.txt3)).text(DdUtil.getStr(hashMap.get("cate_name")));
			break;
		}
		if (ll!=null){
			ll.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					fcate=DdUtil.getInt(hashMap.get("id"));
					aq.id(R.id.t_btn_3).text(DdUtil.getStr(hashMap.get("cate_name")));
					
					for (int i = 0; i < gridview.getChildCount(); i++) {
						aq.id(gridview.getChildAt(i).findViewById(R.id.txt)).textColorId(R.color.black);
					}
					aq.id(v.findViewById(R.id.txt)).textColorId(R.color.orange);
					netErrorFun();
				}
			});
		}
	}
	
	/**
	 * Category grid; it stays null until the first category response arrives, and that null check
	 * is what stops the categories from being fetched again.
	 */
	private LinearLayout gridview;
	protected void intiFilt(){
		//美食分类
		if (gridview==null){
			OnCallBack callBack = new OnCallBack() {
				@Override
				public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
					if (gridview==null){
						gridview=(LinearLayout) findViewById(R.id.gridview);
					}
					
					// The rebuild starts with fklist and the grid emptied, so entries from an
					// earlier load are not duplicated.
					ArrayList<HashMap<String, Object>> rlist=DdUtil.getResultList(j);
					FiltPageListAct.fklist.clear();
					gridview.removeAllViews();

					int cnt=0;
					// Group headers cycle through these four colours by group index, so the fifth
					// group (cnt 4) reuses the first colour.
					int[] ranColor={0xffffede4,0xffd9e8ff,0xffe1ffd9,0xffffe8e8};
					// First row holds only the "all categories" entry with id 0; its second and
					// third cells are hidden.
					android.view.View v0 = aq.inflate(null, R.layout.fkindlist_item, null);
					HashMap<String, Object> map_00=new HashMap<String, Object>();
					map_00.put("id",0);
					map_00.put("cate_name","全部分类");
					doadd(map_00,v0,1);
					v0.findViewById(R.id.ll2).setVisibility(View.GONE);
					v0.findViewById(R.id.ll3).setVisibility(View.GONE);
					gridview.addView(v0);
					
					for (HashMap<String, Object> map : rlist) {
						String txt=DdUtil.getStr(map.get("txt"));
						android.view.View v = aq.inflate(null, R.layout.fkindlist_tit, null);
						aq.id(v.findViewById(R.id.txt)).text(txt);
						v.findViewById(R.id.ll_txt).setBackgroundColor(ranColor[cnt%4]);
						gridview.addView(v);
						
						// Header entries carry only "txt" and no id, so they sit in fklist between
						// the category entries of each group.
						HashMap<String, Object> map_t=new HashMap<String, Object>();
						map_t.put("txt",txt);
						FiltPageListAct.fklist.add(map_t);
						
						
						final ArrayList<HashMap<String, Object>> list_c=DdUtil.getList(map.get("list"));
						// Lays out a group's categories three per row. With 5 entries, the row at
						// i = 0 gets entries 0, 1 and 2, and the row at i = 3 gets entries 3 and 4
						// with cell 3 hidden.
						for (int i = 0; i < list_c.size();i+=3) {
							android.view.View v_c = aq.inflate(null, R.layout.fkindlist_item, null);
							if (i<list_c.size()){
								doadd(list_c.get(i),v_c,1);
							}
							if (i+1<list_c.size()){
								doadd(list_c.get(i+1),v_c,2);
							}else{
								v_c.findViewById(R.id.ll2).setVisibility(View.GONE);
							}
							if (i+2<list_c.size()){
								doadd(list_c.get(i+2),v_c,3);
							}else{
								v_c.findViewById(R.id.ll3).setVisibility(View.GONE);
							}
							gridview.addView(v_c);
						}
						
						cnt++;
					}
						
					// A blank white header is added after the last group.
					android.view.View view = aq.inflate(null, R.layout.fkindlist_tit, null);
					aq.id(view.findViewById(R.id.txt)).text("");
					view.findViewById(R.id.ll_txt).setBackgroundColor(0xffffffff);
					gridview.addView(view);
				}
				@Override
				public void onGetBinError(String msg) {
				}
				@Override
				public void onGet(int percent) {
				}
			};
			
			String url_ = DdUtil.getUrl(mthis, R.string.getFoodCates);
			url_+="?isnew=1";
			DdUtil.getJson(mthis, url_, callBack);
		}
		
		// Registering a listener makes the detail panel clickable, so taps inside it are consumed
		// by the panel itself.
		aq.id(R.id.ll_tab_out_detail).clicked(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// do nothing
			}
		});
		// Each option below stores its index in p1 or p2 and then applies it through dealClick.
		aq.id(R.id.t_txt_1_1).clicked(new OnClickListener(){
			@Override
			public void onClick(View v) {
				p1=0;
				dealClick();
			}
		});
		aq.id(R.id.t_txt_1_2).clicked(new OnClickListener(){
			@Override
			public void onClick(View v) {
				p1=1;
				dealClick();
			}
		});
		aq.id(R.id.t_txt_1_3).clicked(new OnClickListener(){
			@Override
			public void onClick(View v) {
				p1=2;
				dealClick();
			}
		});
		aq.id(R.id.t_txt_1_4).clicked(new OnClickListener(){
			@Override
			public void onClick(View v) {
				p1=3;
				dealClick();
			}
		});
		aq.id(R.id.t_txt_1_5).clicked(new OnClickListener(){
			@Override
			public void onClick(View v) {
				p1=4;
				dealClick();
			}
		});
		
		aq.id(R.id.t_txt_2_1).clicked(new OnClickListener(){
			@Override
			public void onClick(View v) {
				p2=0;
				dealClick();
			}
		});
		aq.id(R.id.t_txt_2_2).clicked(new OnClickListener(){
			@Override
			public void onClick(View v) {
				p2=1;
				dealClick();
			}
		});
		aq.id(R.id.t_txt_2_3).clicked(new OnClickListener(){
			@Override
			public void onClick(View v) {
				p2=2;
				dealClick();
			}
		});
		aq.id(R.id.t_txt_2_4).clicked(new OnClickListener(){
			@Override
			public void onClick(View v) {
				p2=3;
				dealClick();
			}
		});
		
		// The three tab buttons open their own dropdown on a NeiListAct after restBtn closes the
		// others; on other screens they open NeiListAct instead.
		aq.id(R.id.ll_btn_1).clicked(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mthis instanceof NeiListAct){
					restBtn();
					aq.id(R.id.ll_btn_1_d).visible();
				}else{
					toNeiList(null);
				}
			}
		});
		aq.id(R.id.ll_btn_2).clicked(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mthis instanceof NeiListAct){
					restBtn();
					aq.id(R.id.ll_btn_2_d).visible();
				}else{
					toNeiList(null);
				}
			}
		});
		aq.id(R.id.ll_btn_3).clicked(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mthis instanceof NeiListAct){
					restBtn();
					aq.id(R.id.ll_btn_3_d).visible();
				}else{
					toNeiList(null);
				}
			}
		});
		// The fourth button acts only on a NeiListAct, where it leaves for the neighbourhood list
		// or the bind screen.
		aq.id(R.id.ll_btn_4).clicked(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mthis instanceof NeiListAct){
					toNeighbourListAct();
				}
			}
		});
	}
	
	/**
	 * Chooses the target screen: a logged-in user, or a guest with a saved "bnid", goes to
	 * NeighbourListAct; a guest with an empty "bnid" goes to BindNeighbourAct. The current filters
	 * go along as extras, and this screen finishes with no transition animation.
	 */
	protected void toNeighbourListAct() {
		Intent it;
		if (DdUtil.isUserLogin(mthis)){
			it = new Intent(mthis, NeighbourListAct.class);
			it.putExtra("ismy", true);
		}else{
			String bnid = DdUtil.readPreferences(mthis, "bnid");
			if (bnid.length()==0){
				it = new Intent(mthis, BindNeighbourAct.class);
			}else{
				it = new Intent(mthis, NeighbourListAct.class);
				it.putExtra("ismy", true);
			}
		}
		it.putExtra("p1", p1);
		it.putExtra("p2", p2);
		it.putExtra("fcate", fcate);
		// NeighbourListAct receives this screen's own ismy, over the ismy = true put above;
		// BindNeighbourAct keeps its default (ismy), so the choice is saved as my neighbourhood.
		if (it.getComponent().getClassName().equals(NeighbourListAct.class.getName()))
			it.putExtra("ismy", ismy);
		startActivity(it);
		finish();
		overridePendingTransition(0,0);
	}

	/**
	 * Opens the list screen with the current filters and ismy; "q" is added only for a non-empty
	 * query, so the target falls back to an empty string. This screen then finishes with no
	 * transition animation.
	 */
	protected void toNeiList(String q_) {
		Intent it = new Intent(mthis, NeiListAct.class);
		it.putExtra("p1", p1);
		it.putExtra("p2", p2);
		it.putExtra("fcate", fcate);
		if (DdUtil.getStr(q_).length()>0){
			it.putExtra("q", q_);
		}
		it.putExtra("ismy", ismy);
		mthis.startActivity(it);
		finish();
		overridePendingTransition(0,0);
	}
	
	/**
	 * Closes every dropdown, shows the dim overlay and hides the no-data and network-error views
	 * before one dropdown is opened. Tapping the overlay closes everything again. When no category
	 * is chosen, the first grid row's text is highlighted.
	 */
	public void restBtn() {
		aq.id(R.id.ll_btn_1_d).gone();
		aq.id(R.id.ll_btn_2_d).gone();
		aq.id(R.id.ll_btn_3_d).gone();
		aq.id(R.id.ll_btn_4_d).gone();
		aq.id(R.id.black_back).visible();
		aq.id(R.id.tip_nodata).gone();
		aq.id(R.id.error_net).gone();
		aq.id(R.id.black_back).clicked(new OnClickListener() {
			public void onClick(View v) {
				aq.id(R.id.ll_btn_1_d).gone();
				aq.id(R.id.ll_btn_2_d).gone();
				aq.id(R.id.ll_btn_3_d).gone();
				aq.id(R.id.ll_btn_4_d).gone();
				aq.id(R.id.black_back).gone();
			}
		});
		
		if (fcate == 0 && gridview != null && gridview.getChildCount( )> 0) {
			aq.id(gridview.getChildAt(0).findViewById(R.id.txt)).textColorId(R.color.orange);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the overlay is showing, back only closes the panels and returns without calling
		// the superclass, so the screen stays open.
		if(keyCode == KeyEvent.KEYCODE_BACK && aq.id(R.id.black_back).isVisible()){
			aq.id(R.id.ll_btn_1_d).gone();
			aq.id(R.id.ll_btn_2_d).gone();
			aq.id(R.id.ll_btn_3_d).gone();
			aq.id(R.id.ll_btn_4_d).gone();
			aq.id(R.id.black_back).gone();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
