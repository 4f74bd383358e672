/*
 * Shows a paged list of neighbour reviews, filtered by cook id, user id or fsid taken from the
 * launching intent. OnGetJson reformats each row's dates and like count before appending it to the
 * shared list, and each row is drawn by DpUtil.setDpView. The static isRefresh flag lets other
 * screens ask for a reload from page one on the next resume.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taldario.act.BaseActivity;
import com.taldario.act.PageListAct;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;
import framework.util.DpUtil;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CookDianpinAct extends PageListAct  {	
	int cid;
	int uid;
	int fsid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The url and listView are set ahead of super.onCreate.
		setContentView(R.layout.cookdianpin);
		cid=getIntent().getIntExtra("cid", -1);
		uid=getIntent().getIntExtra("uid", -1);
		// Filter priority is cid, then uid, then fsid, with -1 meaning the extra is absent; fsid
		// is read only when both others are missing.
		if(cid!=-1){
			url=DdUtil.getUrl(mthis,R.string.getDianpinList)+"?cid="+cid;
		}else if(uid!=-1){
			url=DdUtil.getUrl(mthis,R.string.getDianpinList)+"?uid="+uid;
		}else{
			fsid=getIntent().getIntExtra("fsid", -1);
			url=DdUtil.getUrl(mthis,R.string.getDianpinListByFsid)+"?fsid="+fsid;
		}
		listView = (ListView) findViewById(R.id.list);
		super.onCreate(savedInstanceState);
		
		DdUtil.setTitle(mthis, "邻居点评");
		adapter = new ListAdapter(mthis, list, R.layout.cookdianpin_item,
				new String[] { "uname", "dianpin","ctime","txt","replytime",},
				new int[] {R.id.uname, R.id.dianpin,R.id.ctime, R.id.replytxt,R.id.replytime,},aq);
		listView.setAdapter(adapter);
		
		DdUtil.setCopyDp(mthis, listView, list);
	}
	/**
	 * Set from outside this screen; it is cleared before reloading so each request triggers a
	 * single reload.
	 */
	public static boolean isRefresh=false;
	protected void onResume() {
		if(isRefresh){
			isRefresh=false;
			topage=1;
			reload();
		}		
		super.onResume();
	}
	public class ListAdapter extends SimpleAdapter{
		
		BaseActivity mthis;
		List<? extends Map<String, ?>> list;
		MyQuery aq;

		public ListAdapter(BaseActivity context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to,MyQuery aq_) {
			super(context, data, resource, from, to);
			mthis=context;
			list=data;
			aq=aq_;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view=super.getView(position, convertView, parent);
			final HashMap<String,Object> dianping=DdUtil.getHashMap(list.get(position));
			// cid is -1 when the screen was opened by uid or fsid.
			return DpUtil.setDpView(mthis, view, dianping, cid,adapter);
		}
	}
	public boolean OnGetJson(JsonResult4 j){
		ArrayList<HashMap<String, Object>> list_ = DdUtil.getResultList(j);
		for (HashMap<String, Object> hashMap : list_) {

			// Replaces the raw millisecond timestamps with yyyy-MM-dd strings in the same map, so
			// the adapter binds formatted text.
			hashMap.put("ctime",DdUtil.FormatDate(new Date(DdUtil.getLong( hashMap.get("ctime"))),"yyyy-MM-dd"));
			hashMap.put("replytime",DdUtil.FormatDate(new Date(DdUtil.getLong( hashMap.get("replytime"))),"yyyy-MM-dd"));
			int zan=DdUtil.getInt(hashMap.get("zan"));
			// Zero likes show nothing; for example, zan 3 becomes "获得小铺3个赞".
			if(zan==0){
				hashMap.put("zan", "");
			}else{
				hashMap.put("zan", "获得小铺"+zan+"个赞");
			}
			list.add(hashMap);
		}
		return super.OnGetJson(j);
	}	
}
