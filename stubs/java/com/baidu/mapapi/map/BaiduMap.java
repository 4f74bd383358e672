// Stand-in for the Baidu map controller: keeps the overlays, the info window and the map status the app
// sets and shows them in its MapView.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMarkerClickListener markerClickListener;
	private View infoView;
	private MapStatus status = new MapStatus(new LatLng(31.2304, 121.4737), 12);

	BaiduMap(MapView view) {
		this.view = view;
		showStatus();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		final Overlay overlay = options.create();
		overlays.add(overlay);
		if (overlay instanceof Marker) {
			Marker marker = (Marker) overlay;
			TextView row = new TextView(view.getContext());
			row.setText(marker.getTitle() + " (" + marker.getPosition() + ")");
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (markerClickListener != null)
						markerClickListener.onMarkerClick((Marker) overlay);
				}
			});
			// The marker's icon is not drawn here, only a text row; the Baidu map draws the icon
			// at the marker's position.
			view.addView(row, overlays.size());
		}
		return overlay;
	}

	/**
	 * The window's position and yOffset are ignored here, and a resource icon gives an empty text
	 * view; the Baidu map draws the icon at that point, shifted by yOffset.
	 */
	public void showInfoWindow(final InfoWindow window) {
		hideInfoWindow();
		infoView = window.bitmap.view != null ? window.bitmap.view : new TextView(view.getContext());
		if (infoView.getParent() != null)
			((ViewGroup) infoView.getParent()).removeView(infoView);
		infoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (window.listener != null)
					window.listener.onInfoWindowClick();
			}
		});
		view.addView(infoView);
	}

	public void hideInfoWindow() {
		if (infoView != null)
			view.removeView(infoView);
		infoView = null;
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus s = update.status;
		status = new MapStatus(s.target != null ? s.target : status.target, Float.isNaN(s.zoom) ? status.zoom : s.zoom);
		showStatus();
	}

	void clear() {
		hideInfoWindow();
		overlays.clear();
		view.removeViews(1, view.getChildCount() - 1);
	}

	private void showStatus() {
		view.statusView.setText(status.target + " zoom " + status.zoom);
	}
}
