/*
 * Collects pickup points and a delivery switch for one or more group buys, then opens the preview.
 * onCreate immediately launches a web picker with request code 777, and onActivityResult stores
 * the comma-separated ids it returns. btn_okClick refuses to continue until ids is set. It then
 * repeats the ids and the hasDeliver value once per entry of the ┬-separated food id and passes
 * them to HpSet_PreviewAct along with the food data received.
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

import java.util.ArrayList;

/**
 * 添加取货点
 */
@ContentView(R.layout.hpset2)
public class HpSetAct2 extends BaseActivity {
	private String ids;
	Intent in;
	private View ll_u_addr;
	private View img_kd_check;
	/**
	 * Holds "1" when express delivery is switched on and "-1" when it is off; the click handler
	 * toggles this value, the switch image and the tip together.
	 */
	private String hasDeliver = "-1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "请设置这些伙拼的取货点");
		in = getIntent();
		Intent it = new Intent(mthis, WebViewActivity.class);
		it.putExtra("url", "http://shop.example/ffood/app/SelfoodAddr.jsp?cid="
				+ DdUtil.getCookId(mthis));
		it.putExtra("tit", "取货点（可多选）");
		it.putExtra("btn", "确定");
		// The picker opens at once, and its result arrives in onActivityResult under 777.
		startActivityForResult(it, 777);
		ll_u_addr = aq.id(R.id.ll_u_addr).getView();
		img_kd_check = findViewById(R.id.img_kd_check);
		img_kd_check.setTag("-1");
		img_kd_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("-1".equals(hasDeliver)) {
					hasDeliver = "1";
					aq.id(v).image(R.drawable.xitong_kai);
					aq.id(findViewById(R.id.f_tip_kd)).visible();
				} else {
					hasDeliver = "-1";
					aq.id(v).image(R.drawable.xitong_guan);
					aq.id(findViewById(R.id.f_tip_kd)).gone();
				}
			}
		});
	}

	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v) {
		// ids stays null until the picker returns an "ids" extra.
		if (ids == null) {
			DdUtil.showTip(mthis, "请选择取货点");
		} else {
			Intent it = new Intent(mthis, HpSet_PreviewAct.class);
			it.putExtra("id", in.getStringExtra("id"));
			it.putExtra("pic", in.getStringExtra("pic"));
			it.putExtra("food_kind", in.getStringExtra("food_kind"));
			it.putExtra("fname", in.getStringExtra("fname"));
			it.putExtra("num", in.getStringExtra("num"));
			it.putExtra("max_num", in.getStringExtra("max_num"));
			it.putExtra("price", in.getStringExtra("price"));
			it.putExtra("price_des", in.getStringExtra("price_des"));
			it.putExtra("hp_price", in.getStringExtra("hp_price"));
			it.putExtra("hp_desc", in.getStringExtra("hp_desc"));

			StringBuffer sb_ids = new StringBuffer();
			StringBuffer sb_hasDeliver = new StringBuffer();
			// Every entry in fid_s gets the same pickup ids and delivery flag. For example, two
			// entries with ids "7,9" and hasDeliver "1" give "7,9┬7,9" and "1┬1".
			ArrayList<String> fid_s = DdUtil.toArrayListString(
					getIntent().getStringExtra("id"), "┬");
			for (int i = 0; i < fid_s.size(); i++) {
				sb_ids.append("┬" + ids);
				sb_hasDeliver.append("┬" + hasDeliver);
			}
			it.putExtra("ids", sb_ids.substring(1));
			it.putExtra("hasDeliver", sb_hasDeliver.substring(1));
			startActivity(it);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A null data intent or a result without an "ids" extra leaves ids unchanged; ids of "7,9"
		// splits into two parts and reports two pickup points.
		if (requestCode == 777 && data != null
				&& data.getExtras().getString("ids") != null) {
			ids = data.getExtras().getString("ids");
			String[] str = ids.split(",");
			aq.id(findViewById(R.id.sel_addr)).text("已选择" + str.length
					+ "个取货点");
			// The picker's data also goes back to this screen's caller with result 88; the screen
			// stays open so that OK can open the preview.
			setResult(88, data);
		}
	}
}
