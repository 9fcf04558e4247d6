/* STAND-IN for the Testin crash-report SDK, which no registry serves: only the members the app calls. */
package com.testin.agent.entry;

import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONObject;

public class NetworkInfo {

	private final Context context;

	public NetworkInfo(Context context) {
		this.context = context;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo active = cm.getActiveNetworkInfo();
			json.put("type", active == null ? "none" : active.getTypeName());
			json.put("connected", active != null && active.isConnected());
		} catch (Exception e) {
			// a value that can't be read is left out
		}
		return json;
	}
}
