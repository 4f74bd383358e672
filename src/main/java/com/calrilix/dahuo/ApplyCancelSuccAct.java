/*
 * Confirmation shown after a cancel request, with the second tip replacing the first when uid is
 * above -1. OK marks the order list and cook order detail screens for refresh, clears
 * OrderDetailAct, triggers an order-status refresh and then closes.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;

@ContentView(R.layout.applycancelsucc)
public class ApplyCancelSuccAct extends BaseActivity {

	int cid,uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis,"提示");
		
		cid=getIntent().getIntExtra("cid", -1);
		uid=getIntent().getIntExtra("uid", -1);
		if (uid>-1) {
			aq.id(R.id.tip1).gone();
			aq.id(R.id.tip2).visible();
		}
	}
	
	@OnClick(R.id.btn_ok)
	public void btn_okClick(View sender){
		OrderListAct.isRefresh=true;
		DdUtil.cleanAct("OrderDetailAct");
		CookOrderDetailAct.isRefresh=true;
		DdUtil.doRefreshOrderStatus();
		
		finish();
	}	
}
