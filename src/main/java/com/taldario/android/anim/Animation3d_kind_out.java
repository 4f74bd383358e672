/*
 * Swings a view away around a horizontal axis: the X rotation starts at 0 with the view flat and
 * steps down to -90, where the view is edge-on. initialize or initParam must create the Camera and
 * reset the angle before frames are drawn. applyTransformation then lowers the angle once per
 * call, independent of interpolatedTime.
 */
package com.taldario.android.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import framework.util.DdUtil;

public class Animation3d_kind_out extends Animation {
	/**
	 * Current X rotation in degrees; the constructor, initialize and initParam all reset it to 0.
	 */
	int coner = 0;
	boolean fl = true;
    private float mFromDegree;
    private float mToDegree;
    private float mLeft;
    private float mTop;
    private float mCenterX;
    private float mCenterY;
    private Camera mCamera;

    public Animation3d_kind_out(float fromDegree, float toDegree,
            float left, float top, float centerX, float centerY) {
    	
    	 mFromDegree = fromDegree;
         mToDegree = toDegree;
         mLeft = left;
         mTop = top;
         mCenterX = centerX;
         mCenterY = centerY;
        
        
		coner = 0;
		
	}
    public Animation3d_kind_out(){}
	public void initialize(int width, int height, int parentWidth,int parentHeight) {

		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
		fl = true;
		coner = 0;
	}
	public void initParam() {
		mCamera = new Camera();
		fl = true;
		coner = 0;
	}
	
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		 final float fromDegree = mFromDegree;

	        final Matrix matrix = t.getMatrix();

	        final Camera camera = mCamera;
	       
	        camera.save();
	        // Turn away towards -90 degrees around the X axis, 5 degrees per frame
	        if(coner>-90)
	        {
	        // Starting from 0, the angle reaches -90 after 18 frames (0 - 18 * 5). Because -90 is
	        // a multiple of 5, the guard stops it exactly there.
	        coner -=5;
	        }
	        // Later frames keep the last angle, -90, so the view stays turned away.
	        camera.rotateX(coner);
	        camera.getMatrix(matrix);
	        camera.restore();

	        float k = (DdUtil.screenWidth / 2);
            //先移出一半出去，转完后再移回来
	        matrix.preTranslate(-k, 0.0f);
	        matrix.postTranslate(k, 0.0f);
		
	}

}
