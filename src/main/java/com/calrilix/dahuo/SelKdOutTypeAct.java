/*
 * Offers two delivery choices for the order whose oid came in the intent: the first opens
 * KdWriteAct with that oid and leaves this screen open, the second calls OrderUtil.outOrder with a
 * map that holds uaddr.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.OrderUtil;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.selkd_out_type)
public class SelKdOutTypeAct extends BaseActivity {
	String oid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "请选择快递方式");
		oid = getIntent().getStringExtra("oid");
	}
	
	@OnClick(R.id.rl_1)
	public void rl_1CLick(View v) {
		Intent it = new Intent(mthis, KdWriteAct.class);
		it.putExtra("oid", oid);
		mthis.startActivity(it);
	}
	
	@OnClick(R.id.rl_2)
	public void rl_2CLick(View v) {
		Map<String, Object> map = new HashMap<>();
		// The uaddr key is put with a null value rather than left out.
		map.put("uaddr", null);
		OrderUtil.outOrder(mthis, map, oid);
	}
}
