/*
 * Message list variant for the third tab: it shows img_3, sets index and tag to 3, and uses the
 * messagelist3_item layout. Tapping a row hides its red point, then passes the row's goto_type and
 * goto_content to dealGoto with "," as the separator.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import framework.util.DdUtil;

import java.util.HashMap;

public class MessageList3Act extends MessageList_oldAct{

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		aq.id(R.id.img_1).gone();
		aq.id(R.id.img_3).visible();
		index=3;
		adapter=new MessageList_oldAct.ListAdapter(mthis, list, R.layout.messagelist3_item,
    			new String[]{"content","ctime","tit"}, 
    			new int[]{R.id.content,R.id.ctime,R.id.tit});
		listView.setAdapter(adapter); 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The red point is hidden on the tapped view before navigating.
				aq.id(v.findViewById(R.id.redpoint)).invisible(); 
				
				HashMap<String, Object> map=DdUtil.getHashMap(list.get(position));
				// Missing fields are read through getInt and getStr.
				int goto_type=DdUtil.getInt(map.get("goto_type")) ;
				String goto_content=DdUtil.getStr(map.get("goto_content"));
				DdUtil.dealGoto(mthis, goto_type, goto_content, ",");
			}
		});
	} 
	@Override
	public void setUrl() {
		// tag is assigned before super.setUrl, so any use of tag there sees 3.
		tag=3; 
		super.setUrl();
	}
	
	 
}
