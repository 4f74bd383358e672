/*
 * A ViewPager whose GestureDetector turns a single tap into performClick, so a click listener on
 * the pager can fire; the detector only sees events that outside code feeds it through
 * getGestureDetector.
 */
package framework.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 轮播图 ViewPager: 提供手势识别器, 单击时触发自身的点击事件 (ViewPager 自己会吃掉点击)
 */
public class ExtViewPager extends ViewPager {
	private GestureDetector gestureDetector;

	public ExtViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return performClick();
			}
		});
	}

	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}
}
