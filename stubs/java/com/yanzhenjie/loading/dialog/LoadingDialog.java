// Stand-in for com.yanzhenjie:loading (not on Central), as album 2.0.2 uses it: a plain wait dialog.
package com.yanzhenjie.loading.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context) {
		super(context);
		setContentView(new ProgressBar(context));
	}
}
