/*
 * Confirmation screen shown after a submission: its OK button clears the MainAct entry through
 * DdUtil.cleanAct, starts MainAct again and finishes this screen.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;

@ContentView(R.layout.succ_act)
public class SuccAct extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "提交成功");
		aq.id(R.id.btn_ok).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DdUtil.cleanAct("MainAct");
				Intent intent = new Intent(mthis, MainAct.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
