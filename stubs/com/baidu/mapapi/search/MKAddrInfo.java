/* STAND-IN for the Baidu map SDK, which no registry serves: only the members the app calls. */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	/** 0: geocode (address to point), 1: reverse geocode (point to address). */
	public int type;
	public String strAddr;
	public GeoPoint geoPt;
}
