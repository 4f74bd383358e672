/*
 * Base activity that the app's screens extend so they share startup, navigation and loading-state
 * handling. onCreate sets up the query helper and logging, registers the activity with DdUtil, and
 * wires the back buttons and overlay views found in the current layout. A loading overlay starts
 * on window focus. setError swaps it for an error panel whose retry button calls the netErrorFun
 * hook that subclasses override. Location lookup is opt-in through needLoactioninit, and onDestroy
 * resets it and removes the activity from DdUtil.actset; startActivity and finish play slide
 * transitions while needAnim is true.
 */
package com.taldario.act;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.taldario.android.locationa.LocationHandler;
import com.taldario.util.AndroidUtil;
import com.calrilix.dahuo.Preferences;
import com.calrilix.dahuo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;

import framework.util.DdUtil;
import framework.util.MyQuery;

public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Lets the anonymous listeners below refer to the activity without the outer-class this form.
	 */
	public final BaseFragmentActivity mthis = this;
	public LocationHandler handler = null;
	/**
	 * Guards startLoadingAnim so that repeated focus changes start the frame animation only once.
	 */
	protected boolean isAminRun = false;
	public Animation animLoading;
	public Animation butanimation;
	public AnimationDrawable loadingAnimation;
	public MyQuery aq;
	public ImageView loading_pbview;
	/**
	 * Subclasses set this to false to skip the slide transitions in startActivity and finish.
	 */
	protected boolean needAnim = true;
	protected LayoutInflater mLayoutInflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created only if a subclass has not already supplied one before calling super.onCreate.
		if (aq == null) {
			aq = new MyQuery(this);
		}

		LogUtils.customTagPrefix = "dahuo";
		LogUtils.allowI = false;
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		mLayoutInflater = LayoutInflater.from(this);
		if (Preferences.PRIMARYKEY == null || "null".equals(Preferences.PRIMARYKEY)) {
			AndroidUtil.getPrimaryKey(mthis);
		}
		DdUtil.addActivity(this);
		
		DdUtil.checkNeedRestart(mthis);
		// These lookups only succeed if the content view already exists at this point; otherwise
		// the back buttons get no listener here.
		if (this.findViewById(R.id.img_back) != null) {
			this.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mthis.finish();
				}
			});
		}
		if (this.findViewById(R.id.img_back2) != null) {
			this.findViewById(R.id.img_back2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mthis.finish();
				}
			});
		}

		setAllLoadingClickListener();
	}

	/**
	 * Empty listeners still make each overlay clickable, so taps on it are consumed rather than
	 * passed to the views beneath it.
	 */
	public void setAllLoadingClickListener() {
		if (this.findViewById(R.id.error_net) != null) {
			this.findViewById(R.id.error_net).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
		}
		if (this.findViewById(R.id.loading_net) != null) {
			this.findViewById(R.id.loading_net).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}
			});
		}

		//没有数据
		if (this.findViewById(R.id.tip_nodata) != null) {
			this.findViewById(R.id.tip_nodata).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}
			});
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs both when focus is gained and when it is lost; the isAminRun flag keeps the
		// animation from restarting.
		startLoadingAnim();

		super.onWindowFocusChanged(hasFocus);
	}

	public void startLoadingAnim() {
		if (this.findViewById(R.id.loading_net) != null && !isAminRun) {
			isAminRun = true;
			if (loading_pbview == null) {
				if (findViewById(R.id.loading_pb) != null) {
					loading_pbview = (ImageView) findViewById(R.id.loading_pb);
					animLoading = AnimationUtils.loadAnimation(mthis, R.anim.loading_anim);
					//设置背景动画
					loading_pbview.setBackgroundResource(R.anim.donkey_loading_anim);
					// The background set just above is read back as the AnimationDrawable that is
					// started below.
					loadingAnimation = (AnimationDrawable) loading_pbview.getBackground();
				}
			}
			if (loadingAnimation != null) {
				loadingAnimation.start();
			}

		}
	}

	public void setError() {
		stopLoadingAnim();
		if (this.findViewById(R.id.error_net) != null) {
			this.findViewById(R.id.error_net).setVisibility(View.VISIBLE);
			// Expects error_net_but to exist whenever error_net does, since the result is used
			// without a null check.
			Button error_net_but = (Button) findViewById(R.id.error_net_but);
			error_net_but.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mthis.findViewById(R.id.loading_net) != null) {
						mthis.findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
					}
					if (mthis.findViewById(R.id.error_net) != null) {
						mthis.findViewById(R.id.error_net).setVisibility(View.GONE);
					}
					// Retry hook: the loading overlay is shown again first, and subclasses reload
					// their data here.
					netErrorFun();
				}
			});
		}
	}

	public void netErrorFun() {

	}

	public void stopLoadingAnim() {

		// Only hides the overlay; the drawable and isAminRun are left unchanged.
		if (this.findViewById(R.id.loading_net) != null) {
			this.findViewById(R.id.loading_net).setVisibility(View.GONE);
		}
	}

	private boolean needLoactioninit;

	protected void needLoactioninit() {
		needLoactioninit = true;
		if (handler == null) {
			handler = LocationHandler.instance(this);
			handler.setActivity(mthis);
		}
		// A lookup is started only if the handler is not already locating.
		if (!handler.islocation) {
			handler.doLocation();
		}

	}

	@Override
	protected void onDestroy() {
		// Exceptions are caught so that super.onDestroy still runs.
		try {

			if (needLoactioninit) {
				if (handler == null) {
					handler = LocationHandler.instance(this);
				}
				// Clearing islocation lets the next screen that calls needLoactioninit start a
				// fresh lookup.
				handler.islocation = false;
			}
			if (DdUtil.actset != null && DdUtil.actset.contains(this)) {
				DdUtil.actset.remove(this);
				DdUtil.log("DdUtil.actset.remove(this);-------------------------------------------------");
				DdUtil.log("DdUtil.actset.size()" + DdUtil.actset.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	protected void showAnim() {
		if (needAnim) {
			if (Build.VERSION.SDK_INT >= 7) {
				mthis.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Applied after the launch so that the new screen slides in from the right.
		showAnim();
	}

	@Override
	public void finish() {
		super.finish();
		if (needAnim) {
			if (Build.VERSION.SDK_INT >= 7) {
				// Reverses the direction used in showAnim, so the closing screen slides out to the
				// right.
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		}
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// A fresh default configuration, with fontScale 1 among other defaults, is applied on
		// every call, so text sizes ignore the user's system font-size setting.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
}
