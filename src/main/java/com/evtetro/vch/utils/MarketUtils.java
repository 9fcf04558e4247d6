package com.evtetro.vch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evtetro.vch.common.InformationPopWindow_above;
import com.evtetro.vch.common.InformationPopWindow_below;
import com.evtetro.vch.model.LevelInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Shared helpers: prices, times, phone numbers, device details, pictures, level tables and the
 * information popup.
 */
public class MarketUtils {

	private static final String[] USER_LEVELS = { "新手", "学徒", "达人", "高手", "专家", "大师", "宗师", "传奇" };

	public static int getStatusBarHeight(Context context) {
		if (context == null) {
			return 0;
		}
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** A price with two decimals; "0.00" when the text is not a number. */
	public static String formatPrice(String price) {
		try {
			return String.format("%.2f", Double.parseDouble(price.trim()));
		} catch (Exception e) {
			return "0.00";
		}
	}

	/** Seconds of the day as "HH:mm". */
	public static String GetTimeByInt(int seconds) {
		return String.format("%02d:%02d", seconds / 3600, seconds % 3600 / 60);
	}

	public static void ShowInformationPopWindow(Context context, Activity activity, View anchor, String title,
			String msg) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		if (location[1] > screenHeight / 2) {
			new InformationPopWindow_above(context, title, msg).showPopupWindow(anchor);
		} else {
			new InformationPopWindow_below(context, title, msg).showPopupWindow(anchor);
		}
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean checkPhone(String phone) {
		return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone.trim());
	}

	public static String GetClientVersion(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "0" : String.valueOf(info.versionCode);
	}

	public static String GetClientVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getTelImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			if (id != null) {
				return id;
			}
		} catch (Exception e) {
			// not allowed on this device: the android id stands in
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String GetMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	public static float dip2px(Context context, int dip) {
		return dip * context.getResources().getDisplayMetrics().density + 0.5f;
	}

	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** Scales the bitmap to width × height. */
	public static Bitmap transImage(Bitmap bitmap, int width, int height, String fileName, boolean save) {
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
	}

	/** The JSON object's keys and values as a URL query string. */
	public static String getParamStr(JSONObject json) {
		StringBuilder sb = new StringBuilder();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (sb.length() > 0) {
				sb.append('&');
			}
			try {
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(json.optString(key), "UTF-8"));
			} catch (Exception e) {
				// UTF-8 is always there
			}
		}
		return sb.toString();
	}

	public static long dateDiff(String part, Calendar begin, Calendar end) {
		return TimeUtil.dateDiff(part, begin, end);
	}

	public static void closeInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Shop levels by star count: 0 none, then one to five gold stars, medals and diamonds. */
	public static Vector<LevelInfo> GetShopLevelInfo(Context context) {
		Vector<LevelInfo> vec = new Vector<LevelInfo>();
		vec.add(level("金星", 0));
		String[] aliases = { "金星", "金牌", "金钻" };
		for (int a = 0; a < aliases.length; a++) {
			for (int n = 1; n <= 5; n++) {
				vec.add(level(aliases[a], n));
			}
		}
		return vec;
	}

	/** User titles by star count. */
	public static Vector<LevelInfo> GetUserLevelInfo(Context context) {
		Vector<LevelInfo> vec = new Vector<LevelInfo>();
		for (int i = 0; i < USER_LEVELS.length; i++) {
			vec.add(level(USER_LEVELS[i], i));
		}
		return vec;
	}

	private static LevelInfo level(String alias, int num) {
		LevelInfo info = new LevelInfo();
		info.alias = alias;
		info.num = num;
		return info;
	}

	/** Opens the location settings when no location provider is on. */
	public static void openGPS(Context context) {
		android.location.LocationManager lm = (android.location.LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (!lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
				&& !lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				// no settings screen on this device
			}
		}
	}

	/** Fetches a picture and keeps it under /vch/guanggao in external storage; null on failure. */
	public static Bitmap GetBitmapByUrl(Context context, String url, String fileName) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			InputStream in = conn.getInputStream();
			byte[] data = readAll(in);
			in.close();
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/vch/guanggao");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			out.write(data);
			out.close();
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	/** Everything the stream holds. */
	public static byte[] readAll(InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}
}
