/*
 * Lets the user pick a food category. onCreate fetches the category groups and builds the layout
 * in code inside a LinearLayout: a coloured header row per group, then rows holding up to three
 * item cells. Tapping a cell returns that category's id and name to the caller and closes the
 * page. The list field receives header and item maps in display order.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;

@ContentView(R.layout.fkindlist_act)
public class FkindListAct extends BaseActivity {
	private LinearLayout  gridview;
	ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gridview=(LinearLayout)findViewById(R.id.gridview);
		DdUtil.setTitle(mthis, "请选择分类");
		// The "isnew=1" query is appended to the category URL before the request.
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getFoodCates)+"?isnew=1", new OnCallBack() {

			@Override
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				// Header backgrounds cycle through these four colours by header count; for
				// example, the fifth header uses index 0 again.
				int[] ran_color={0xffffede4,0xffd9e8ff,0xffe1ffd9,0xffffe8e8};
				ArrayList<HashMap<String, Object>> rlist=DdUtil.getResultList(	j);
				// Clearing both the list and the views first keeps a repeated result from adding
				// duplicate rows.
				list.clear();
				gridview.removeAllViews();
				int cnt=0;
				for(HashMap<String, Object> map:rlist){
					String txt=DdUtil.getStr(map.get("txt"));
					View view=aq.inflate(null, R.layout.fkindlist_tit, null);
					aq.id(view.findViewById(R.id.txt)).text(txt);
					view.findViewById(R.id.ll_txt).setBackgroundColor(ran_color[(cnt++)%4]);
					gridview.addView(view);
					
					// Header entries go into list with only "txt", with no id or cate_name, unlike
					// item entries.
					HashMap<String, Object> map_t=new HashMap<String, Object>();
					map_t.put("txt", txt);
					list.add(map_t);
					ArrayList<HashMap<String, Object>> list_c=	DdUtil.getList(map.get("list"));
					// Items are laid out three per row. For example, 7 items give rows at i 0, 3
					// and 6, and the last row hides ll2 and ll3 because only slot 1 is filled.
					for(int i=0;i<list_c.size();i+=3){
						View v = aq.inflate(null, R.layout.fkindlist_item, null);
						if(i<list_c.size()){
							doadd(list_c.get(i),v,1);
						}
						if(i+1<list_c.size()){
							doadd(list_c.get(i+1),v,2);
						}else{
							v.findViewById(R.id.ll2).setVisibility(View.GONE);
						}
						if(i+2<list_c.size()){
							doadd(list_c.get(i+2),v,3);
						}else{
							v.findViewById(R.id.ll3).setVisibility(View.GONE);
						}
						gridview.addView(v);
					}
				}
			}
			// Adds the item to list, writes its cate_name into slot pos (1 to 3) of row v, and
			// makes that slot clickable. Any other pos leaves ll null, so no listener is attached.
			private void doadd( final HashMap<String, Object> hashMap,View v,int pos) {
				list.add(hashMap);
				View ll=null;
				switch (pos) {
				case 1:
					ll= v.findViewById(R.id.ll1);
					aq.id(v.findViewById(R.id.txt1)).text(DdUtil.getStr(hashMap.get("cate_name")));
					break;
				case 2:
					ll= v.findViewById(R.id.ll2);
					aq.id(v.findViewById(R.id.txt2)).text(DdUtil.getStr(hashMap.get("cate_name")));
					break;
				case 3:
					ll= v.findViewById(R.id.ll3);
					aq.id(v.findViewById(R.id.txt3)).text(DdUtil.getStr(hashMap.get("cate_name")));
					break;
				}
				if(ll!=null){
					ll.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent();
							it.putExtra("cate_id", DdUtil.getStr(hashMap.get("id")));
							it.putExtra("cate_name", DdUtil.getStr(hashMap.get("cate_name")));
							// The selection comes back under result code 77777 with cate_id and
							// cate_name as string extras.
							setResult(77777,it);
							finish();
						}
					});
				}
			}

			@Override
			public void onGetBinError(String msg) {
			}

			@Override
			public void onGet(int percent) {
			}
		});
		
	}
}
