/* STAND-IN for the Testin crash-report SDK, which no registry serves: only the members the app calls. */
package com.testin.agent.entry;

import android.os.Build;

import org.json.JSONObject;

/** The device's real details, from android.os.Build. */
public class DeviceInfo {

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("brand", Build.BRAND);
			json.put("model", Build.MODEL);
			json.put("os", "android " + Build.VERSION.RELEASE);
			json.put("sdk", Build.VERSION.SDK_INT);
		} catch (Exception e) {
			// a value that can't be put is left out
		}
		return json;
	}
}
