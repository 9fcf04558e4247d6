/* STAND-IN for the Baidu location SDK, which no registry serves: only the members the app calls. */
package com.baidu.location;

public class LocationClientOption {

	int scanSpan = 1000;

	public void setOpenGps(boolean open) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setAddrType(String type) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int number) {
	}

	public void setPoiDistance(float distance) {
	}

	public void setPoiExtraInfo(boolean extra) {
	}
}
