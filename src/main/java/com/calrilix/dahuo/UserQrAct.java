/*
 * Shows the signed-in user's avatar, name and a pickup QR code fetched from the server for their
 * user id. While the screen is open, the system brightness is forced to the maximum of 255, and
 * the earlier value is written back in onDestroy.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;

@ContentView(R.layout.userqr)
public class UserQrAct extends BaseActivity {

	int bint;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DdUtil.setTitle(mthis, "取货二维码");
		View qrimg = findViewById(R.id.qrimg);
		aq.id(R.id.pic).imageRound(DdUtil.getUserPic(mthis),R.drawable.none_user);
		aq.id(R.id.cname).text(DdUtil.getUserName(mthis));
		aq.id(qrimg).image(DdUtil.getUrl(mthis, R.string.getQrOfUser)+"?uid="+DdUtil.getUserId(mthis),R.drawable.none);
		
		bint = getScreenBrightness();
		saveScreenBrightness(255);
	}
	@Override
	protected void onDestroy() {
		saveScreenBrightness(bint);
		super.onDestroy();
	}
	
	/**
	 * Falls back to 255 when the setting can't be read, so the restore in onDestroy then leaves
	 * brightness at full.
	 */
	private int getScreenBrightness() {
		int screenBrightness = 255;
		try {
			screenBrightness = Settings.System.getInt(
					getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception localException) {

		}
		return screenBrightness;
	}
	
	
	private void saveScreenBrightness(int brightness) {
		try {
			Settings.System.putInt(getContentResolver(),
					"screen_brightness", brightness);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
