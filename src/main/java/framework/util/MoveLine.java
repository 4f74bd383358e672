/*
 * Custom view that draws a scan frame: four corner bitmaps, two text images, and a scan-line
 * bitmap that sweeps back and forth by 15 pixels per frame. Positions come from DdUtil's screen
 * width and height, read in the constructor, not from the view's measured size. onDraw calls
 * invalidate at its end, so the view redraws continuously while it is shown.
 */
package framework.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import com.calrilix.dahuo.R;

import java.util.Random;

public class MoveLine extends View implements SurfaceHolder.Callback, Runnable {

	Bitmap coner;
	int width;
	int height;
	Bitmap text1;
	Bitmap text2;
	float startx;
	float starty;
	private SurfaceHolder sfh;
	Bitmap tow_code_line;
	Random random;
	Paint paint, paint_txt;
	float step = 460;
	boolean isunder = false;
	Camera camera;
	boolean first = true;
	private Thread th;
	Activity mthis;

	public MoveLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity, or this cast throws ClassCastException.
		mthis = (Activity) context;
		DdUtil.displayWidth(mthis);
		height = DdUtil.screenHeight;
		width = DdUtil.screenWidth;
		step = width + 100;

		paint = new Paint();
		paint_txt = new Paint();
		paint_txt.setColor(Color.WHITE);
		paint_txt.setTextSize(28);
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		// The sweep offset starts at -width/4; after the 90° canvas rotation this places the line
		// a quarter of the screen from the left.
		starty = -width / 4;
		random = new Random(30);

		camera = new Camera();

		text1 = BitmapFactory.decodeResource(getResources(), R.drawable.text1);
		text2 = BitmapFactory.decodeResource(getResources(), R.drawable.text2);

		th = new Thread(this);

		coner = BitmapFactory.decodeResource(getResources(), R.drawable.coner);
		tow_code_line = BitmapFactory.decodeResource(getResources(), R.drawable.tow_code_line);

		reDraw();

	}

	public void reDraw() {
		if (first) {// 第一次只加载一次
			first = false;
			Handler mHandler = new Handler();
			new Thread(new Runnable() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {

						}
					});
				}
			}).start();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Clears to transparent so the previous frame's line position does not remain.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.save();

		// Rotating 90° about the origin maps the bitmap's (startx, starty) to screen (-starty,
		// startx), so the line stands vertical and a more negative starty moves it right.
		canvas.rotate(90);
		canvas.drawBitmap(tow_code_line, startx, starty, paint);
		canvas.restore();
		// The top-left corner is drawn at (width/4-60, height/10); the other three are rotated or
		// mirrored copies placed symmetrically at width-width/4+60 and height-height/10.
		canvas.drawBitmap(coner, width / 4 - 60, height / 10, paint);

		canvas.save();
		// Each camera.save/restore pair, with mMatrix.reset, keeps one corner's rotation from
		// adding to the next.
		camera.save();
		camera.rotateZ(90);
		Matrix mMatrix = new Matrix();
		camera.getMatrix(mMatrix);
		mMatrix.postTranslate(width / 4 - 60, height - height / 10);
		canvas.drawBitmap(coner, mMatrix, paint);
		camera.restore();
		mMatrix.reset();

		camera.save();
		// Flipping about both X and Y equals a half turn, which orients the copy for the
		// bottom-right corner.
		camera.rotateX(180);
		camera.rotateY(180);
		camera.getMatrix(mMatrix);
		mMatrix.postTranslate(width - width / 4 + 60, height - height / 10);
		canvas.drawBitmap(coner, mMatrix, paint);
		mMatrix.reset();
		camera.restore();

		camera.save();
		// Flipping about Y alone mirrors the corner horizontally for the top-right.
		camera.rotateY(180);
		camera.getMatrix(mMatrix);
		mMatrix.postTranslate(width - width / 4 + 60, height / 10);
		canvas.drawBitmap(coner, mMatrix, paint);
		mMatrix.reset();
		camera.restore();

		canvas.drawBitmap(text1, width / 8, 120, paint);
		canvas.drawBitmap(text2, width - width / 7, 80, paint);
		canvas.restore();

		// 扫描线上下往返移动
		if (starty > -(width - width / 5) && !isunder) {
			starty -= 15;
		} else {
			isunder = true;
		}
		if (starty <= -width / 4 && isunder) {
			starty += 15;
		} else {
			isunder = false;
		}

		super.onDraw(canvas);
		// Invalidating inside onDraw schedules the next frame, so the sweep speed is 15 pixels per
		// frame and depends on the frame rate.
		invalidate();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void run() {
	}

}
