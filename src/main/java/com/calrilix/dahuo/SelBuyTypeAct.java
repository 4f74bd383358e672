/*
 * Lets the user pick how goods are handed over, in two modes set by the hid extra. Without hid
 * both rows open FoodMakeListAct with hp_type 1 and a hasDeliver flag; with hid they start an
 * address or pickup-point picker and relay its result back to the caller.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldario.act.BaseActivity;
import com.taldario.act.WebViewActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;

/**
 * 选择交货方式
 */
@ContentView(R.layout.selbuytype)
public class SelBuyTypeAct extends BaseActivity {
	String hid;
	int cid_food;
	int fid;
	/**
	 * Set to 1 by the first row and -1 by the second, and only when hid is null.
	 */
	int hasDeliver = -1;
	Intent toit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "选择取货方式");
		hid = getIntent().getStringExtra("hid");
		cid_food = getIntent().getIntExtra("cid_food",0);
		fid = getIntent().getIntExtra("fid",0);
		// toit is built only in this branch, and the row handlers use it only when hid is null.
		if (hid == null) {
			DdUtil.setTitle(mthis, "请选择不同交货方式的美食");
			aq.id(R.id.txt_1).text("可快递到家的");
			aq.id(R.id.txt_2).text("取货点模式和自主联系取货的");
			toit = new Intent(mthis, FoodMakeListAct.class);
			toit.putExtra("hp_type", 1);
		}
	}

	@OnClick(R.id.rl_1)
	public void rl_1CLick(View v) {
		if (hid == null) {
			hasDeliver = 1;
			toit.putExtra("hasDeliver", hasDeliver);
			startActivity(toit);
			finish();
		}else{
			Intent intent = new Intent(mthis, UserAddrListAct.class);
			intent.putExtra("isSel", 1);
			startActivityForResult(intent, 0X241);
		}
	}

	@OnClick(R.id.rl_2)
	public void rl_2CLick(View v) {
		if (hid == null) {
			hasDeliver = -1;
			toit.putExtra("hasDeliver", hasDeliver);
			startActivity(toit);
			finish();
		}else{
			Intent it = new Intent(this, WebViewActivity.class);
			String url_ = "http://app.example/ffood/app/foodAddr.jsp?uid=" + DdUtil.getUserId(mthis)+"&cid="+cid_food;
			// A hid of "-1" leaves hid out of the URL; fid is added only in that case and only
			// when non-zero.
			if(!"-1".equals(hid)){
				url_ += "&hid=" + hid;
			}else if(fid!=0){
				url_ += "&fid=" + fid;
			}
			it.putExtra("url", url_);
			it.putExtra("tit", "选择取货点");
			it.putExtra("btn", "确定");
			startActivityForResult(it, 0X309);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Each result goes back to the caller with the request code as result code, and this
		// screen closes only on a real choice: an id other than -1, or a non-null sel_addr.
		// Otherwise it stays open.
		if (requestCode == 0X241) {
			if (data != null && data.getIntExtra("id", -1) != -1) {
				setResult(0X241, data);
				finish();
			}
		}else if(requestCode == 0X309){
			if (data != null) {
				Bundle b = data.getExtras();
				String sel_addr = b.getString("sel_addr");
				if(sel_addr!=null){
					setResult(0X309, data);
					finish();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
