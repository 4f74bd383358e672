/*
 * Shows the cook's certification statuses as coloured labels and opens a sub-screen for each one.
 * Every onResume fetches getCookAuth with the cook id and encoded password. The first fetch after
 * creation shows a page loader; later fetches, such as when returning from a sub-screen, load
 * silently. dealRs keeps the raw response for CookAuthAct and fills the static cook_auth that
 * CookAurhRealNameAct reads to prefill its form. setTxt turns each status code into a label.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.Cook_auth;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;

@ContentView(R.layout.cookauth) public class CookAurhAct extends BaseActivity {
	
	/**
	 * This flag is static, so it is shared across instances. onDestroy and a successful real-name
	 * submit set it back to true; it only chooses the loading style, since both branches fetch.
	 */
	public static boolean isNeedRefresh = true;
	/**
	 * This static bean outlives the activity, so fields not present in a later response keep their
	 * earlier values.
	 */
	public static Cook_auth cook_auth = new Cook_auth();
	private String[]tags;
	/**
	 * Stays empty until the first response arrives, so a numbered row tapped before then passes an
	 * empty string.
	 */
	String json = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "小铺认证");
	}
	
	@Override
	protected void onResume() {
		if(isNeedRefresh){
			isNeedRefresh = false;
			DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getCookAuth)+"?cid="+DdUtil.getCookId(mthis)+"&cpass="+Uri.encode(DdUtil.getCookPass(mthis)),  DdUtil.LoadingType.PAGELOADING, new OnCallBack() {				
				@Override public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
					dealRs(j);
				}
				// On a fetch error the no-data tip is hidden.
				@Override public void onGetBinError(String msg) {
					findViewById(R.id.tip_nodata).setVisibility(View.GONE);
				}
				
				@Override
				public void onGet(int p) {
				}
			});
		}else{
			DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getCookAuth)+"?cid="+DdUtil.getCookId(mthis)+"&cpass="+Uri.encode(DdUtil.getCookPass(mthis)),  DdUtil.LoadingType.NOLOADING, new OnCallBack() {				
				@Override public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
					dealRs(j);
				}
				@Override public void onGetBinError(String msg) {
					findViewById(R.id.tip_nodata).setVisibility(View.GONE);
				}
				
				@Override
				public void onGet(int p) {
				}
			});
		}
		super.onResume();
	}
	private void dealRs(JsonResult4 j){
		// The whole response is serialized so toCookAuthActSet can hand it to CookAuthAct
		// unchanged.
		json = JSON.toJSONString(j);
		HashMap<String, Object> imap = DdUtil.getInfoMap(j);
		// Only status 1 updates the labels and cook_auth; any other status leaves the screen as it
		// was.
		if(DdUtil.getInt(imap.get("status"))==1){
			String tagstr = DdUtil.getStr(imap.get("tags"));
			// tags must hold at least three comma-separated codes: index 0 is real name and index
			// 2 is the safety agreement, while index 1 is not read here. For example, "1,0,2"
			// gives the labels 已提交实名认证 and 已签署.
			tags=tagstr.split(",");
			setTxt(tags[0], R.id.txt_realname, "提交");
			setTxt(tags[2], R.id.txt_safe, "签署");
			cook_auth.setHealthPic(DdUtil.getStr(imap.get("healthpic")));
			
			if(imap.get("realInfoAndSign") != null){
				HashMap<String, Object> realInfoAndSign=  DdUtil.getHashMap(imap.get("realInfoAndSign"));
				cook_auth.setRealname(DdUtil.getStr(realInfoAndSign.get("realname")));
				cook_auth.setIdno(DdUtil.getStr(realInfoAndSign.get("idno")));
				cook_auth.setPic(DdUtil.getStr(realInfoAndSign.get("pic")));
				cook_auth.setIssign(DdUtil.getInt(realInfoAndSign.get("issign")));
			}
			
			ArrayList<HashMap<String, Object>> list=DdUtil.getResultList(j);
			for (HashMap<String, Object> map : list) {
				int type = DdUtil.getInt(map.get("type"));
				String tag = DdUtil.getStr(map.get("tag"));
				// List types 1 to 5 map to txt_1 through txt_5; any other type is ignored.
				switch(type){
				case 1:
					setTxt(tag, R.id.txt_1, "通过");
					break;
				case 2:
					setTxt(tag, R.id.txt_2, "通过");
					break;
				case 3:
					setTxt(tag, R.id.txt_3, "通过");
					break;
				case 4:
					setTxt(tag, R.id.txt_4, "通过");
					break;
				case 5:
					setTxt(tag, R.id.txt_5, "通过");
					break;
				}
			}
		}
	}
	/**
	 * A tag that is not an integer throws NumberFormatException, and codes outside -1 to 2 leave
	 * the label unchanged. For example, tag "0" with txt 通过 shows 未通过, and tag "2" with 提交 shows
	 * 已通过 rather than 已提交.
	 */
	private void setTxt(String tag, int txt_id, String txt){
		switch(Integer.parseInt(tag)){
		case -1:
			aq.id(txt_id).textColorId(R.color.red);
			aq.id(txt_id).text("审核未通过");
			break;
		case 0:
			aq.id(txt_id).textColorId(R.color.gray_txt);
			aq.id(txt_id).text("未"+txt);
			break;
		case 1:
			// Code 1 uses a longer wording only for the real-name row.
			if(txt_id== R.id.txt_realname){
				aq.id(txt_id).textColorId(R.color.orange);
				aq.id(txt_id).text("已提交实名认证");
			}else{
				aq.id(txt_id).textColorId(R.color.orange);
				aq.id(txt_id).text("已提交");
			}
			break;
		case 2:
			aq.id(txt_id).textColorId(R.color.orange);
			if("提交".equals(txt))	aq.id(txt_id).text("已通过");
			else aq.id(txt_id).text("已"+txt);
			break;
		}
		
	}
	
	@OnClick(R.id.rl_realname) 	public void rl_realnameClick(View v){
		DdUtil.toIntent(mthis, CookAurhRealNameAct.class);
	}
	@OnClick(R.id.rl_safe) 	public void rl_safeClick(View v){
		DdUtil.toIntent(mthis, CookAurhSafeAct.class);
	}
	
	@OnClick(R.id.rl_health) 	public void rl_healthClick(View v){
		DdUtil.toIntent(mthis, CookAuthAct.class);
		
	}
	
	/**
	 * tp is 1 to 5, matching the rl_1 to rl_5 row that was tapped.
	 */
	public void toCookAuthActSet(int tp){
		Intent it = new Intent(mthis, CookAuthAct.class);
		it.putExtra("tp", tp);
		it.putExtra("json", json);
		mthis.startActivity(it);
	}
	
	@OnClick(R.id.rl_1) 	public void rl_1Click(View v){
		toCookAuthActSet(1);
	}
	@OnClick(R.id.rl_2) 	public void rl_2Click(View v){
		toCookAuthActSet(2);
	}
	@OnClick(R.id.rl_3) 	public void rl_3Click(View v){
		toCookAuthActSet(3);
	}
	@OnClick(R.id.rl_4) 	public void rl_4Click(View v){
		toCookAuthActSet(4);
	}
	@OnClick(R.id.rl_5) 	public void rl_5Click(View v){
		toCookAuthActSet(5);
	}
	
	
	@Override
	protected void onDestroy() {
		// Resetting here means the next instance shows the page loader on its first resume.
		isNeedRefresh = true;
		super.onDestroy();
	}
}
