/*
 * Asks for an invitation code and, when it is non-empty, opens CookRegAct with it as the refcode
 * extra and closes itself.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;
import framework.util.ICallBack;

@ContentView(R.layout.cook_refcode)
public class CookRefCodeActivity extends BaseActivity {

	private EditText refcode;
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DdUtil.setTitle(mthis, "邀请码", "确定", new ICallBack() {

			@Override
			public void OnCallBack() {
				
			}
		});
		
		refcode = (EditText) findViewById(R.id.refcode);

		
		aq.id(R.id.btn_ok).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DdUtil.getStr(refcode.getText()).length() == 0) {
					// An empty code only shows a tip; the activity stays open for another try.
					DdUtil.showTip(mthis, "请输入邀请码");
				} else {
					Intent it = new Intent(mthis, CookRegAct.class);
					it.putExtra("refcode", DdUtil.getStr(refcode.getText()));
					mthis.startActivity(it);
					// Finishing after the start takes this screen off the back stack, so Back from
					// registration does not return here.
					finish();
				}
			}
		});
	}
}
