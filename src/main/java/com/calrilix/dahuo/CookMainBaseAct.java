/*
 * Wires the cook section's bottom bar, whose buttons open CookMainAct, PublishFoodListAct,
 * CookIncomeAct, CookMoreAct and HpListAct. Each launch uses FLAG_ACTIVITY_REORDER_TO_FRONT, so a
 * screen already in the task is brought forward instead of being stacked again. Leaving the
 * section follows one sequence, by img_back or the back key: bring MainAct forward, hand cookbtns
 * to DdUtil.cleanAct, then finish. onResume updates the new-order badge each time the screen comes
 * back.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.taldario.act.BaseActivity;

import framework.util.DdUtil;

public class CookMainBaseAct extends BaseActivity {
	/**
	 * Comma-separated simple names of the bar's activities, passed to DdUtil.cleanAct when the
	 * section is left.
	 */
	public static final String cookbtns="CookMainAct,PublishFoodListAct,CookIncomeAct,HpListAct,CookMoreAct";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		aq.id(R.id.rl_btn1).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells CookMainAct to reload its data, because a reordered activity is brought
				// forward rather than created anew.
				CookMainAct.isRefresh=true;
				DdUtil.writePreferencesBoolean(mthis, "tip_qhd",true);
				Intent it=new Intent(mthis,CookMainAct.class);
				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mthis.startActivity(it);
			}
		});		
		
		aq.id(R.id.rl_btn2).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other tabs, this one does not write the tip_qhd preference.
				Intent it=new Intent(mthis,PublishFoodListAct.class);
				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mthis.startActivity(it);
			}
		});		

		aq.id(R.id.rl_btn4).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DdUtil.writePreferencesBoolean(mthis, "tip_qhd",true);
				Intent it=new Intent(mthis,CookIncomeAct.class);
				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mthis.startActivity(it);
			}
		});		
		
		
		aq.id(R.id.rl_btn5).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DdUtil.writePreferencesBoolean(mthis, "tip_qhd",true);
				Intent it=new Intent(mthis,CookMoreAct.class);
				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mthis.startActivity(it);
			}
		});
		
		aq.id(R.id.rl_btn_hp).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DdUtil.writePreferencesBoolean(mthis, "tip_qhd",true);
				Intent it=new Intent(mthis,HpListAct.class);
				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mthis.startActivity(it);
			}
		});
		
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent  it=new Intent(mthis,MainAct.class);
				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mthis.startActivity(it);
				// Same exit sequence as the back key in onKeyDown.
				DdUtil.cleanAct(cookbtns);
				finish();
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		// Read on every resume because the flag is a static on MainAct that can change while this
		// screen is in the background.
		if(MainAct.has_new_order==1)
		{
			aq.id(R.id.red2).visible();
		}else{
			aq.id(R.id.red2).gone();
		}
		super.onResume();
	}
	
	@Override
	public void showAnim()
	{
		// When needAnim is set, cancels the transition animation so switching between tabs shows
		// no slide.
		if(needAnim && Build.VERSION.SDK_INT>=7){
			mthis.overridePendingTransition(0, 0);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent  it=new Intent(mthis,MainAct.class);
			it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mthis.startActivity(it);
			DdUtil.cleanAct(cookbtns);
			finish();
			break;
		}
		// The back key is still handed to the superclass after finish.
		return super.onKeyDown(keyCode, event);
	}

	
}
