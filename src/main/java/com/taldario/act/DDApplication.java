/*
 * onCreate stores the singleton, sets up the image loader with defaults and creates the location
 * client with a listener. Each fix becomes a MyLocation with the raw coordinates and address and
 * goes to handler.getBaiduXy. The client is not started here.
 */
package com.taldario.act;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: image loader, the Baidu location client (its fixes go to the LocationHandler
 * that started it), the image paths queued for upload, and the test/emulator switches.
 */
public class DDApplication extends Application {
	public static boolean isTest = false;
	public static boolean isEm = false;
	/**
	 * Set in onCreate; getInstance returns null before then.
	 */
	private static DDApplication instance;
	public List<String> toUploadimgs = new ArrayList<String>();
	/**
	 * Public and set from outside; fixes are dropped while it is null.
	 */
	public LocationHandler handler;
	public LocationClient mLocationClient;

	public static DDApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation loc) {
				if (handler == null || loc == null)
					return;
				MyLocation my = new MyLocation();
				my.setLatitude(loc.getLatitude());
				my.setLongitude(loc.getLongitude());
				my.setRealAddress(loc.getAddrStr());
				// Longitude comes first in this call, the reverse of the setter order above.
				handler.getBaiduXy(loc.getLongitude(), loc.getLatitude(), my);
			}
		});
	}
}
