// Stand-in for the NetEase NIM UIKit photo picker: one picked photo.
package com.netease.nim.uikit.common.media.picker.model;

public class PhotoInfo {
	private final String absolutePath;

	PhotoInfo(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}
}
