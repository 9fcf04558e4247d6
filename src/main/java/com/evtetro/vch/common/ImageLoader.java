package com.evtetro.vch.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from urls in ImageViews, kept under /evtetro/ddg/picture; a view keeps only the
 * picture of the url it was last given.
 */
public class ImageLoader {

	protected final Activity activity;
	private final ExecutorService pool;

	public ImageLoader(Activity activity, String url, boolean keep, int threads) {
		this.activity = activity;
		this.pool = Executors.newFixedThreadPool(Math.max(1, threads));
	}

	/** With fitWidth the picture is scaled to the view's width, keeping its proportions. */
	public void DisplayImage(final String url, final ImageView imageView, final boolean fitWidth) {
		imageView.setTag(url);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = ImageDownloader.load(url, "/evtetro/ddg/picture", false);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
							if (fitWidth) {
								imageView.setAdjustViewBounds(true);
							}
						}
					}
				});
			}
		});
	}
}
