// Stand-in for the Ping++ payment screen (started by class name with the extra
// "com.pingplusplus.android.PaymentActivity.CHARGE"): takes no payment. It finishes at once with RESULT_OK and
// pay_result = nextResult, which is "fail" (unpaid) unless a test sets it; it goes back to "fail" after each use.
package com.calrilix.dahuo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {
	public static String nextResult = "fail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", nextResult);
		nextResult = "fail";
		setResult(RESULT_OK, data);
		finish();
	}
}
