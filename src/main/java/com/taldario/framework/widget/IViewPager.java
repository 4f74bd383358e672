/*
 * Asks a touched ImageViewTouch whether it can still scroll by dx, which keeps a drag inside a
 * zoomed image. The pager takes the gesture and turns the page only when the image answers false.
 */
package com.taldario.framework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * 看大图用的 ViewPager: 图片放大后先让图片自己滚动, 滚到边上才翻页
 */
public class IViewPager extends ViewPager {

	public IViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof ImageViewTouch)
			return ((ImageViewTouch) v).canScroll(dx);
		return super.canScroll(v, checkV, dx, x, y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the gesture with the child, so a failed check never becomes a
		// page swipe.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// 多指缩放时 ViewPager 可能取到无效的触点
			return false;
		}
	}
}
