/* STAND-IN for the Testin crash-report SDK, which no registry serves: only the members the app calls. */
package com.testin.agent.db;

import org.json.JSONObject;

public class CrashRecord {

	final JSONObject fields = new JSONObject();

	private void set(String key, Object value) {
		try {
			fields.put(key, value);
		} catch (Exception e) {
			// a null key can't happen here
		}
	}

	public JSONObject toJson() {
		return fields;
	}

	public void setAppId(String v) { set("appId", v); }
	public void setTimestamp(String v) { set("timestamp", v); }
	public void setQuery(String v) { set("query", v); }
	public void setVersion(String v) { set("version", v); }
	public void setDeviceInfo(String v) { set("deviceInfo", v); }
	public void setCpuInfo(String v) { set("cpuInfo", v); }
	public void setMemoryInfo(String v) { set("memoryInfo", v); }
	public void setNetworkInfo(String v) { set("networkInfo", v); }
	public void setCustomLog(String v) { set("customLog", v); }
	public void setPackageInfo(String v) { set("packageInfo", v); }
	public void setThrowableInfo(String v) { set("throwableInfo", v); }
	public void setProcessInfo(String v) { set("processInfo", v); }
	public void setCustomVersion(String v) { set("customVersion", v); }
	public void setFrameRate(int v) { set("frameRate", v); }
}
