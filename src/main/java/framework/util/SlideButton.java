/*
 * A toggle view that flips its on state on each click, redraws, and passes the new state to the
 * listener. onDraw paints a pill the size of the view, orange when on and light gray when off,
 * with a white knob at the matching end.
 */
package framework.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑动开关: 点击切换开/关, 通过 OnToggleStateChangeListener 通知
 */
public class SlideButton extends View implements View.OnClickListener {
	private boolean on;
	private OnToggleStateChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setOnToggleStateChangeListener(OnToggleStateChangeListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		on = !on;
		invalidate();
		if (listener != null)
			listener.onToggleStateChange(on, this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(on ? Color.rgb(255, 128, 0) : Color.LTGRAY);
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob radius is half the height less 2 px, centered r from the chosen edge so it
		// stays inside the pill.
		canvas.drawCircle(on ? w - r : r, r, r - 2, paint);
	}
}
