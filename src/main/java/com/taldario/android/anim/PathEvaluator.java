/*
 * Builds a new MOVE point for each t, from the start point and the end point's operation and
 * control points.
 */
package com.taldario.android.anim;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * 沿 AnimatorPath 两点之间插值: 曲线段按三次贝塞尔, 移动段直接跳到终点
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {

	@Override
	public PathPoint evaluate(float t, PathPoint start, PathPoint end) {
		float x, y;
		if (end.mOperation == PathPoint.CURVE) {
			float u = 1 - t;
			// Cubic Bézier through start, end's two control points and end: t = 0 gives start.mX
			// and t = 1 gives end.mX.
			x = u * u * u * start.mX + 3 * u * u * t * end.mControl0X + 3 * u * t * t * end.mControl1X + t * t * t * end.mX;
			y = u * u * u * start.mY + 3 * u * u * t * end.mControl0Y + 3 * u * t * t * end.mControl1Y + t * t * t * end.mY;
		} else {
			// A MOVE end ignores t, so the value jumps straight to the end point.
			x = end.mX;
			y = end.mY;
		}
		return PathPoint.moveTo(x, y);
	}
}
