/*
 * Screen for asking to cancel an order, used by either a buyer or a cook depending on the extras
 * it is started with. A uid extra above -1 switches it to the cook's wording and reads the buyer's
 * name and phone instead of the cook's. The contact button calls the other side. The confirm
 * button sends the cancel request, and on status 1 opens ApplyCancelSuccAct with the same cid and
 * uid, then closes.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;

import java.util.HashMap;

@ContentView(R.layout.applycancel)
public class ApplyCancelAct extends  BaseActivity {

	
	/**
	 * Each is -1 when the starting intent lacks that extra, and uid > -1 is the test for the
	 * cook-side flow throughout.
	 */
	int cid,uid,oid;
	String cnameOruname,cphoneOruphone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis,"申请取消订单");
		
		cid=getIntent().getIntExtra("cid", -1);
		uid=getIntent().getIntExtra("uid", -1);
		oid=getIntent().getIntExtra("oid", -1);
		cnameOruname=getIntent().getStringExtra("cname");
		cphoneOruphone=getIntent().getStringExtra("cphone");
		if(uid>-1){
			aq.id(R.id.applycancel_tip).image(R.drawable.applycancel_tip_cook);
			aq.id(R.id.tip1).text("亲, 请先与买家联系一下吧?\nTA正在默默等待着发货...");	
			aq.id(R.id.btn_goon).text("联系过了, 忍痛取消订单");	
			// Replaces the cname and cphone values read above, so in the cook flow these fields
			// hold the buyer's contact.
			cnameOruname=getIntent().getStringExtra("uname");
			cphoneOruphone=getIntent().getStringExtra("uphone");
		}
	}
	

	@OnClick(R.id.btn_mess)
	public void btn_messClick(View sender){
		if(uid>-1){
			DdUtil.callCookOrUser(mthis,uid, cphoneOruphone, cnameOruname,2,0);
		}else{
			DdUtil.callCook(mthis,cid, cphoneOruphone,cnameOruname);
		}	
	}
	
	@OnClick(R.id.btn_goon)
	public void btn_goonClick(View sender){
		// Default buyer request, carrying the order id and the logged-in user's id.
		String url=DdUtil.getUrl(mthis,R.string.applyCancelByUser)+"?oid="+oid+"&uid="+DdUtil.getUserId(mthis);
		// The cook flow replaces the URL entirely, sending status=-2 for the order together with
		// the logged-in cook's id.
		if (uid>-1) {
			url=DdUtil.getUrl(mthis,R.string.updateOrder)
					+"?oid="+oid+"&status=-2&cid="+DdUtil.getCookId(mthis);
		}
		DdUtil.getJson(mthis,url,DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack(){
			public void onGet(int percent) {
						
			}

			public void onGetFinish(String url, JsonResult4 j,
					AjaxStatus status) {
				HashMap<String, Object> imap = DdUtil.getInfoMap(j);
				// Any status other than 1 shows the server's message and leaves the screen open.
				if(DdUtil.getInt(imap.get("status"))==1){
					Intent it=new Intent(mthis,ApplyCancelSuccAct.class);
					it.putExtra("cid", cid);
					it.putExtra("uid", uid);
					startActivity(it);
					finish();
				}else {
					DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
				}
			}

			public void onGetBinError(String msg) {			
			}
			
		});
	
	}
	}
