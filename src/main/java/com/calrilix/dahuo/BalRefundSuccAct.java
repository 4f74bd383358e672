/*
 * Shows a refund-success page. It reads a per-person amount, a count and paired lists of user ids
 * and names from the Intent, and displays amount × count = total. OK sends one refund notice to
 * every listed user through messUtil.SendMsgAll, and Back just closes the page.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;
import framework.util.messUtil;

import java.util.ArrayList;
import java.util.HashMap;

/** 订单退款成功界面 */
@ContentView(R.layout.balrefund_succ)
public class BalRefundSuccAct extends BaseActivity {
	ArrayList<HashMap<String, Object>> list = new ArrayList<>();
	double mon;
	int num;
	String uids;
	String unames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "提示");
		num = getIntent().getIntExtra("num", 1);
		mon = getIntent().getDoubleExtra("mon", 0);
		uids = getIntent().getStringExtra("uids");
		unames = getIntent().getStringExtra("unames");
		// Ids are comma-separated but names are separated by ┴, and the two are paired by index;
		// the loop runs over the names, so the name list sets how many recipients there are.
		String[] id_arr = uids.split(",");
		String[] name_arr = unames.split("┴");
		for (int i = 0; i < name_arr.length; i++) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("uid", id_arr[i]);
			map.put("uname", name_arr[i]);
			list.add(map);
		}
		aq.id(R.id.mon).text(
				DdUtil.formatMoney(mon) + "×" + num + "="
						+ DdUtil.formatMoney(mon * num) + "元");
		aq.id(R.id.btn_ok).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notice quotes mon, the per-person amount, not the total shown on the page.
				messUtil.SendMsgAll(mthis, list, "已退款" + DdUtil.formatMoney(mon)
						+ "元到您的“买家-余额”，您可以用于购买搭伙任意商品或提现");
			}
		});
		aq.id(R.id.btn_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
