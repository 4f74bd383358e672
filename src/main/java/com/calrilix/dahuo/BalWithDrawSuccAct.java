/*
 * Shows a withdrawal-success page with the Alipay account and amount passed in as Intent string
 * extras; the amount goes through DdUtil.formatMoney and gets a ￥ prefix, and OK closes the page.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;

@ContentView(R.layout.balwithdraw_succ)
public class BalWithDrawSuccAct extends BaseActivity {
	String ali, mon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "提示");
		ali = getIntent().getStringExtra("ali");
		mon = getIntent().getStringExtra("mon");
		aq.id(R.id.ali).text(ali);
		aq.id(R.id.mon).text("￥ " + DdUtil.formatMoney(mon));
		aq.id(R.id.btn_ok).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
