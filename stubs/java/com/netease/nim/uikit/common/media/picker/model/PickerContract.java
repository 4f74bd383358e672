// Stand-in for the NetEase NIM UIKit photo picker result: the photos are the file paths in the result's
// string-list extra "photo_list"; null for no result.
package com.netease.nim.uikit.common.media.picker.model;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class PickerContract {
	public static List<PhotoInfo> getPhotos(Intent data) {
		if (data == null || data.getStringArrayListExtra("photo_list") == null)
			return null;
		List<PhotoInfo> out = new ArrayList<PhotoInfo>();
		for (String path : data.getStringArrayListExtra("photo_list"))
			out.add(new PhotoInfo(path));
		return out;
	}
}
