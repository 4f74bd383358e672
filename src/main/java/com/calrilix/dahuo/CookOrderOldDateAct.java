/*
 * Shows a paged list of order dates with their counts and opens the order list for a tapped date.
 * The source URL comes from the Intent or defaults to the order-history endpoint for the logged-in
 * cook, and each fetched page is appended to the shared list behind the adapter.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.act.PageListAct;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.MyQuery;

import java.util.HashMap;

public class CookOrderOldDateAct extends PageListAct {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout, query helper, list view and url are set before super.onCreate, so they
		// already exist while PageListAct's onCreate runs.
		setContentView(R.layout.cookorderold);
		aq=new MyQuery(this);
		listView=(ListView) findViewById(R.id.list);
		url=getIntent().getStringExtra("url");
		if(DdUtil.getStr(url).length()==0){
			// cpass is URL-encoded, while cid is appended as is.
			url=DdUtil.getUrl(mthis, R.string.getOrderHistoryDateByCid)+
					"?cid="+DdUtil.getCookId(mthis)+"&cpass="+Uri.encode(DdUtil.getCookPass(mthis));
		}
		super.onCreate(savedInstanceState);
		String tit=getIntent().getStringExtra("tit");
		if(DdUtil.getStr(tit).length()==0){
			tit="历史订单";
		}
		aq.id(R.id.btn_main1).textColorId(R.color.orange);
		
		TextView topTitle = (TextView) mthis.findViewById(R.id.g_head_top_tv);
        topTitle.setText(tit);
		adapter=new SimpleAdapter(mthis, list,
				R.layout.cookorderolddate_item,
				new String[]{"odate","num"},
				new int[]{R.id.odate,R.id.num});
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Only odate is passed on; CookOrderOldAct gets no url or title extras from here.
				HashMap<String, Object> map=DdUtil.getHashMap(list.get(position));
				Intent it=new Intent(mthis,CookOrderOldAct.class);
				it.putExtra("date", DdUtil.getStr(map.get("odate")));
				mthis.startActivity(it);
			}
		
		});
	}
	
	
	
	
	@Override
	public boolean OnGetJson(JsonResult4 j4) {
		// This page's rows are added to the list (netErrorFun empties it for page 1), and the
		// adapter is notified before the base handling.
		list.addAll(DdUtil.getResultList(j4));
		adapter.notifyDataSetChanged();
		return super.OnGetJson(j4);
	}

}
