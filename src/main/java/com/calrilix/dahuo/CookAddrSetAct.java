/*
 * Loads the cook's food list from the server and builds one tappable row per food inside ll_foods.
 * Each row opens WebViewActivity on a web page for that food's pickup points. The rl_all header
 * opens the same page without a food id, but only after a confirm dialog. If the list comes back
 * empty, the food section is hidden instead.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.act.WebViewActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;
import framework.util.ICallBack;

import java.util.ArrayList;
import java.util.HashMap;

@ContentView(R.layout.cookaddrset) public class CookAddrSetAct extends BaseActivity{
	LinearLayout ll_foods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ll_foods=(LinearLayout) findViewById(R.id.ll_foods);
		
		DdUtil.setTitle(mthis, "取货点设置");
		// The list request sends only the cook id as cid, while the web pages opened below also
		// send the URL-encoded cook password.
		String url=DdUtil.getUrl(mthis, R.string.getFoodMakeList)+"?cid="+DdUtil.getCookId(mthis);
		DdUtil.getJson(mthis, url, DdUtil.LoadingType.PAGELOADING, new OnCallBack(){
			@Override public void onGetBinError(String msg) {}
			@Override public void onGet(int p) {}
			@Override public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
				DdUtil.getInfoMap(j);
				// The rl_all listener is bound only once the response arrives, so taps made before
				// loading finishes do nothing.
				findViewById(R.id.rl_all).setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						DdUtil.showDialog(mthis, "统一设置后, 将使所有自取类美食的取货点相同, 确定要统一吗?", new ICallBack() {
							@Override public void OnCallBack() {
								Intent it = new Intent(mthis, WebViewActivity.class);
								// Unlike the per-row link, this URL has no fid parameter; the
								// dialog text describes it as setting the same pickup points for
								// every self-pickup food.
								it.putExtra("url", "http://app.example/ffood/app/foodAddrSet.jsp?cid="+DdUtil.getCookId(mthis)+"&cpass="+Uri.encode(DdUtil.getCookPass(mthis)));
								it.putExtra("tit", "取货点（可多选）");
								it.putExtra("btn", "确定");
								mthis.startActivity(it);
							}
						});
					}
				});
				if(rslist.size()>0){
					for(final HashMap<String, Object>map:rslist){
						View v = aq.inflate(null, R.layout.foodmakelist_item, null);
						aq.id(v.findViewById(R.id.fname)).text(DdUtil.getStr(map.get("fname")));
						aq.id(v.findViewById(R.id.pic)).image(DdUtil.getStr(map.get("pic")));
						v.setTag(DdUtil.getStr(map.get("food_addr_set")));
						// The img_fm marker is hidden on every row.
						aq.id(v.findViewById(R.id.img_fm)).gone();
						// The id is copied into a final local so the row's click listener can use
						// it.
						final String fid = DdUtil.getStr(map.get("id"));
						v.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View v) {
								Intent it = new Intent(mthis, WebViewActivity.class);
								it.putExtra("url", "http://app.example/ffood/app/foodAddrSet.jsp?fid="+fid+"&cid="+DdUtil.getCookId(mthis)+"&cpass="+Uri.encode(DdUtil.getCookPass(mthis)));
								it.putExtra("tit", "取货点（可多选）");
								it.putExtra("btn", "确定");
								mthis.startActivity(it);
							}
						});
						ll_foods.addView(v);
					}
				}else{
					// An empty result list hides the whole rl_foods block, leaving only the rl_all
					// row.
					aq.id(R.id.rl_foods).gone();
				}
			}
		});
	}
}
