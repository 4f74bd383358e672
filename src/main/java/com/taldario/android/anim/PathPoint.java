/*
 * Holds a position, two control points and an operation code. The private constructor forces
 * creation through moveTo or curveTo.
 */
package com.taldario.android.anim;

/**
 * 路径上的一个点: 移到 (MOVE) 或三次贝塞尔曲线到 (CURVE) (mX, mY)
 */
public class PathPoint {
	public static final int MOVE = 0, CURVE = 1;
	public float mX, mY;
	/**
	 * Only curveTo sets these; MOVE points keep them at 0.
	 */
	public float mControl0X, mControl0Y, mControl1X, mControl1Y;
	/**
	 * MOVE or CURVE. PathEvaluator checks it on a segment's end point.
	 */
	public int mOperation;

	private PathPoint(int operation, float x, float y) {
		mOperation = operation;
		mX = x;
		mY = y;
	}

	public static PathPoint moveTo(float x, float y) {
		return new PathPoint(MOVE, x, y);
	}

	public static PathPoint curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
		PathPoint p = new PathPoint(CURVE, x, y);
		p.mControl0X = c0X;
		p.mControl0Y = c0Y;
		p.mControl1X = c1X;
		p.mControl1Y = c1Y;
		return p;
	}
}
