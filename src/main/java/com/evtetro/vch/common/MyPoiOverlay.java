package com.evtetro.vch.common;

import android.app.Activity;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.search.MKSearch;

/** The places a search found, marked on the map. */
public class MyPoiOverlay extends PoiOverlay {

	public MyPoiOverlay(Activity activity, MapView mapView, MKSearch search) {
		super(activity, mapView);
	}
}
