/* STAND-IN for the Testin crash-report SDK, which no registry serves: only the members the app calls. */
package com.testin.agent.base;

import com.testin.agent.TestinAgent;
import com.testin.agent.entry.DeviceInfo;
import com.testin.agent.entry.NetworkInfo;

public class InfoProvider {

	private static final InfoProvider instance = new InfoProvider();

	public static InfoProvider getInstance() {
		return instance;
	}

	public DeviceInfo getDeviceInfo() {
		return new DeviceInfo();
	}

	public NetworkInfo getNetworkInfo() {
		return new NetworkInfo(TestinAgent.getContext());
	}
}
