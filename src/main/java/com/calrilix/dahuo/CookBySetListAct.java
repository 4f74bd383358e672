/*
 * Shows the cook's free-shipping settings: one shop-wide summary row plus one row per food, all
 * loaded from the server for the current cook id. Tapping either kind of row opens CookBySetAct
 * with that row's current values passed as extras. onResume calls netErrorFun, so the list reloads
 * each time the screen comes back into view and shows any edits made there. The shop-wide by_type,
 * kept in a field, decides at click time whether a food row first warns that its own setting will
 * cancel the shared one.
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
import framework.util.ICallBack;

import java.util.ArrayList;
import java.util.HashMap;

@ContentView(R.layout.cookaddrset)
public class CookBySetListAct extends BaseActivity {
	/**
	 * Holds one inflated row per food and is rebuilt on every load that returns foods.
	 */
	LinearLayout ll_foods;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ll_foods=(LinearLayout) findViewById(R.id.ll_foods);

		DdUtil.setTitle(mthis, "包邮设置");
	}
	/**
	 * Shop-wide rule type from the latest response; food-row listeners read this field when
	 * clicked, not when built, so they always see the newest load.
	 */
	int by_type_all=0;
	/**
	 * Requests the settings list for the current cook id, fills the screen in the callback, then
	 * hands on to the base netErrorFun.
	 */
	public void netErrorFun(){
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getCookBySetList)+"?cid="+DdUtil.getCookId(mthis), 
				DdUtil.LoadingType.PAGELOADING, new OnCallBack(){
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				ArrayList<HashMap<String,Object>> rslist=DdUtil.getResultList(j);
				HashMap<String, Object> imap=DdUtil.getInfoMap(j);
				String txt= DdUtil.getStr(imap.get("txt"));
				by_type_all=DdUtil.getInt(imap.get("by_type"));
				// An empty summary text means no shared rule is set, so a gray placeholder is
				// shown instead of the orange summary.
				if(txt.length()>0){
					aq.id(R.id.txt).text(txt);
					aq.id(R.id.txt).textColorId(R.color.orange);
				}else{
					aq.id(R.id.txt).text("未设置");	
					aq.id(R.id.txt).textColorId(R.color.gray_txt);
				}
				// The listener is replaced on every load and captures this response's imap, so the
				// dialog forwards the latest shared values.
				findViewById(R.id.rl_all).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						DdUtil.showDialog(mthis, "统一设置的规则将覆盖小铺所有美食, 确定吗?", new ICallBack() {
							public void OnCallBack() {
								Intent it=new Intent(mthis,CookBySetAct.class);
								it.putExtra("by_type", by_type_all);
								it.putExtra("byfee", DdUtil.getDoubleZero(imap.get("byfee")));
								it.putExtra("bynum", DdUtil.getInt(imap.get("bynum")));
								it.putExtra("by_money", DdUtil.getDoubleZero(imap.get("by_money")));
								mthis.startActivity(it);
							}
						});
					}
				});
				
				// Old rows are removed only when new ones arrive; without removeAllViews each
				// resume would append duplicate rows.
				if(rslist.size()>0){
					ll_foods.removeAllViews();
					for (HashMap<String, Object> map : rslist) {
						View v=aq.inflate(null, R.layout.foodmakelist_item,null );
						aq.id(v.findViewById(R.id.fname)).text(DdUtil.getStr(map.get("fname")));
						aq.id(v.findViewById(R.id.pic)).image(DdUtil.getStr(map.get("pic")));
						v.setTag(DdUtil.getStr(map.get("food_addr_set")));	
						aq.id(v.findViewById(R.id.img_fm)).gone();
						int by_type=DdUtil.getInt(map.get("by_type"));
						// Rows are freshly inflated, so only rows with their own rule (by_type >
						// 0) turn orange and the rest keep the layout's default color.
						if(by_type>0){
							aq.id(v.findViewById(R.id.txt)).textColorId(R.color.orange);
						}
						aq.id(v.findViewById(R.id.txt)).text(DdUtil.getStr(map.get("txt")));
						final int fid=DdUtil.getInt(map.get("id"));
						final String fname=DdUtil.getStr(map.get("fname"));
						final String pic=DdUtil.getStr(map.get("pic"));
						v.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// When a shared rule is active, the user must confirm before a
								// per-food rule is set; otherwise CookBySetAct opens directly with
								// the same extras.
								if(by_type_all>0){
									DdUtil.showDialog(mthis, "单独设置后, 将使统一设置的邮费失效, 确定要继续单独设置吗?", new ICallBack() {
										public void OnCallBack() {
											Intent it=new Intent(mthis,CookBySetAct.class);
											it.putExtra("fid", fid);
											it.putExtra("fname", fname);
											it.putExtra("pic", pic);
											it.putExtra("by_type",DdUtil.getInt( map.get("by_type")));
											it.putExtra("byfee", DdUtil.getDoubleZero(map.get("byfee")));
											it.putExtra("bynum", DdUtil.getInt(map.get("bynum")));
											it.putExtra("by_money", DdUtil.getDoubleZero(map.get("by_money")));
											mthis.startActivity(it);
										}
									});	
								}else{
									Intent it=new Intent(mthis,CookBySetAct.class);
									it.putExtra("fid", fid);
									it.putExtra("fname", fname);
									it.putExtra("pic", pic);
									it.putExtra("by_type",DdUtil.getInt( map.get("by_type")));
									it.putExtra("byfee", DdUtil.getDoubleZero(map.get("byfee")));
									it.putExtra("bynum", DdUtil.getInt(map.get("bynum")));
									it.putExtra("by_money", DdUtil.getDoubleZero(map.get("by_money")));
									mthis.startActivity(it);
								}
							}
						});
						ll_foods.addView(v);
					}
				}else{
					// With no foods, the whole food section is hidden.
					aq.id(R.id.rl_foods).gone();
				}
			}

			public void onGetBinError(String msg) {
			}

			public void onGet(int percent) {
			}
		});
		super.netErrorFun();
	}
	protected void onResume() {
		// Reloads before the base onResume, so the list is refreshed on first show and on every
		// return.
		netErrorFun();
		super.onResume();
	}
}
