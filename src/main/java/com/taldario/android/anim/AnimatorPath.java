/*
 * Points are appended in call order, and getPoints returns the live list. Later moveTo or curveTo
 * calls therefore change what a caller already holds.
 */
package com.taldario.android.anim;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 记录一条动画路径 (配合 PathEvaluator 和 ObjectAnimator.ofObject 使用)
 */
public class AnimatorPath {
	private ArrayList<PathPoint> mPoints = new ArrayList<PathPoint>();

	public void moveTo(float x, float y) {
		mPoints.add(PathPoint.moveTo(x, y));
	}

	public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
		mPoints.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
	}

	public Collection<PathPoint> getPoints() {
		return mPoints;
	}
}
