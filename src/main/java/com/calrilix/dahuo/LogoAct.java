/*
 * Launch screen that shows the logo layout and initialises the app through DdUtil.intiApp. When it
 * is opened by a link whose data carries a "url" query parameter, it forwards that url to MainAct
 * and closes. Its resume and pause are reported to JPush.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;

import cn.jpush.android.api.JPushInterface;

import com.taldario.act.BaseActivity;

import framework.util.DdUtil;
import framework.util.MultiDirectionSlidingDrawer;

import java.util.Date;
import java.util.Timer;

public class LogoAct extends BaseActivity {
	Timer timer;

	Date date1;
	public static DisplayMetrics displaysMetrics;
	boolean isMainFirstStart = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		needAnim = false;
		needLoactioninit();
		setContentView(R.layout.logo);
		super.onCreate(savedInstanceState);
		DdUtil.intiApp(mthis);
		// Both checks are needed: getData is null on a normal launch, and getQueryParameter is
		// null when the link has no url; a link ending in "?url=x" forwards "x".
		if (getIntent().getData() != null && getIntent().getData().getQueryParameter("url") != null) {
				Intent it=new Intent(mthis, MainAct.class);
				it.putExtra("url", getIntent().getData().getQueryParameter("url"));
				startActivity(it);
				finish();
		}
	}

	MultiDirectionSlidingDrawer drawer;
	GestureDetector detector;

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
