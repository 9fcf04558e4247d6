/* STAND-IN for the Baidu location SDK, which no registry serves: only the members the app calls. */
package com.baidu.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A device stand-in: it reports the position and city that the manifest's meta-data
 * "com.baidu.location.FIX" gives ("lat,lon,city") to its listeners on the main thread, once every
 * scan span, until stop().
 */
public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = fix();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started) {
				handler.postDelayed(this, Math.max(1000, option.scanSpan));
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private BDLocation fix() {
		String value;
		try {
			value = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("com.baidu.location.FIX");
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		String[] parts = value.split(",");
		return new BDLocation(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), parts[2]);
	}
}
