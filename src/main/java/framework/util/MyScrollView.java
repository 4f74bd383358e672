/*
 * A ScrollView that reports touch-downs, tracks the scroll direction and lets mostly horizontal
 * drags reach its children. The direction check runs whenever the framework asks for the vertical
 * scroll range. It compares the current offset with the last recorded one and fires the static
 * show and hide callbacks once per change of direction. The static callbacks are shared by every
 * instance. The per-instance OnScrolling listener fires on each ACTION_DOWN.
 */
package framework.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	private float xDistance, yDistance, xLast, yLast;

	public interface Method {
		public abstract void method();
	}

	public interface MethodHidde {
		public abstract void method();
	}

	public interface MethodShow {
		public abstract void method();
	}

	/**
	 * Static, so whichever screen set it last receives calls from every MyScrollView. It is called
	 * on every scroll-range computation.
	 */
	public static Method m;
	public static MethodHidde mh;
	public static MethodShow ms;
	/**
	 * Scroll offset at the last direction change. Movements within 10 px of it are ignored.
	 */
	Integer y = 0;
	/**
	 * True after mh has run or at start, false after ms has run. It keeps each callback from
	 * firing twice in a row.
	 */
	boolean isshow = true;

	public OnScrolling getOnScrolling() {
		return onScrolling;
	}

	public void setOnScrolling(OnScrolling onScrolling) {
		this.onScrolling = onScrolling;
	}

	private OnScrolling onScrolling;

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MyScrollView(Context context) {
		super(context);
	}

	public interface OnScrolling {
		public void isScrolling();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Notified before normal dispatch, so the listener runs even if a child consumes the
			// touch.
			if (onScrolling != null)
				onScrolling.isScrolling();
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected int computeVerticalScrollRange() {

		synchronized (y) {
			// A drop of more than 10 px in scroll offset, for example from 100 to 85, means the
			// content moved back toward the top. That case runs mh. A rise of more than 10 px runs
			// ms instead.
			if (y - this.getScrollY() > 10) {

				if (mh != null && isshow == false) {
					mh.method();
					isshow = true;
				}
				y = this.getScrollY();
			} else if (y - this.getScrollY() < -10) {
				if (ms != null && isshow == true) {
					ms.method();
					isshow = false;
				}
				isshow = false;
				y = this.getScrollY();

			}
			if (m != null) {

				m.method();

			}
		}
		return super.computeVerticalScrollRange();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Distances restart on each touch-down, so the horizontal test only looks at the
			// current gesture.
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:

			final float curX = ev.getX();
			final float curY = ev.getY();

			// Absolute steps are added up, so a zigzag counts its full path length on each axis
			// rather than the net displacement.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;

			// mostly horizontal movement is left to the children
			if (xDistance > yDistance) {

				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

}
