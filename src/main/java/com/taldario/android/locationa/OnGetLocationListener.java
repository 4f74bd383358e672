/*
 * Single-method callback that receives a finished MyLocation fix.
 */
package com.taldario.android.locationa;

/**
 * 取到定位 (含地址) 时回调
 */
public interface OnGetLocationListener {
	void onGetLocation(MyLocation location);
}
