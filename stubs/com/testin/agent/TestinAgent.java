/* STAND-IN for the Testin crash-report SDK, which no registry serves: only the members the app calls. */
package com.testin.agent;

import android.content.Context;

import com.testin.agent.crash.CrashHandler;

/** init installs the app's CrashHandler as the handler of uncaught exceptions. */
public class TestinAgent {

	static Context context;

	public static synchronized void init(Context ctx, String appKey) {
		context = ctx.getApplicationContext();
		CrashHandler handler = CrashHandler.getInstance();
		if (Thread.getDefaultUncaughtExceptionHandler() != handler) {
			handler.init(context);
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	public static Context getContext() {
		return context;
	}
}
