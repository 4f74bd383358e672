/*
 * A ScrollView that, at its top or bottom edge, moves its single child by half of each further
 * drag and animates it back on release. Scroll changes go to the ScrollViewListener, and iCallBack
 * runs on every release or cancel. lastY holds the previous finger y; -1 means no down has been
 * seen.
 */
package framework.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 带回弹效果的 ScrollView: 到顶/到底后继续拖动内容跟着移动一半距离, 松手弹回;
 * 滚动位置变化通知 ScrollViewListener, 松手时调用 iCallBack
 */
public class ReboundScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(ReboundScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	public ICallBack iCallBack;
	private ScrollViewListener scrollViewListener;
	private float lastY = -1;

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener l) {
		scrollViewListener = l;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View child = getChildAt(0);
		if (child != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				// A move with no prior down counts as zero, so the child never jumps.
				float dy = lastY < 0 ? 0 : y - lastY;
				lastY = y;
				int range = Math.max(0, child.getHeight() - getHeight());
				// The edge test also holds while the child is still displaced, so dragging back
				// removes the offset before scrolling resumes; at the top, a 40 px pull moves the
				// child 20 px.
				boolean atTop = getScrollY() <= 0 && (dy > 0 || child.getTranslationY() > 0);
				boolean atBottom = getScrollY() >= range && (dy < 0 || child.getTranslationY() < 0);
				if (atTop || atBottom) {
					child.setTranslationY(child.getTranslationY() + dy / 2);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				if (child.getTranslationY() != 0)
					child.animate().translationY(0).setDuration(300);
				if (iCallBack != null)
					iCallBack.OnCallBack();
				break;
			}
		}
		// The event still reaches ScrollView afterwards except for an edge move, which returns
		// early.
		return super.onTouchEvent(ev);
	}
}
