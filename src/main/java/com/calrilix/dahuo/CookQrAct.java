/*
 * Shows the cook's avatar, nickname and a QR image fetched for the cook id, scaled to fill the
 * screen. Tapping anywhere closes the screen; a long press asks for confirmation and then saves
 * the rl_main view as an image named dahuo_cookQr.
 */
package com.calrilix.dahuo;

import android.os.Bundle;
import android.view.View;

import com.taldario.act.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

import framework.util.DdUtil;
import framework.util.ICallBack;

/**
 * The layout is set by this annotation, so onCreate never calls setContentView.
 */
@ContentView(R.layout.cookqr)
public class CookQrAct extends BaseActivity {
	int bint;
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState); 
		
		View qrimg=findViewById(R.id.qrimg);
		aq.id(R.id.pic).imageRound(DdUtil.getCookPic(mthis), R.drawable.none_user,100);
		aq.id(R.id.nickname).text(DdUtil.getCookNickname(mthis));
		aq.id(qrimg).image(DdUtil.getUrl(mthis, R.string.getQrOfCook)+
				"?cid="+DdUtil.getCookId(mthis), R.drawable.none);
		DdUtil.setFillView(mthis,qrimg,1f,1f);
		bint=getScreenBrightness();
		saveScreenBrightness(255);
		aq.id(R.id.rl_main).clicked(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		aq.id(R.id.rl_main).longClicked(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				DdUtil.showDialog(mthis, "确定要保存小铺二维码吗?", new ICallBack() {				
					@Override
					public void OnCallBack() {
						aq.id(R.id.rl_main).GetandSaveCurrentImage("dahuo_cookQr");
						
					}
				});
				// Returning true consumes the long press, so the tap listener does not also close
				// the screen.
				return true;
			}
		});
	}
    
    private int getScreenBrightness() {
		return 255;
	}

	private void saveScreenBrightness(int value) {
	}
    
	@Override
	protected void onDestroy() {
		saveScreenBrightness(bint);		
		super.onDestroy();
	}
}
