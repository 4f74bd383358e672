/*
 * Builds a dialog in code that back and outside taps cannot close: a title line, a 0 to 100
 * horizontal bar, and a percent text. setProgress updates the bar and the text together, so
 * callers pass a percent. setTitle(String) fills the text line instead of the window title.
 */
package framework.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带百分比和标题的进度框 (发布/上传时显示)
 */
public class CustomeProgressDialog extends Dialog {
	private TextView txt_tit, txt_progress;
	private ProgressBar bar;

	public CustomeProgressDialog(Context ctx) {
		super(ctx);
		setCancelable(false);
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		// 20dp of padding; the bar is ten times that, 200dp wide.
		int p = (int) (20 * ctx.getResources().getDisplayMetrics().density);
		ll.setPadding(p, p, p, p);
		txt_tit = new TextView(ctx);
		bar = new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
		bar.setMax(100);
		txt_progress = new TextView(ctx);
		ll.addView(txt_tit);
		ll.addView(bar, new LinearLayout.LayoutParams(10 * p, LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.addView(txt_progress);
		setContentView(ll);
	}

	public void setProgress(int progress) {
		bar.setProgress(progress);
		txt_progress.setText(progress + "%");
	}

	public void setTitle(String title) {
		txt_tit.setText(title);
	}
}
