/*
 * Keeps sources in insertion order, without duplicates.
 */
package com.taldario.android.locationa;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 可用定位来源的集合
 */
public class DeviceManager {
	public Set<LocationDevice> deviceSet = new LinkedHashSet<LocationDevice>();

	/** 停掉并移除所有来源 */
	public void disableAllDevice() {
		// Loops over a copy, so destory may change deviceSet without breaking the loop.
		for (LocationDevice d : getDeviceList())
			d.destory();
		deviceSet.clear();
	}

	public List<LocationDevice> getDeviceList() {
		// Returns a snapshot; changing it does not touch deviceSet.
		return new ArrayList<LocationDevice>(deviceSet);
	}
}
