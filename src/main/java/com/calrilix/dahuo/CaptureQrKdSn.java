/*
 * Scans a barcode as the courier tracking number for order oid, hands both to KdWriteAct and
 * closes. The write link opens the same screen without a number, for manual entry.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.znq.zbarcode.CaptureActivity;

import framework.util.DdUtil;

public class CaptureQrKdSn extends CaptureActivity {
	String oid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_kdsn);
		DdUtil.setTitle(this, "扫条码, 录入快递单号");
		// The caller's oid is passed on to KdWriteAct from both exits.
		oid = getIntent().getStringExtra("oid");
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		findViewById(R.id.ll_write).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(CaptureQrKdSn.this, KdWriteAct.class);
				it.putExtra("oid", oid);
				startActivity(it);
				finish();
			}
		});
		initView();
		checkPermissionCamera();
	}
	@Override
	public void activityResult(String result) {
		// Ignores a scan that arrives after the screen has started closing.
		if (isFinishing())
			return;
		Intent it = new Intent(this, KdWriteAct.class);
		it.putExtra("sn", result);
		it.putExtra("oid", oid);
		startActivity(it);
		finish();
	}
}
