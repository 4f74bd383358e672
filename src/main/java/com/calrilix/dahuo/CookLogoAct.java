/*
 * Shows a short "entering shop client" notice, then closes itself. A Timer posts each tick onto
 * the UI thread, which counts ticks, wires the back button on the first and finishes on the
 * second. The timer is cancelled in onDestroy so ticks stop once the page is gone.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.cooklogo)
public class CookLogoAct extends BaseActivity {
	int i;
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class reads it during its own setup.
		needAnim=false;
		super.onCreate(savedInstanceState);
		findViewById(R.id.img_back).setVisibility(View.GONE);
		if (findViewById(R.id.img_back) != null)
		{
			// A no-op listener means a press does nothing until the first tick replaces it.
			findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		DdUtil.setTitle(mthis, "提示");
		aq.id(R.id.loading_tv).text("正在进入小铺客户端...");
		// ticks once per second: the first tick enables the back button, the second closes the page
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Counting happens on the UI thread, so the counter and the view lookups
						// are never touched from the timer thread.
						i++;
						if (i == 1 && findViewById(R.id.img_back) != null)
						{
							findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
						}
						if (i >= 2)
						{
							finish();
						}
					}
				});
			}
		};
		timer = new Timer();
		// The first tick runs with no delay and the second about 1000 ms later, so the page closes
		// roughly one second after opening.
		timer.schedule(task, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
