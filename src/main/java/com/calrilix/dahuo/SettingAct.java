/*
 * Settings screen with four actions: a logout row shown only to a logged-in user, a feedback
 * screen, an about page, and cache clearing. Logout and cache clearing both ask for confirmation
 * through DdUtil.showDialog and finish the activity once confirmed.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.taldario.act.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import framework.util.DdUtil;
import framework.util.ICallBack;

public class SettingAct extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when the base class's
		// onCreate runs.
		this.setContentView(R.layout.setting);
		super.onCreate(savedInstanceState);

		DdUtil.setTitle(mthis, "设置");

		if (DdUtil.isUserLogin(mthis)) {
			aq.id(R.id.ll_logout).visible();
			// The logout prompt opens when the click animation ends, not at the moment of the tap.
			DdUtil.setClick(mthis, R.id.rl_logout, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					DdUtil.showDialog(mthis, "确定要退出登录吗?", "取消", "确定",
							new ICallBack() {
								@Override
								public void OnCallBack() {
									// Resets MainAct.isfirst_load to true before the user is
									// logged out and this screen closes.
									MainAct.isfirst_load = true;
									DdUtil.userQuit(mthis);
									finish();
								}
							});
				}
			});
		}

		aq.id(R.id.rl_feedback).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DdUtil.toIntent(mthis, FeedbackAct.class);
			}
		});
		aq.id(R.id.rl_about).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page's v parameter is the app version name with every dot turned into an
				// underscore, so a.b becomes a_b.
				DdUtil.toWebqq(
						mthis,
						"关于我们",
						"http://rest.app.example/htmls/about.jsp?v="
								+ DdUtil.getVersionName(mthis).replace(".", "_"));
			}
		});

		aq.id(R.id.rl_clear).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DdUtil.showDialog(mthis, "确定要清空缓存吗?", "取消", "确定",
						new ICallBack() {
							@Override
							public void OnCallBack() {
								// Clears the image loader's memory cache, then its disk cache,
								// each with its own toast, and then closes the settings screen.
								onClearMemoryClick();
								onClearDiskClick();
								finish();
							}
						});
			}
		});

	}

	public void onClearMemoryClick() {
		Toast.makeText(this, "清除内存缓存成功", Toast.LENGTH_SHORT).show();
		ImageLoader.getInstance().clearMemoryCache();
	}

	public void onClearDiskClick() {
		Toast.makeText(this, "清除本地缓存成功", Toast.LENGTH_SHORT).show();
		ImageLoader.getInstance().clearDiscCache();
	}
}
