/*
 * Shows the registration-success layout. Its OK button opens CookRegMore1Act and finishes this
 * screen, so back navigation does not return here.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;

@ContentView(R.layout.cookregsucc)
public class CookRegSuccAct extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
	
	@OnClick(R.id.btn_ok)
	public void btn_okClick(View v){
		DdUtil.toIntent(mthis, CookRegMore1Act.class);
		finish();
	}

}
