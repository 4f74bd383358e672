/*
 * Spins a view about a vertical axis through the screen's horizontal midpoint, adding a fixed step
 * to the angle on each frame. initialize or initParam create the Camera and reset the angle to
 * 180. applyTransformation then adds to that angle on every call, so how far the view has turned
 * depends on the number of frames drawn, not on interpolatedTime. The angle has no upper limit.
 */
package com.taldario.android.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import framework.util.DdUtil;

public class Animation3d extends Animation {

	/**
	 * Current Y rotation in degrees; three frames after a reset it is 180 + 3 * 12 = 216.
	 */
	int coner = 180;
	boolean fl = true;
	private final float mFromDegree;
	private final float mToDegree;
	private final float mLeft;
	private final float mTop;
	private final float mCenterX;
	private final float mCenterY;
	private Camera mCamera;

	public Animation3d(float fromDegree, float toDegree, float left, float top,
			float centerX, float centerY) {
		mFromDegree = fromDegree;
		mToDegree = toDegree;
		mLeft = left;
		mTop = top;
		mCenterX = centerX;
		mCenterY = centerY;

		coner = 180;
	}

	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {

		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
		fl = true;
		coner = 180;
	}

	public void initParam() {
		mCamera = new Camera();
		fl = true;
		coner = 180;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		final float fromDegree = mFromDegree;

		final Matrix matrix = t.getMatrix();
		// mCamera stays null until initialize or initParam runs, so drawing a frame before either
		// call would fail here.
		final Camera camera = mCamera;
		camera.save();
		// Each frame turns a further 12 degrees around the Y axis
		coner += 12;
		camera.rotateY(coner);
		camera.getMatrix(matrix);
		camera.restore();

		// Rotate around the horizontal centre of the screen
		 float k = (DdUtil.screenWidth / 2);
		 matrix.preTranslate(-DdUtil.screenWidth/2, 0.0f);
		 matrix.postTranslate(k, 0.0f);
	}
}
