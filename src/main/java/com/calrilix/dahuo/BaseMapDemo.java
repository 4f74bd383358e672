/*
 * Shows places on a Baidu map in one of two modes, chosen by whether the Intent carries a url.
 * With a url, netErrorFun fetches a list and keeps the rows that have a uid. setMap then centres
 * the map and adds one marker per shown row, and a tapped marker's InfoWindow opens either
 * NoCookAct or the neighbour page. Without a url, one marker sits at the Intent's lat/lng, and its
 * InfoWindow does nothing.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.androidquery.callback.AjaxStatus;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;

import framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseMapDemo extends BaseActivity {
	private static final String LTAG = BaseMapDemo.class.getSimpleName();
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private InfoWindow mInfoWindow;
	private String n_name;
	private String url;
	double lat, lng;
	/**
	 * Rows that received markers, in the same order as mlist; the InfoWindow handler reads rows
	 * back from here.
	 */
	public ArrayList<HashMap<String, Object>> mainList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Markers in creation order; the list's size before each add becomes the new marker's pos.
	 */
	ArrayList<Marker> mlist = new ArrayList<Marker>();
	/**
	 * Compared with the first fetched row's n_name in setMap to decide whether only that row is
	 * shown.
	 */
	String key = "";
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mapview);
		super.onCreate(savedInstanceState);
		getIntent();
		n_name = DdUtil.getStr(getIntent().getStringExtra("n_name"));
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		key = getIntent().getStringExtra("key");
		url = getIntent().getStringExtra("url");

		// Both default to -1 when the extras are absent. They centre the single-marker mode, and
		// they are the fallback centre when the fetch returns no rows.
		lng = getIntent().getDoubleExtra("lng", -1);
		lat = getIntent().getDoubleExtra("lat", -1);
		if (url != null) {
			netErrorFun();
			// 点击marker的事件处理
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				public boolean onMarkerClick(final Marker marker) {
					// 生成一个Button用于在地图中显示InfoWindow
					Button button = (Button) aq.inflate(null,
							R.layout.map_btn, null);
					button.setText(marker.getTitle());

					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {
							// "pos" 是标记在 mainList 中的下标
							HashMap<String, Object> map = DdUtil
									.getHashMap(mainList.get(marker.getExtraInfo()
											.getInt("pos")));

							// The row is read back through the marker's pos. A row whose ccount is
							// "0" opens NoCookAct with its uid, name, address and coordinates as
							// strings; any other row goes to DdUtil.toNeighbour with its name and
							// id.
							if ("0".equals(DdUtil
									.getStr(map.get("ccount")))) {
								Intent it = new Intent(mthis, NoCookAct.class);
								it.putExtra("n_id",
										DdUtil.getStr(map.get("uid")));
								it.putExtra("n_name",
										DdUtil.getStr(map.get("n_name")));
								it.putExtra("naddr",
										DdUtil.getStr(map.get("naddr")));
								HashMap<String, Object> location = DdUtil
										.getHashMap(map.get("location"));
								it.putExtra("lat",
										DdUtil.getStr(location.get("lat")));
								it.putExtra("lng",
										DdUtil.getStr(location.get("lng")));
								mthis.startActivity(it);
							} else {
								DdUtil.toNeighbour(mthis,
										DdUtil.getStr(map.get("n_name")),
										DdUtil.getStr(map.get("id")));
							}
							mBaiduMap.hideInfoWindow();
						}
					};

					// The popup is anchored at the marker's position with a vertical offset of -47
					// and uses the inflated button as its image.
					LatLng ll = marker.getPosition();

					// 为弹出的InfoWindow添加点击事件
					mInfoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(button), ll, -47,
							listener);
					// 显示InfoWindow
					mBaiduMap.showInfoWindow(mInfoWindow);

					// Returning true marks the click as handled by this listener.
					return true;
				}

			});
		} else {
			// Single-place mode centres on the Intent coordinates, after DdUtil.toBaiduX, at zoom
			// 18. It then builds a map shaped like a fetched row (location with lat and lng, plus
			// n_name) so that addMarkersToMap can read it.
			LatLng point_ = new LatLng(lat, lng);

			LatLng point = DdUtil.toBaiduX(point_);
			MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(18)
					.build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);

			HashMap<String, Object> xymap = new HashMap<String, Object>();

			HashMap<String, Object> location = new HashMap<String, Object>();
			try {
				location.put("lat", lat);
				location.put("lng", lng);
			} catch (Exception e) {
				e.printStackTrace();
			}
			xymap.put("location", location);
			xymap.put("n_name", n_name);
			addMarkersToMap(xymap, R.drawable.poiicon);

			// 点击marker的事件处理
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				public boolean onMarkerClick(final Marker marker) {
					// 生成一个Button用于在地图中显示InfoWindow
					Button button = (Button) aq.inflate(null,
							R.layout.map_btn, null);
					button.setText(marker.getTitle());

					// Tapping the popup has no action in this mode.
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {
						}
					};

					LatLng ll = marker.getPosition();

					// 为弹出的InfoWindow添加点击事件
					mInfoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(button), ll, -47,
							listener);
					// 显示InfoWindow
					mBaiduMap.showInfoWindow(mInfoWindow);

					return true;
				}

			});
			if (n_name.length() > 0)
				DdUtil.setTitle(mthis, n_name);
		}
	}

	/**
	 * Reads location.lat and location.lng from the row, converts them with DdUtil.toBaiduX, and
	 * adds a marker with the given icon, titled with the row's n_name. The pos stored in the
	 * Bundle is mlist's size before the add, so the first marker gets 0, the second 1, and so on.
	 */
	private void addMarkersToMap(HashMap<String, Object> map, int poiiconSel) {
		HashMap<String, Object> xymap = DdUtil.getHashMap(map.get("location"));
		LatLng point_ = new LatLng(
				DdUtil.getDouble(xymap.get("lat")),
				DdUtil.getDouble(xymap.get("lng")));
		LatLng point = DdUtil.toBaiduX(point_);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(poiiconSel);
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap)
				.title(DdUtil.getStr(map.get("n_name")));

		Marker marker = (Marker) mBaiduMap.addOverlay(option);

		Bundle bd = new Bundle();
		bd.putInt("pos", mlist.size());
		marker.setExtraInfo(bd);
		mlist.add(marker);
	}

	/**
	 * Starts the request for url and then calls the base netErrorFun; the response arrives later
	 * in onGetFinish.
	 */
	@Override
	public void netErrorFun() {
		DdUtil.getJson(mthis, url, DdUtil.LoadingType.SYSTEMLOADING,
				new OnCallBack() {

					@Override
					public void onGetFinish(String url, JsonResult4 j,
							AjaxStatus status) {
						ArrayList<HashMap<String, Object>> rslist = DdUtil
								.getResultList(j);
						for (int i = 0; i < rslist.size(); i++) {
							HashMap<String, Object> map_ = rslist.get(i);
							// Rows without a uid are dropped. Kept rows get id and uid both set to
							// that uid, n_name from name, naddr as the full address and ccount as
							// a string.
							if (map_.get("uid") != null)
							{
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("id", map_.get("uid"));
								map.put("uid", map_.get("uid"));
								map.put("n_name",
										DdUtil.getStr(map_.get("name")));
								String dis = "";
								map.put("naddr", map_.get("address"));
								String address = dis + map_.get("address");
								// Long addresses are cut for display: a 60-character address
								// becomes its first 40 characters plus ..., while a 49-character
								// one stays whole.
								if (address.length() >= 50) {
									address = address.substring(0, 40) + "...";
								}

								map.put("address", address);
								map.put("ccount", DdUtil.getStr(map_.get("ccount")));

								map.put("ismy", "0");
								map.put("location", map_.get("location"));

								list.add(map);
							}
						}
						setMap(list);
					}

					@Override
					public void onGetBinError(String msg) {
					}

					@Override
					public void onGet(int percent) {

					}
				});
		super.netErrorFun();
	}

	/**
	 * Centres on the first row's location, then picks the rows to show. If key equals that row's
	 * n_name, only that row is kept at zoom 18; otherwise every row with a location and a ccount
	 * other than "0" is kept at zoom 17. Markers are then added in mainList order, so each pos
	 * matches its row.
	 */
	private void setMap(ArrayList<HashMap<String, Object>> arr_) {
		mainList.clear();
		if (arr_.size() > 0) {
			HashMap<String, Object> xymap = DdUtil.getHashMap(arr_.get(0)
					.get("location"));
			if (xymap != null) {
				LatLng point = new LatLng(DdUtil.getDouble(xymap.get("lat")),
						DdUtil.getDouble(xymap.get("lng")));
				point = DdUtil.toBaiduX(point);
				MapStatus mMapStatus = new MapStatus.Builder().target(point).build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				mBaiduMap.setMapStatus(mMapStatusUpdate);
			}

			if (key.equals(arr_.get(0).get("n_name"))) {
				mainList.add(arr_.get(0));
				MapStatus mMapStatus = new MapStatus.Builder().zoom(18).build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				mBaiduMap.setMapStatus(mMapStatusUpdate);
			} else {
				for (int i = 0; i < arr_.size(); i++) {
					if (arr_.get(i).get("location") != null
							&& !"0".equals((arr_.get(i).get("ccount")
									.toString())))
						mainList.add(arr_.get(i));
				}
				MapStatus mMapStatus = new MapStatus.Builder().zoom(17).build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				mBaiduMap.setMapStatus(mMapStatusUpdate);
			}
			for (int i = 0; i < mainList.size(); i++) {
				if (i == 0)
					addMarkersToMap(mainList.get(i), R.drawable.poiicon);
				else
					addMarkersToMap(mainList.get(i), R.drawable.poiicon);
			}
		} else {
			// With no rows, the map centres on the Intent coordinates at zoom 18 and shows a tip
			// instead of markers.
			LatLng point = new LatLng(lat, lng);
			point = DdUtil.toBaiduX(point);
			MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(18)
					.build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			DdUtil.showTip(mthis, "暂无小铺信息");
		}
	}

	/**
	 * MapView is told of each lifecycle step after the activity's own handling.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
	}

}
