/* STAND-IN for the Baidu map SDK, which no registry serves: only the members the app calls. */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * No geocoding service: places are looked up in a small table of city centres, and results come
 * later on the main thread, as the SDK delivers them.
 */
public class MKSearch {

	static final String[] CITIES = { "北京市", "成都市", "郑州市" };
	static final int[][] CENTRES = { { 39915000, 116404000 }, { 30659000, 104066000 }, { 34747000, 113625000 } };

	private MKSearchListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int geocode(final String addr, String city) {
		int i = 0;
		for (int k = 0; k < CITIES.length; k++) {
			if ((city != null && city.startsWith(CITIES[k].substring(0, 2)))
					|| (addr != null && addr.contains(CITIES[k].substring(0, 2)))) {
				i = k;
			}
		}
		MKAddrInfo info = new MKAddrInfo();
		info.type = 0;
		info.strAddr = addr;
		info.geoPt = new GeoPoint(CENTRES[i][0], CENTRES[i][1]);
		deliver(info);
		return 0;
	}

	public int reverseGeocode(GeoPoint point) {
		int nearest = 0;
		double best = Double.MAX_VALUE;
		for (int k = 0; k < CENTRES.length; k++) {
			double d = Math.hypot(point.getLatitudeE6() - CENTRES[k][0], point.getLongitudeE6() - CENTRES[k][1]);
			if (d < best) {
				best = d;
				nearest = k;
			}
		}
		MKAddrInfo info = new MKAddrInfo();
		info.type = 1;
		info.geoPt = point;
		info.strAddr = String.format("%s(%.4f, %.4f)", CITIES[nearest], point.getLatitudeE6() / 1e6,
				point.getLongitudeE6() / 1e6);
		deliver(info);
		return 0;
	}

	private void deliver(final MKAddrInfo info) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetAddrResult(info, 0);
				}
			}
		});
	}
}
