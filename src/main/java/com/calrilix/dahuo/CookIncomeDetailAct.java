/*
 * Lists a cook's income records page by page and lets the user filter them by one of three types.
 * It relies on PageListAct for paging, the shared list, the request url and netErrorFun. onCreate
 * builds url_base with the cook's credentials and sets url to the default type before calling
 * super.onCreate. Each tab click stores a new itype, restyles the tabs and reloads. OnGetJson
 * appends each page's rows to the shared list, and ListAdapter formats the price column from that
 * same list.
 */
package com.calrilix.dahuo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.taldario.act.PageListAct;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CookIncomeDetailAct extends PageListAct {
    View t_btn_1,t_btn_2,t_btn_3;
    /**
     * Tab mapping: first button 3, second 2, third 1; the default 3 matches the first tab.
     */
    int itype = 3;		//前端页面选择的类型
    String url_base;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
        setContentView(R.layout.cookincome_detail_list);  		
		aq = new MyQuery(this);
		listView = aq.id(R.id.list).getListView();
        noDataMsg = "暂无记录";
  		
        t_btn_1 =findViewById(R.id.t_btn_1); 
        t_btn_2 =findViewById(R.id.t_btn_2); 
        t_btn_3 =findViewById(R.id.t_btn_3);        
        // url_base ends with "&itype=", so appending the type number completes it; for example,
        // itype 3 gives "...&itype=3".
        url_base = DdUtil.getUrl(mthis, R.string.getCookIncomeListApp) + "?cid=" + DdUtil.getCookId(mthis)
        		+ "&cpass=" + Uri.encode(DdUtil.getCookPass(mthis)) 
        		+  "&itype=";
  		this.url = url_base + this.itype; 
  		super.onCreate(savedInstanceState);
  		
        // The adapter reads the parent's list, the same list OnGetJson appends to, so new pages
        // show up without copying.
        adapter = new ListAdapter(mthis, list,		//list 由父类专用提供 
                R.layout.cookincome_item, new String[] { "time","price"},
                new int[] { R.id.ctime,R.id.price });           
        listView.setAdapter(adapter);
        listView.setDivider(null);

        aq.id(R.id.tips).clicked(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mthis, BindAlipayAct.class);
				mthis.startActivity(it);
			}
		});
	}
    /**
     * Each tab handler sets itype before calling set_t_btns, which reads it to rebuild the
     * request. It applies the chosen tab's selected background after the reset.
     */
    @OnClick(R.id.t_btn_1)
    public void t_btn_1Click(View v){
       itype = 3;
       set_t_btns(v);
       aq.id(v).background(R.drawable.btn);
    }

    @OnClick(R.id.t_btn_2)
    public void t_btn_2Click(View v){
       itype = 2;
       set_t_btns(v);
	   aq.id(v).background(R.drawable.btn_box);
    }
	
    @OnClick(R.id.t_btn_3)
    public void t_btn_3Click(View v){
       itype = 1;
       set_t_btns(v);
	   aq.id(v).background(R.drawable.btn_right);
    }
	
    /**
     * Resets all three tabs to orange text on white backgrounds and gives the clicked one white
     * text. It then stores url_base plus the current itype in burl and calls netErrorFun.
     */
    private void set_t_btns(View v) {
		aq.id(R.id.t_btn_1).textColorId(R.color.orange);
		aq.id(R.id.t_btn_2).textColorId(R.color.orange);
		aq.id(R.id.t_btn_3).textColorId(R.color.orange);
		aq.id(R.id.t_btn_1).background(R.drawable.btn_white_small);
		aq.id(R.id.t_btn_2).background(R.drawable.btn_white_box);
		aq.id(R.id.t_btn_3).background(R.drawable.btn_white_right);		
		aq.id(v).textColorId(R.color.white);
		
		burl = url_base + itype; netErrorFun();
}

	//将结果加入列表,并显示提示信息
	@Override
	public boolean OnGetJson(JsonResult4 j) {
		// Rows are appended rather than replacing the list, so pages accumulate; an empty page
		// hides the list only when nothing has been loaded yet.
		ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
        HashMap<String, Object> imap = DdUtil.getInfoMap(j);
        if(rslist.size()>0){
        	for(HashMap<String, Object> m:rslist)
        		list.add(m);        
        	aq.id(listView).visible();
        }else if(list.size()==0){
        	aq.id(listView).gone();             	
        }
	    // Tips are shown when present but never hidden here, so a banner from an earlier response
	    // stays visible.
	    String tips = DdUtil.getStr(imap.get("tips"));
	    if(tips.length()>0){
	        aq.id(R.id.tips).visible();
	        aq.id(R.id.tips).text(tips);
	    }
        return super.OnGetJson(j);
	}
	
	//绘制数据时处理金额的颜色和正负号
	public class ListAdapter extends SimpleAdapter{     
        public ListAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to) {
            super(context, data, resource, from, to);
        }  	
        /**
         * Sign and colour come from the numeric price: zero or more is orange with "+", below zero
         * is green with "-". For -8.00 the text becomes -8, the minus is stripped to 8 and
         * re-added as -8; 12.50 shows as +12.50.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {  
           View view = super.getView(position, convertView, parent);
            HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
            if(DdUtil.getDouble(map.get("price"))>=0){
    			aq.id(view.findViewById(R.id.price))
    			.textColorId(R.color.orange);
    			aq.id(view.findViewById(R.id.price))
    			.text("+"+DdUtil.getStr(map.get("price")).replace(".00", ""));	        	
            }else{
    			aq.id(view.findViewById(R.id.price))
    			.textColorId(R.color.green);
    			aq.id(view.findViewById(R.id.price))
    			.text("-"+DdUtil.getStr(map.get("price")).replace(".00", "").replace("-", ""));	        	
            }
           return view;  
        } 
	}	
	
	
}
