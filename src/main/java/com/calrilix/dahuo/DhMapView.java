/*
 * Shows a single named location on a Baidu map, centred and zoomed in, with a marker whose title
 * pops up when tapped. Coordinates and name arrive as intent extras; if either coordinate is
 * missing the screen shows an error tip and closes. The MapView follows the activity's pause,
 * resume and destroy calls.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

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

import framework.util.DdUtil;

import java.util.ArrayList;

public class DhMapView extends BaseActivity {
    private static final String  LTAG = BaseMapDemo.class.getSimpleName();
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private InfoWindow mInfoWindow;
    double lat;
    double lng;
    String nname;
    /**
     * Markers added so far; each marker's extra info records its index in this list.
     */
    ArrayList<Marker> mlist=new ArrayList<Marker>();
	@Override public void onCreate(Bundle savedInstanceState) {
				this.setContentView(R.layout.mapview);
				super.onCreate(savedInstanceState);
				Intent it = getIntent();
				nname=it.getStringExtra("nname");
				// -1 is the default when the extra is absent, and either coordinate equal to -1 is
				// treated as missing.
				lat=it.getDoubleExtra("lat", -1d);
				lng=it.getDoubleExtra("lng", -1d);
				
				mMapView = (MapView) findViewById(R.id.bmapView);
				mBaiduMap = mMapView.getMap();
				
				if (lat != -1d && lng != -1d) {
					LatLng p = new LatLng(lat, lng);
					// Zoom 18 gives a close street-level view centred on the point.
					MapStatus mMapStatus = new MapStatus.Builder().target(p).zoom(18f).build(); 
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus); 
					mBaiduMap.setMapStatus(mMapStatusUpdate); 
					
					//标记位置
					addMarkersToMap(lat,lng,nname,R.drawable.poiicon);
			        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() { 
			            public boolean onMarkerClick(final Marker marker) { 
			                // The info window content is a button styled as a popup whose text is
			                // the marker's title, i.e. nname.
			                Button button = new Button(getApplicationContext()); 
			                button.setBackgroundResource(R.drawable.popup); 
			                button.setTextColor(getResources().getColor(R.color.black));
			                button.setText(marker.getTitle()); 
			                InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() { 
			                    public void onInfoWindowClick() { 
			                    	//点击窗口就隐藏窗口  
			                      mBaiduMap.hideInfoWindow(); 
			                     } 
			                }; 
			                LatLng ll = marker.getPosition(); 
			               //这里指定后面的参数，窗口就可以向上显示了  
			                mInfoWindow    = new InfoWindow((BitmapDescriptorFactory.fromView(button)), ll, -47, listener); 
			                mBaiduMap.showInfoWindow(mInfoWindow);
			                // Returning true marks the tap as handled.
			                return true;
			              }});
				}else {
					DdUtil.showTip(mthis, "获取坐标出错");
					finish();
				}
	}


// 向地图添加Marker点
    private void addMarkersToMap(double lat,double lng,String nname,int iconRes) {     
        // Each marker gets a Bundle whose pos is the list size before adding, e.g. 0 for the first
        // marker.
        LatLng point = new LatLng(DdUtil.getDouble(lat), DdUtil.getDouble(lng));     
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(iconRes);     
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).title(DdUtil.getStr(nname));     
        Marker marker = (Marker) mBaiduMap.addOverlay(option);     
        Bundle bd = new Bundle();     
        bd.putInt("pos", mlist.size());     
        marker.setExtraInfo(bd);// 把数据传出去     
        mlist.add(marker);
    }
   
    @Override protected void onPause() {
        super.onPause();
        // The MapView needs the activity's lifecycle calls forwarded to it; the same holds for
        // onResume and onDestroy below.
        mMapView.onPause();
    }

   @Override protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
