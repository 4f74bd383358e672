/*
 * A View that plays a Movie decoded from a raw resource, sizing itself to the movie's frame and
 * scaling each frame to fill its bounds. While it is not paused, onDraw picks the frame from the
 * time elapsed since the first draw and schedules the next frame. setPaused resets that clock and
 * redraws; a paused view always shows time 0.
 */
package framework.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放 GIF 动画 (android.graphics.Movie) 的 View
 */
public class GifView extends View {
	private Movie movie;
	private boolean paused = true;
	private long start;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int rawResId) {
		try {
			// A decode failure of any kind leaves movie null, which makes onMeasure use default
			// sizing and onDraw draw nothing.
			movie = Movie.decodeStream(getResources().openRawResource(rawResId));
		} catch (Throwable e) {
			// 没有 GIF 解码 (如测试环境) 时不显示动画
			movie = null;
		}
		requestLayout();
		invalidate();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		start = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null)
			return;
		// A zero duration falls back to 1000 ms so the modulo never divides by zero; for example,
		// 2500 ms elapsed on a 1000 ms loop gives time 500.
		int dur = movie.duration() > 0 ? movie.duration() : 1000;
		long now = SystemClock.uptimeMillis();
		if (start == 0)
			start = now;
		movie.setTime(paused ? 0 : (int) ((now - start) % dur));
		canvas.save();
		// Math.max(1, ...) keeps a zero-sized movie from dividing by zero.
		canvas.scale((float) getWidth() / Math.max(1, movie.width()), (float) getHeight() / Math.max(1, movie.height()));
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (!paused)
			postInvalidateOnAnimation();
	}
}
