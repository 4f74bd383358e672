/*
 * Places the visible children in rows from left to right, and starts a new row when the next child
 * would cross the right padding edge. onMeasure and onLayout walk the children with the same break
 * rule, so the two must change together. onLayout uses the sizes that onMeasure stored. The two
 * spacing fields are raw pixels that are read on every pass.
 */
package com.taldario.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局: 子 View 从左到右排列, 放不下就换行; 间距由 horizontal_spacing / vertical_spacing 决定 (px)
 */
public class FlowLayout extends ViewGroup {
	public int horizontal_spacing;
	public int vertical_spacing;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxW = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0, lineH = 0, h = 0, w = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE)
				continue;
			measureChild(c, widthMeasureSpec, heightMeasureSpec);
			int cw = c.getMeasuredWidth(), ch = c.getMeasuredHeight();
			// A row breaks only once it already holds a child, so a child wider than the row gets
			// a row to itself. When the width is UNSPECIFIED, nothing ever wraps.
			if (x > 0 && bounded && x + cw > maxW) {
				h += lineH + vertical_spacing;
				x = 0;
				lineH = 0;
			}
			x += cw + horizontal_spacing;
			// x carries a trailing spacing after each child, so that spacing is taken off for the
			// width: two 40px children with spacing 10 give x = 100 but w = 90.
			w = Math.max(w, x - horizontal_spacing);
			lineH = Math.max(lineH, ch);
		}
		h += lineH + getPaddingTop() + getPaddingBottom();
		w += getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxX = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE)
				continue;
			int cw = c.getMeasuredWidth(), ch = c.getMeasuredHeight();
			if (x > getPaddingLeft() && x + cw > maxX) {
				y += lineH + vertical_spacing;
				x = getPaddingLeft();
				lineH = 0;
			}
			c.layout(x, y, x + cw, y + ch);
			x += cw + horizontal_spacing;
			lineH = Math.max(lineH, ch);
		}
	}
}
