/* STAND-IN for the Testin crash-report SDK, which no registry serves: only the members the app calls. */
package com.testin.agent.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.testin.agent.TestinAgent;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo active = cm.getActiveNetworkInfo();
		return active != null && active.isConnected();
	}

	/** The crash server that the manifest's meta-data "TESTIN_SERVER" names, with path appended. */
	public static String buildUrl(String path) {
		Context context = TestinAgent.getContext();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData.getString("TESTIN_SERVER") + path;
		} catch (Exception e) {
			return "http://localhost" + path;
		}
	}
}
