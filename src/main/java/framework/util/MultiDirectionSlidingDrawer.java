/*
 * A FrameLayout shown by open and hidden by animateClose, which slides it up by its own height
 * over 300 ms, then sets it GONE and tells the close listener. The closing flag stops a second
 * close from starting while one runs.
 */
package framework.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 抽屉: open() 展开, animateClose() 向上收起, 收起后通知 OnDrawerCloseListener
 */
public class MultiDirectionSlidingDrawer extends FrameLayout {

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private OnDrawerCloseListener closeListener;
	private boolean closing;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener l) {
		closeListener = l;
	}

	public void open() {
		// Cancelling stops a running close, so open always ends with the drawer shown in place.
		animate().cancel();
		closing = false;
		setTranslationY(0);
		setVisibility(View.VISIBLE);
	}

	public void animateClose() {
		if (closing || getVisibility() != View.VISIBLE)
			return;
		closing = true;
		// Math.max(..., 1) still gives a move when the height is 0 before layout.
		animate().translationY(-Math.max(getHeight(), 1)).setDuration(300).withEndAction(new Runnable() {
			@Override
			public void run() {
				closing = false;
				setVisibility(View.GONE);
				if (closeListener != null)
					closeListener.onDrawerClosed();
			}
		});
	}
}
