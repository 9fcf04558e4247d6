/* STAND-IN for the Testin crash-report SDK, which no registry serves: only the members the app calls. */
package com.testin.agent.utils;

import android.content.Context;

public class AgentSettings {

	/** 0: submit at once. */
	public static int getSubmitMode(Context context) {
		return 0;
	}

	public static int getSocketTimeout(Context context) {
		return 10000;
	}

	public static String getCustomVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
