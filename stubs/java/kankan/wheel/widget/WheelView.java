// Stand-in for kankan.wheel (Android wheel widget): a vertical column showing the current item in the middle of
// visibleItems rows; a vertical drag moves the current item by whole rows, and changing listeners are told of
// every change.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
	private WheelViewAdapter adapter;
	private int visibleItems = 5;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float downY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		fill();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		fill();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indices are clamped here, while the library's WheelView leaves the item
	 * unchanged for them unless the wheel is cyclic.
	 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			fill();
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				l.onChanged(this, old, currentItem);
			}
		}
	}

	/** Rebuilds the rows: visibleItems rows centred on the current item (empty rows past the ends). */
	private void fill() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			View v = adapter.getItem(i, null, this);
			if (v == null) {
				v = new View(getContext());
				v.setVisibility(INVISIBLE);
			}
			addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}

	/**
	 * Jumps by whole rows on release here, without the library's scrolling animation and fling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && getHeight() > 0 && visibleItems > 0) {
			int rows = Math.round((downY - event.getY()) / (getHeight() / (float) visibleItems));
			setCurrentItem(currentItem + rows);
		}
		return true;
	}
}
