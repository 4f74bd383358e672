/*
 * Scans a QR code and sends its text to the dealQr service. When the reply passes
 * DdUtil.dealStatus, it opens CookOrderOldAct with the whole reply serialized as JSON. The scanner
 * screen closes once the reply has been handled.
 */
package com.calrilix.dahuo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.znq.zbarcode.CaptureActivity;

import framework.util.DdUtil;
import framework.util.ICallBack;

public class CaptureQrActivity extends CaptureActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.capture_qr);
		super.onCreate(savedInstanceState);
		// mthis is this class's own field, and the network callbacks below use it.
		CaptureQrActivity.this.mthis = this;
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initView();
		checkPermissionCamera();
		((TextView) findViewById(R.id.scan_title)).setText("扫码查看订单");
	}
	CaptureQrActivity mthis;
	@Override
	public void activityResult(String txt) {
		// Ignores results that arrive while the screen is already closing.
		if (isFinishing()) {
			return;
		}

		if (DdUtil.getStr(txt) == null) {
			goError(this, "你所拍摄的二维码为无效信息");
		}
		// The scanned text is appended to the URL unchanged as the qr parameter.
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.dealQr) + "?qr=" + txt, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
			@Override
			public void onGetBinError(String msg) {
			}

			@Override
			public void onGetFinish(String url, final JsonResult4 j, AjaxStatus status) {
				DdUtil.dealStatus(mthis, j, new ICallBack() {
					@Override
					public void OnCallBack() {
						Intent it = new Intent(mthis, CookOrderOldAct.class);
						it.putExtra("json", JSON.toJSONString(j));
						it.putExtra("tit", "TA 要的");
						mthis.startActivity(it);
					}
				});
				// Runs right after dealStatus is called, so the scanner closes as soon as the
				// reply is in.
				mthis.finish();
			}

			@Override
			public void onGet(int percent) {
			}
		});

	}

	private static void goError(Activity mthis, String msg) {
		DdUtil.showTip(mthis, msg);
	}
}
