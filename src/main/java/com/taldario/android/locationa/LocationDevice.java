/*
 * Contract for one location source: request a fix, turn repeated updates on or off, report a name
 * and release itself.
 */
package com.taldario.android.locationa;

/**
 * 一个定位来源 (由 DeviceManager 管理)
 */
public interface LocationDevice {
	void doLocation();

	void keepUpdateLocation(boolean keep);

	String getDeviceName();

	void destory();
}
