// Stand-in for the Baidu map view (a renderer). No tiles: a plain vertical list showing the map status
// (centre and zoom), one row per marker (its title; a tap calls the marker click listener) and the
// info window's view (a tap calls its click listener).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MapView extends LinearLayout {
	final TextView statusView;
	private final BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		statusView = new TextView(context);
		addView(statusView);
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty here; the Baidu MapView pauses and resumes its map rendering in these.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		map.clear();
	}
}
