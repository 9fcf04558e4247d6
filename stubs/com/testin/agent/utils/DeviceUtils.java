/* STAND-IN for the Testin crash-report SDK, which no registry serves: only the members the app calls. */
package com.testin.agent.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceUtils {

	public static void setWorker(Object w) {
	}

	public static JSONObject getCpuInfo() throws Exception {
		JSONObject json = new JSONObject();
		json.put("cores", Runtime.getRuntime().availableProcessors());
		json.put("abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
		return json;
	}

	public static JSONObject getMemoryInfo() throws Exception {
		Runtime rt = Runtime.getRuntime();
		JSONObject json = new JSONObject();
		json.put("max", rt.maxMemory());
		json.put("total", rt.totalMemory());
		json.put("free", rt.freeMemory());
		return json;
	}

	public static String getPackageInfo(Context context) throws Exception {
		JSONObject json = new JSONObject();
		json.put("package", context.getPackageName());
		json.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		return json.toString();
	}

	public static String getThrowableInfo(Throwable t) {
		StringWriter out = new StringWriter();
		t.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	public static String getRunningProcesses(Context context) {
		JSONArray list = new JSONArray();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
				list.put(p.processName);
			}
		}
		return list.toString();
	}
}
