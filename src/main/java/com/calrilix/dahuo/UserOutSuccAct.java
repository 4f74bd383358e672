/*
 * Confirmation screen that carries order details from its intent on to a review screen. onCreate
 * copies the ids, which default to -1 when absent, and the name and phone strings into fields.
 * img_btn passes them all to DianpingAct and closes this screen, while btn_ok just closes it.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;

@ContentView(R.layout.useroutsucc)
public class UserOutSuccAct extends BaseActivity {

	int oid,fsid,cid;
	String fname,cookname,cphone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DdUtil.setTitle(mthis, "提示");
		oid = getIntent().getIntExtra("oid", -1);
		fsid = getIntent().getIntExtra("fsid", -1);
		cid = getIntent().getIntExtra("cid", -1);
		// The cname extra is held in fname and sent on under the same cname key.
		fname = getIntent().getStringExtra("cname");
		cookname = getIntent().getStringExtra("cookname");
		cphone = getIntent().getStringExtra("cphone");
	}
	
	@OnClick(R.id.img_btn)
	public void img_btnClick(View v) {
		Intent it = new Intent(mthis, DianpingAct.class);
		it.putExtra("cid", cid);
		it.putExtra("oid", oid);
		it.putExtra("fsid", fsid);
		it.putExtra("cname", fname);
		it.putExtra("cookname", cookname);
		it.putExtra("cphone", cphone);
		startActivity(it);
		finish();
	}
	
	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		finish();
	}
}
