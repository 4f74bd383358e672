/*
 * Message list variant for the second tab: it swaps img_1 for img_2, sets index and tag to 2, and
 * installs its own adapter.
 */
package com.calrilix.dahuo;

import android.os.Bundle;

public class MessageList2Act extends MessageList_oldAct{

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		aq.id(R.id.img_1).gone();
		aq.id(R.id.img_2).visible();
		index=2;
		// Replaces the adapter the base onCreate may have set.
		adapter=new MessageList_oldAct.ListAdapter(mthis, list, R.layout.messagelist_item,
    			new String[]{"content","ctime","tit"}, 
    			new int[]{R.id.content,R.id.ctime,R.id.tit});
		listView.setAdapter(adapter); 
	} 
	@Override
	public void setUrl() {
		// tag is assigned before super.setUrl, so any use of tag there sees 2.
		tag=2; 
		super.setUrl();
	}
	
	 
}
