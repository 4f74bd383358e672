/*
 * Activity that only inflates the user_nickname layout through its ContentView annotation and adds
 * nothing else.
 */
package com.calrilix.dahuo;

import android.os.Bundle;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.user_nickname)
public class TestAct extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
}
