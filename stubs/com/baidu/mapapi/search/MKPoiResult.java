/* STAND-IN for the Baidu map SDK, which no registry serves: only the members the app calls. */
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {

	private final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public int getCurrentNumPois() {
		return pois.size();
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}

	public int getCityListNum() {
		return 0;
	}
}
