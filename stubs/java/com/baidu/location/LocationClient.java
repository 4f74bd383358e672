// Stand-in for the Baidu location client (a device). No GPS or network: each start() reports one fix
// (BDLocation: system properties dahuo.lat / dahuo.lng ..., by default Shanghai, 31.2304, 121.4737) to
// the registered listeners on the main thread; stop() drops a fix not yet reported.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation fix = new BDLocation();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				l.onReceiveLocation(fix);
		}
	};

	/**
	 * The context is ignored here; the Baidu client uses it to reach its location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		main.post(report);
	}

	public void stop() {
		main.removeCallbacks(report);
	}
}
