// Stand-in for com.znq.zbarcode (camera QR / bar code scanner): no camera. A "scan" delivers, right after the
// screen is set up, the text of the intent extra SCAN_TEXT or else of the system property "zbarcode.scan" to
// activityResult(String); with neither, nothing is scanned.
package com.znq.zbarcode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CaptureActivity extends Activity {
	public static final String SCAN_TEXT = "com.znq.zbarcode.SCAN_TEXT";

	public void initView() {
	}

	public void checkPermissionCamera() {
		String text = getIntent() == null ? null : getIntent().getStringExtra(SCAN_TEXT);
		if (text == null) {
			text = System.getProperty("zbarcode.scan");
		}
		if (text != null) {
			final String result = text;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					activityResult(result);
				}
			});
		}
	}

	public void activityResult(String result) {
	}
}
