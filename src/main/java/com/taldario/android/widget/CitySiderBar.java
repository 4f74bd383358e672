/*
 * Reads the shared CityConstant.index_letter on every draw and every touch, sorts its keys and
 * lays the letters out in equal bands down the view. A touch maps its y to a band and selects that
 * list position. CityConstant.clicked is true while the finger is down.
 */
package com.taldario.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 列表右侧的字母索引栏: 按住某个字母, 列表跳到该字母的分组 (分组按 CityConstant.letter_index 的序号排列)
 */
public class CitySiderBar extends View {
	private ListView listView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CitySiderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView lv) {
		listView = lv;
	}

	/** 按序号排好的字母 */
	private ArrayList<String> letters() {
		ArrayList<Integer> keys = new ArrayList<Integer>(CityConstant.index_letter.keySet());
		Collections.sort(keys);
		ArrayList<String> ls = new ArrayList<String>();
		for (Integer k : keys)
			ls.add(CityConstant.index_letter.get(k));
		return ls;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ArrayList<String> ls = letters();
		if (ls.size() == 0)
			return;
		// Band height; for example, 260 px and 26 letters give 10 px per letter.
		float h = (float) getHeight() / ls.size();
		// Text size is the smaller of 70% of the band and half the width.
		paint.setTextSize(Math.min(h * 0.7f, getWidth() * 0.5f));
		for (int i = 0; i < ls.size(); i++)
			canvas.drawText(ls.get(i), getWidth() / 2f, h * i + h * 0.75f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ArrayList<String> ls = letters();
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			CityConstant.clicked = false;
			return true;
		}
		CityConstant.clicked = true;
		if (listView != null && ls.size() > 0) {
			// For example, y = 125 in a 260 px bar with 26 letters gives 12.5, truncated to 12.
			// The clamp below handles y outside the view.
			int i = (int) (event.getY() / getHeight() * ls.size());
			i = Math.max(0, Math.min(ls.size() - 1, i));
			// 第 i 个字母就是列表第 i 组
			listView.setSelection(i);
		}
		return true;
	}
}
