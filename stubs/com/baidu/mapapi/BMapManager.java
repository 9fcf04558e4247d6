/* STAND-IN for the Baidu map SDK, which no registry serves: only the members the app calls. */
package com.baidu.mapapi;

import android.content.Context;

/** The map engine; there is no key to check here, so init always grants permission (state 0). */
public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(0);
		}
		return true;
	}
}
