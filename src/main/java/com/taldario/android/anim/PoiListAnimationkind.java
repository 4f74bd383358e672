/*
 * Slides a view by moving the Camera along its Y axis instead of rotating it, and the offset grows
 * on each frame up to a cap. initialize or initParam create the Camera and set the offset to 90.
 * applyTransformation then raises the offset once per call without using interpolatedTime. Unlike
 * the rotations, no pivot translation is applied, because a plain translation needs none.
 */
package com.taldario.android.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PoiListAnimationkind extends Animation {
	int coner = 90;
	boolean fl = true;
    private float mFromDegree;
    private float mToDegree;
    private float mLeft;
    private float mTop;
    private float mCenterX;
    private float mCenterY;
    private Camera mCamera;

    public PoiListAnimationkind(float fromDegree, float toDegree,
            float left, float top, float centerX, float centerY) {
    	
    	 mFromDegree = fromDegree;
         mToDegree = toDegree;
         mLeft = left;
         mTop = top;
         mCenterX = centerX;
         mCenterY = centerY;
        
        
		coner = 90;
		
	}
    public PoiListAnimationkind(){}
	public void initialize(int width, int height, int parentWidth,int parentHeight) {

		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
		fl = true;
		coner = 90;
	}
	public void initParam() {
		mCamera = new Camera();
		fl = true;
		coner = 90;
	}
	
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		 final float fromDegree = mFromDegree;

	        final Matrix matrix = t.getMatrix();

	        final Camera camera = mCamera;
	       
	        camera.save();
	        // Shift down by 2 per frame until an offset of 120 is reached
	        if(coner<120)
	        {
	        // From 90 the offset reaches 120 after 15 frames (90 + 15 * 2). The even step lands
	        // exactly on the cap, which later frames keep.
	        coner +=2;
	        }
	        camera.translate(0f, coner, 0f);
	        camera.getMatrix(matrix);
	        camera.restore();

	        
		
	}

}
