/* STAND-IN for the Baidu location SDK, which no registry serves: only the members the app calls. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
