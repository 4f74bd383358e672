/*
 * Shows a cook's payout records: it builds a request URL from the stored cook id and password and
 * hands paging to the PageListAct base. OnGetJson formats each returned row's date, appends the
 * row to the shared list behind the adapter, toggles list visibility and shows any server tip,
 * which opens BindAlipayAct when tapped. ListAdapter colours and signs each price.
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

import framework.util.DdUtil;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CookPayListAct  extends PageListAct{
	
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.cookpay_list);
    	
    	aq = new MyQuery(this);
    	listView =aq.id(R.id.list).getListView();
    	noDataMsg = "暂无记录";
    	// The password is Uri-encoded so characters such as & or = cannot break the query string.
    	url=DdUtil.getUrl(mthis, R.string.getCookPayList)
    	+"?cid="+DdUtil.getCookId(mthis)
        +"&cpass="+Uri.encode(DdUtil.getCookPass(mthis)); 
    	// The layout, list view and url are set up before the base onCreate runs.
    	super.onCreate(savedInstanceState);
    	adapter = new ListAdapter(
		mthis,
		list, R.layout.cookincome_item,
		new String[] {"ctime","price" }, new int[] { R.id.ctime,R.id.price});	    	
    	listView.setAdapter(adapter);
		listView.setDivider(null);
		aq.id(R.id.tips).clicked(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
			   Intent it=new Intent(mthis,BindAlipayAct.class);
			   mthis.startActivity(it);
				
			}
		});
		DdUtil.setTitle(mthis,"打款记录");
    }
    
    public class ListAdapter extends SimpleAdapter {    
    	public ListAdapter(Context context,
    			List<? extends Map<String, ?>> data, int resource,
    			String[] from, int[] to) {
    		super(context, data, resource, from, to);
    	}
    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			
			HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
			// Zero counts as positive. For example, "30.00" is shown as "+30" in orange, while
			// "12.50" keeps its decimals.
			if(DdUtil.getDouble(map.get("price"))>=0){
				aq.id(view.findViewById(R.id.price)).textColorId(R.color.orange);
				aq.id(view.findViewById(R.id.price)).text("+"+DdUtil.getStr(map.get("price")).replace(".00", ""));
			}else{
				aq.id(view.findViewById(R.id.price)).textColorId(R.color.green);
				aq.id(view.findViewById(R.id.price)).text("-"+DdUtil.getStr(map.get("price")).replace(".00", ""));
			}
			return view;
		}
	}
    

	@Override
	public boolean OnGetJson(JsonResult4 j) {
		
		ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
		HashMap<String,Object> imap = DdUtil.getInfoMap(j);
		if (rslist.size() > 0) {
			
			for (HashMap<String, Object> hashMap : rslist) {	
				// The date is reformatted before the row joins the list, so the adapter binds the
				// display string.
				hashMap.put("ctime",DdUtil.FormatDate(hashMap.get("ctime"),"yyyy MM-dd"));
				list.add(hashMap);				
			}
			aq.id(listView).visible();
			
			
			
		} else if (list.isEmpty()) {
			aq.id(listView).gone();
		}
		String tips=DdUtil.getStr(imap.get("tips"));
		// The tip view is shown only for non-empty text and is never hidden again here.
		if(tips.length()>0){
			aq.id(R.id.tips).visible();
			aq.id(R.id.tips).text(tips);
		}
		return super.OnGetJson(j);
	}
}
