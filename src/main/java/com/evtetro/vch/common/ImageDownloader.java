package com.evtetro.vch.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.evtetro.vch.utils.MarketUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches pictures on a worker thread, keeps each under the given folder of external storage and
 * hands the bitmap (null on failure) to OnImageDownload on the UI thread.
 */
public class ImageDownloader {

	private static final ExecutorService pool = Executors.newFixedThreadPool(3);

	/** Round unless told not; with refresh the kept copy is fetched again. */
	public void imageDownload(String url, ImageView imageView, String folder, int width, int height,
			boolean refresh, Activity activity, OnImageDownload callback) {
		download(url, imageView, folder, width, height, refresh, true, activity, callback);
	}

	public void imageDownloadNotRound(String url, ImageView imageView, String folder, int width, int height,
			Activity activity, OnImageDownload callback) {
		download(url, imageView, folder, width, height, false, false, activity, callback);
	}

	private void download(final String url, final ImageView imageView, final String folder, final int width,
			final int height, final boolean refresh, final boolean round, final Activity activity,
			final OnImageDownload callback) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = load(url, folder, refresh);
				if (bitmap != null && width > 0 && height > 0) {
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				}
				if (bitmap != null && round) {
					bitmap = MarketUtils.toRoundBitmap(bitmap);
				}
				final Bitmap result = bitmap;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onDownloadSucc(result, url, imageView);
					}
				});
			}
		});
	}

	static Bitmap load(String url, String folder, boolean refresh) {
		File file = cacheFile(url, folder);
		if (!refresh && file.exists()) {
			Bitmap kept = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (kept != null) {
				return kept;
			}
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			InputStream in = conn.getInputStream();
			byte[] data = MarketUtils.readAll(in);
			in.close();
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	private static File cacheFile(String url, String folder) {
		String name = Integer.toHexString(url.hashCode()) + url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._]", "");
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder, name);
	}
}
