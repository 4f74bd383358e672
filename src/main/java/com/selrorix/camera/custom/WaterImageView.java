/*
 * Draws one bitmap at (left, top) and moves it by the finger's deltas. The owner sets mPosition
 * and isClick; isClick 1 adds a white frame and a red delete circle centred on the top-right
 * corner. A touch near that circle reports delteClick. A touch inside the bitmap reports
 * selectedClick and starts a drag. Other touches are not taken.
 */
package com.selrorix.camera.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 照片上的水印贴图: 可拖动; 选中时画边框和右上角的删除按钮
 */
public class WaterImageView extends View {

	public interface OnDeleteClick {
		void delteClick(int position);

		void selectedClick(int position);
	}

	private Bitmap bmp;
	private OnDeleteClick cb;
	private int mPosition, isClick;
	private float left = 20, top = 20, lastX, lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WaterImageView(Context ctx, Bitmap bmp, OnDeleteClick cb) {
		super(ctx);
		this.bmp = bmp;
		this.cb = cb;
	}

	public void setmPosition(int position) {
		mPosition = position;
	}

	public void setIsClick(int isClick) {
		this.isClick = isClick;
	}

	/**
	 * Radius of the delete circle: 12 dp in pixels, for example 36 px at density 3.
	 */
	private float delR() {
		return 12 * getResources().getDisplayMetrics().density;
	}

	private RectF bounds() {
		// A null bitmap gives an empty rect at (left, top), which contains no point.
		return new RectF(left, top, left + (bmp == null ? 0 : bmp.getWidth()), top + (bmp == null ? 0 : bmp.getHeight()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bmp == null)
			return;
		canvas.drawBitmap(bmp, left, top, null);
		if (isClick == 1) {
			RectF r = bounds();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(Color.WHITE);
			canvas.drawRect(r, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.RED);
			canvas.drawCircle(r.right, r.top, delR(), paint);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(3);
			float d = delR() / 2;
			canvas.drawLine(r.right - d, r.top - d, r.right + d, r.top + d, paint);
			canvas.drawLine(r.right - d, r.top + d, r.right + d, r.top - d, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float x = e.getX(), y = e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			RectF r = bounds();
			// The hit radius is 1.5 times the drawn radius, 54 px at density 3. It is tested
			// before the frame, so the part of the circle outside the bitmap still counts.
			if (isClick == 1 && Math.hypot(x - r.right, y - r.top) <= delR() * 1.5) {
				if (cb != null)
					cb.delteClick(mPosition);
				return true;
			}
			// Returning false outside the bitmap lets the touch go to views beneath it, and no
			// MOVE events follow.
			if (!r.contains(x, y))
				return false;
			if (cb != null)
				cb.selectedClick(mPosition);
			lastX = x;
			lastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moves by the change since the last event. left and top are not clamped, so the
			// sticker can be dragged past the view's edges.
			left += x - lastX;
			top += y - lastY;
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		}
		// UP and other actions are consumed and change nothing.
		return true;
	}
}
