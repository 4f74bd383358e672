/*
 * Shows a four-column, drag-sortable grid of the cook's foods loaded from the server, and lets the
 * user pick foods for a board or edit the foods of an existing one. The intent extras choose the
 * mode. With "bid" set it edits an existing board: items show delete badges and an add row, and
 * each drag-drop, deletion or return from the add screen resubmits through btn_okClick(null). With
 * no bid but non-empty "fids" it is a picker that hands the checked ids back to its caller.
 * Otherwise it creates a board. netErrorFun fills the shared list and marks items listed in fids
 * with chk=1, and setSelNum, btn_okClick and the adapter all read that flag.
 */
package com.calrilix.dahuo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.DragAdapter;
import framework.util.DragSortGridView;
import framework.util.ICallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodSelListAct extends BaseActivity  implements DragSortGridView.OnDragSelectListener{
	
	ArrayList<HashMap<String, Object>> list = new ArrayList<>();
	SimpleAdapter adapter; 
	/**
	 * A non-empty bid means edit mode. fids is a comma-separated id list, replaced in btn_okClick
	 * by the currently checked ids.
	 */
	String b_tit,b_desc,bid="",fids="";
	int isDelMode=0,isSelMode = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.food_sel_list);
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "将商品添加到“热门推荐”");
		b_tit=DdUtil.getStr(getIntent().getStringExtra("b_tit"));
		b_desc=DdUtil.getStr(getIntent().getStringExtra("b_desc"));
		bid=DdUtil.getStr(getIntent().getStringExtra("bid"));
		fids=DdUtil.getStr(getIntent().getStringExtra("fids"));
		// For example, bid="" and fids="3,5" gives picker mode, where OK returns ids instead of
		// posting them.
		if(bid.length()==0 && fids.length()>0){
			isSelMode=1;
		}
		
		DragSortGridView gridview = (DragSortGridView) findViewById(R.id.gridview);
		gridview.setDragModel(1);
		gridview.setNumColumns(4);
		adapter = new ListAdapter(this,list,
				R.layout.vip_user_item,
				new String[] { "fname" },
				new int[] {R.id.uname });
		
		gridview.setAdapter((ListAdapter) adapter);
		netErrorFun();
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// In edit mode a tap does nothing, because removal goes through the delete badge
				// instead.
				if(bid.length()>0) return;
				HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
				// A chk of 0 becomes 1 and any other value becomes 0, then the grid and the count
				// bar are refreshed.
				int chk = DdUtil.getInt(map.get("chk"));
				if(chk==0){
					map.put("chk", 1);
				}else{
					map.put("chk",0);
				}
				adapter.notifyDataSetChanged();
				setSelNum();
			}
		});
		
		gridview.setOnDragSelectListener(this);
		aq.id(R.id.ll_clear).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aq.id(R.id.txt_search).text("");
			}
		});
		
		if(findViewById(R.id.img_back)!=null){
			findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					doFinish();
				}
			});
		}
		
		// Edit mode replaces the title and reveals the tip and the add row.
		if(bid.length()>0){
			DdUtil.setTitle(mthis, "增减商品");
			aq.id(R.id.txt_tip).visible();
			aq.id(R.id.rl_add).visible();
		}
	}
	 
	@OnClick(R.id.rl_add)
	public void rl_addClick(View v){
		Intent it=new Intent(mthis, FoodSelListAct.class);
		it.putExtra("b_tit", b_tit);
		it.putExtra("b_desc", b_desc);
		it.putExtra("fids", fids);
		mthis.startActivityForResult(it,77);
	}
	
	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v){
		int sum=0;
		StringBuffer sb0 = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> map = DdUtil.getHashMap(list.get(i));
			int chk = DdUtil.getInt(map.get("chk"));
			if(chk>0){
				sum++;
				sb0.append(","+map.get("id"));
			}
		}
		if(sum>0){
			int rid = R.string.addBoardOfCook;
			Map<String, Object> pm = new HashMap<String,Object>();
			pm.put("cid", DdUtil.getCookId(mthis));
			pm.put("b_tit", b_tit);
			pm.put("b_desc", b_desc);
			// sum>0 guarantees there is a leading comma to drop.
			fids = sb0.substring(1);
			pm.put("fids", fids);
			// Edit mode posts to the update endpoint with bid; otherwise the add endpoint is used.
			if(bid.length()>0){
				rid=R.string.updateBoardOfCook;
				pm.put("bid", bid);
			}
			DdUtil.LoadingType lt=DdUtil.LoadingType.SYSTEMLOADING;
			if(v==null)lt=DdUtil.LoadingType.NOLOADING;
			
			// The picker returns result 77 with the ids and closes without any request.
			if(isSelMode==1){
				Intent it=new Intent();
				it.putExtra("fids",fids);
				setResult(77,it);
				finish();
			}else{
				DdUtil.getJson(mthis, DdUtil.getUrl(mthis, rid), pm, lt, new OnCallBack() {
					@Override
					public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
						// A user-initiated save lets dealStatus handle the reply, and its callback
						// flags BoardSetListAct for refresh and closes. A background save only
						// sets the flag.
						if(v!=null){
							DdUtil.dealStatus(mthis, j, new ICallBack() {
								@Override
								public void OnCallBack() {
									BoardSetListAct.isRefresh=true;
									finish();
								}
							});
						}else{
							BoardSetListAct.isRefresh=true;
						}
					}
					@Override
					public void onGetBinError(String msg) {}
					@Override
					public void onGet(int percent) {}
				});
			}
		}else{
			DdUtil.showTip(mthis, "您还没有勾选呢");
		}
	}
	
	/**
	 * Clears the list and hides the count bar before reloading. ick runs only after a non-empty
	 * result has been loaded.
	 */
	public void netErrorFun(final ICallBack ick) {
		list.clear();
		aq.id(R.id.rl_bot).gone();
		String url = DdUtil.getUrl(mthis, R.string.getFoodsLive) + "?cid="+ DdUtil.getCookId(mthis);
		// Edit mode sends the board's ids as "fids"; the other modes send them as "b_fids" when
		// present.
		if(bid.length()>0) url +="&fids="+fids;
		else if(fids.length()>0) url+="&b_fids="+fids;
		DdUtil.getJson(mthis, url, DdUtil.LoadingType.PAGELOADING,new OnCallBack() {
			@Override
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				ArrayList<HashMap<String, Object>> list_ = DdUtil.getResultList(j);
				ArrayList<String> arr = new ArrayList<>();
				if(fids.length()>0){
					// Ids are compared as strings, so fids "4,9" matches an item whose id reads
					// "9".
					String[] ulsit = fids.split(",");
					for (String str : ulsit) {
						arr.add(str);
					}
				}
				if(list_.size()>0){
					for (HashMap<String, Object> hashMap : list_) {
						String id = DdUtil.getStr(hashMap.get("id"));
						// isDel=1 on every item makes getView show the delete badge in edit mode.
						hashMap.put("isDel",1);
						if(arr.contains(id)){
							hashMap.put("chk", 1);
							// Edit mode keeps only the board's items, in server order; the other
							// modes keep every item with the board's ones pre-checked.
							if(bid.length()>0) list.add(hashMap);
						}
						if(bid.length()==0) list.add(hashMap);
					}
					setSelNum();
					adapter.notifyDataSetChanged();
					if(ick!=null) ick.OnCallBack();
				}else{
					// An empty result shows the no-data tip, leaves the list cleared and skips
					// ick.
					aq.id(R.id.tip_nodata).visible();
				}
			}
			@Override
			public void onGetBinError(String msg) { }
			@Override
			public void onGet(int percent) {
			}
		});
		super.netErrorFun();
	}
	
	@Override
	public void netErrorFun() {
		// Reloads without a follow-up action.
		netErrorFun(null);
	}

	/**
	 * setSelNum: counts the checked items and updates the bottom bar. <br/>
	 */
	private void setSelNum() {
		int sum = 0;
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> map = DdUtil.getHashMap(list.get(i));
			int chk = DdUtil.getInt(map.get("chk"));
			if(chk>0) sum++; 
		}
		// The bar shows only outside edit mode with at least one item checked, for example "已选 3
		// 个" for three.
		if(sum>0 && bid.length()==0){
			aq.id(R.id.rl_bot).visible();
			aq.id(R.id.txt_sel).text("已选 "+sum+" 个");
		}else{
			aq.id(R.id.rl_bot).gone();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// doFinish sets the result and finishes, then the base handler also sees the key.
			doFinish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void doFinish() {
		// Returns result 777 with no "fids" extra. When this screen was opened by rl_addClick, the
		// parent therefore ignores the return and nothing changes.
		Intent it=new Intent();
		it.putExtra("uids", "");
		it.putExtra("pics", "");
		it.putExtra("unames", "");
		it.putExtra("phones", "");
		setResult(777,it);
		finish();
	}

	@SuppressWarnings("unchecked")
	public class ListAdapter extends DragAdapter {
		public ListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
			aq.id(view.findViewById(R.id.imgsrc)).imageRound(DdUtil.getStr(map.get("pic")));
			
			// Edit mode turns the chx icon into a delete badge instead of a checkbox.
			if(bid.length()>0){
				if(DdUtil.getInt(map.get("isDel"))==1){
					aq.id(view.findViewById(R.id.chx)).visible();
				}else{
					aq.id(view.findViewById(R.id.chx)).gone();
				}
				aq.id(view.findViewById(R.id.chx)).image(R.drawable.del_red);
				aq.id(view.findViewById(R.id.chx)).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A board must keep at least one food; after confirmation the item is
						// removed and the board is saved in the background.
						if(list.size()>1){
							DdUtil.showDialog(mthis, "确定吧该商品挪出这个板块吗?", new ICallBack() {
								@Override
								public void OnCallBack() {
									list.remove(map);
									adapter.notifyDataSetChanged();
									btn_okClick(null);
								}
							});
						}else{
							DdUtil.showTip(mthis, "版块下至少要保留一个商品");
						}
					}
				});
			}else{
				int chk = DdUtil.getInt(map.get("chk"));
				if(chk==0){
					aq.id(view.findViewById(R.id.chx)).image(R.drawable.rb_uncheck);
				}else{
					aq.id(view.findViewById(R.id.chx)).image(R.drawable.rb_check);
				}
			}
			
			// The shared item layout's amount field is hidden here.
			aq.id(view.findViewById(R.id.sum_money)).gone();
			return view;
		}

		@Override
		public void onDataModelMove(int from, int to) {
			// Moves one item: [A,B,C] with from=0, to=2 becomes [B,C] and then [B,C,A], since
			// removal shifts later indexes before the insert.
			HashMap<String, Object> s = list.remove(from);
			list.add(to, s);
		}
	}

	@Override
	public void onDragSelect(View mirror) {
	}

	@Override
	public void onPutDown(View itemView) {
		btn_okClick(null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Adopts the ids returned by the picker, reloads (edit mode then shows just those), and
		// saves once loading completes.
		if (requestCode == 77 && data.getStringExtra("fids")!=null) {
			fids=data.getStringExtra("fids");
			netErrorFun(new ICallBack() {
				@Override
				public void OnCallBack() {
					btn_okClick(null);
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
