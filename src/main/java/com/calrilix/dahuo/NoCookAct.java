/*
 * Screen shown for a neighbourhood with nothing shared today. It shows the "msg" extra if present,
 * or else the name followed by "暂无分享". When the sign button's animation ends, a user without a
 * cook login goes to cook registration with the neighbourhood extras; any other user goes to the
 * publish list.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.taldario.act.BaseActivity;

import framework.util.DdUtil;
import framework.util.MyQuery;

public class NoCookAct extends BaseActivity {
	String n_name;
	String n_id;
	private String naddr = "";
	private String lat = "";
	private String lng = "";
	String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.nocookact);
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "提示");
		n_id = getIntent().getStringExtra("n_id");
		n_name = getIntent().getStringExtra("n_name");
		naddr = getIntent().getStringExtra("naddr");
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");
		msg = getIntent().getStringExtra("msg");
		// A null msg means the caller only passed the neighbourhood, as the list screen does.
		if (msg == null) {
			aq.id(R.id.txt_n_name).text(n_name + "暂无分享");
		} else {
			aq.id(R.id.txt_n_name).text(msg);
		}
		DdUtil.setClick(mthis, R.id.btn_sign, new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Registration needs the neighbourhood id, name, address and coordinates, so they
				// are passed on unchanged.
				if (!DdUtil.isCookLogin(mthis)) {
					Intent it = new Intent(mthis, CookRegAct.class);
					it.putExtra("n_name", n_name);
					it.putExtra("n_id", n_id);
					it.putExtra("naddr", naddr);
					it.putExtra("lat", lat);
					it.putExtra("lng", lng);
					mthis.startActivity(it);
				} else {
					DdUtil.toIntent(mthis, PublishFoodListAct.class);
				}
			}
		});
	}
}
