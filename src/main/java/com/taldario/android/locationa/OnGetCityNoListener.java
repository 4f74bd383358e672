/*
 * Single-method callback that receives a city number as an int.
 */
package com.taldario.android.locationa;

/**
 * 取到城市号时回调
 */
public interface OnGetCityNoListener {
	void onGetCityNo(int cityNo);
}
