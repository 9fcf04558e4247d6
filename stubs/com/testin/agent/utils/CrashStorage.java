/* STAND-IN for the Testin crash-report SDK, which no registry serves: only the members the app calls. */
package com.testin.agent.utils;

import android.content.Context;

import com.testin.agent.db.CrashRecord;

import java.io.File;
import java.io.FileOutputStream;

/** Keeps crash records that could not be sent as files in the app's "crashes" folder. */
public class CrashStorage {

	private static final StringBuilder customLog = new StringBuilder();

	public static String serialize(CrashRecord record) {
		return record.toJson().toString();
	}

	public static void save(Context context, CrashRecord record) {
		try {
			File dir = new File(context.getFilesDir(), "crashes");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".json"));
			out.write(serialize(record).getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			System.err.println("testin: crash record not saved: " + e);
		}
	}

	public static StringBuilder getCustomLog() {
		return customLog;
	}
}
