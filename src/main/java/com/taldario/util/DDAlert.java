/*
 * Builds a bottom sheet in code: an optional grey title, one black row per item, an optional red
 * extra row, and a cancel row, all stacked vertically. Every clickable row except cancel gets its
 * listener from choose, which closes the dialog and then reports the row's index. The window sits
 * at the bottom at full width. A tap outside closes it without any callback.
 */
package com.taldario.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.dahuo.R;

import framework.util.IChoiceCallBack;

/**
 * 底部弹出的选项菜单: 选项 i 回调 i, 附加按钮 (如 "删除照片") 回调 items.length, "取消" 不回调
 */
public class DDAlert {

	public static void showAlert(Activity act, String title, final String[] items, String extraButton, final IChoiceCallBack cb) {
		final Dialog dlg = new Dialog(act, R.style.DataSheet);
		LinearLayout ll = new LinearLayout(act);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.rgb(240, 240, 240));
		// A null items array counts as empty, so the extra button then reports index 0.
		int n = items == null ? 0 : items.length;
		if (title != null && title.length() > 0)
			addRow(act, ll, title, Color.GRAY, null);
		for (int i = 0; i < n; i++)
			addRow(act, ll, items[i], Color.BLACK, choose(dlg, cb, i));
		if (extraButton != null && extraButton.length() > 0)
			addRow(act, ll, extraButton, Color.RED, choose(dlg, cb, n));
		addRow(act, ll, "取消", Color.BLACK, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.setContentView(ll);
		Window w = dlg.getWindow();
		if (w != null) {
			w.setGravity(Gravity.BOTTOM);
			w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}

	/**
	 * The dialog is always dismissed before the callback runs, and a null callback still closes
	 * it.
	 */
	private static View.OnClickListener choose(final Dialog dlg, final IChoiceCallBack cb, final int which) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (cb != null)
					cb.OnCallBack(which);
			}
		};
	}

	private static void addRow(Activity act, LinearLayout ll, String txt, int color, View.OnClickListener l) {
		TextView tv = new TextView(act);
		int p = (int) (14 * act.getResources().getDisplayMetrics().density);
		tv.setPadding(p, p, p, p);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(16);
		tv.setTextColor(color);
		tv.setBackgroundColor(Color.WHITE);
		tv.setText(txt);
		if (l != null)
			tv.setOnClickListener(l);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 1px gap lets the light grey background show between the white rows as a divider.
		lp.bottomMargin = 1;
		ll.addView(tv, lp);
	}
}
