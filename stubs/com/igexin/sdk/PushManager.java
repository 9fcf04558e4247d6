/* STAND-IN for the Getui push SDK, which no registry serves: only the members the app calls. */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * initialize() hands the app a client id; then, until stopService(), it asks the push server that
 * the manifest's meta-data "PUSH_SERVER" names for the messages queued for that id, every two
 * seconds. Both reach the app as broadcasts of {@link #ACTION} to its own package: "action"
 * {@link #GET_CLIENTID} with "clientid", or {@link #GET_MSG_DATA}, one for each message.
 */
public class PushManager {

	public static final String ACTION = "com.igexin.sdk.action.PUSH";
	public static final int GET_MSG_DATA = 10001;
	public static final int GET_CLIENTID = 10002;

	private static PushManager instance;
	private String clientId;
	private Thread poller;
	private volatile Context appContext;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public synchronized void initialize(final Context context) {
		appContext = context;
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
		intent.putExtra("action", GET_CLIENTID);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
		if (poller == null) {
			final String server = server(context);
			final String cid = clientId;
			poller = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!Thread.currentThread().isInterrupted() && server != null) {
						try {
							JSONArray payloads = new JSONObject(post(server + "/poll", "{\"cid\":\"" + cid + "\"}"))
									.getJSONArray("l");
							for (int i = 0; i < payloads.length(); i++) {
								Intent msg = new Intent(ACTION).setPackage(appContext.getPackageName());
								msg.putExtra("action", GET_MSG_DATA);
								appContext.sendBroadcast(msg);
							}
						} catch (Exception e) {
							// the server may not answer yet; ask again later
						}
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}, "push");
			poller.setDaemon(true);
			poller.start();
		}
	}

	public synchronized void stopService(Context context) {
		if (poller != null) {
			poller.interrupt();
			poller = null;
		}
	}

	private static String server(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString("PUSH_SERVER");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static String post(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		in.close();
		return buffer.toString("UTF-8");
	}
}
