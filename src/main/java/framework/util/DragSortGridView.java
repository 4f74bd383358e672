/*
 * A GridView whose cells can be long-pressed and dragged when the drag model is 1. The long-press
 * handler marks the held cell. onInterceptTouchEvent then routes the rest of the gesture to
 * onTouchEvent, which moves the cell with the finger, measured from the down point that
 * dispatchTouchEvent records. On release over another cell, onTouchEvent asks a DragAdapter to
 * move the data. The listener hears when a cell is picked up and when a move is committed.
 */
package framework.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 可拖动排序的 GridView: 拖动模式 1 = 长按选中后拖动, 放下时调用 DragAdapter.onDataModelMove
 */
public class DragSortGridView extends GridView {

	public interface OnDragSelectListener {
		void onDragSelect(View mirror);

		void onPutDown(View itemView);
	}

	private int dragModel;
	private OnDragSelectListener listener;
	private View dragView;
	private int dragPos = INVALID_POSITION;
	private float downX, downY;

	public DragSortGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Any other model leaves the long-press unconsumed, so no drag starts.
				if (dragModel != 1)
					return false;
				dragPos = position;
				dragView = view;
				view.setAlpha(0.7f);
				if (listener != null)
					listener.onDragSelect(view);
				return true;
			}
		});
	}

	public void setDragModel(int mode) {
		dragModel = mode;
	}

	public void setOnDragSelectListener(OnDragSelectListener l) {
		listener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a cell is held, every later event of the gesture is kept from the children so
		// onTouchEvent sees the moves.
		return dragView != null || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragView == null)
			return super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragView.setTranslationX(ev.getX() - downX);
			dragView.setTranslationY(ev.getY() - downY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			View v = dragView;
			// dragView is cleared first, so later events fall back to normal GridView handling.
			dragView = null;
			v.setTranslationX(0);
			v.setTranslationY(0);
			v.setAlpha(1f);
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Only a real release, not a cancel, over a different valid cell moves data. For
			// example, dropping position 2 on position 5 calls onDataModelMove(2, 5), and
			// onPutDown fires only then.
			if (ev.getAction() == MotionEvent.ACTION_UP && to != INVALID_POSITION && to != dragPos
					&& getAdapter() instanceof DragAdapter) {
				((DragAdapter) getAdapter()).onDataModelMove(dragPos, to);
				((DragAdapter) getAdapter()).notifyDataSetChanged();
				if (listener != null)
					listener.onPutDown(v);
			}
			dragPos = INVALID_POSITION;
			break;
		}
		return true;
	}
}
