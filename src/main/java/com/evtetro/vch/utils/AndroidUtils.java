package com.evtetro.vch.utils;

import org.json.JSONObject;

/**
 * Reads JSON values, giving the default where a key is missing or unreadable.
 */
public class AndroidUtils {

	public static String getJsonString(JSONObject json, String key, String def) {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return def;
		}
		return json.optString(key, def);
	}

	public static int getJsonInt(JSONObject json, String key, int def) {
		try {
			return json.getInt(key);
		} catch (Exception e) {
			return def;
		}
	}

	public static double getJsonDouble(JSONObject json, String key, double def) {
		try {
			return json.getDouble(key);
		} catch (Exception e) {
			return def;
		}
	}

	public static float getJsonFloat(JSONObject json, String key, float def) {
		return (float) getJsonDouble(json, key, def);
	}
}
