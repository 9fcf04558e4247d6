/* STAND-IN for the Baidu map SDK, which no registry serves: only the members the app calls. */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
