/* STAND-IN for the Baidu map SDK, which no registry serves: only the members the app calls. */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {

	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	/** The map draws a plain dot for each place, so the marker picture is not kept. */
	public void setMarker(Drawable marker) {
	}

	public GeoPoint getPoint() {
		return point;
	}
}
