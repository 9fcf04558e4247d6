package com.evtetro.vch.common;

import android.app.Activity;
import android.widget.ImageView;

/** An ImageLoader that shows each picture at its own size, not stretched to the parent's width. */
public class ImageLoaderNotAsWidthAsParents extends ImageLoader {

	public ImageLoaderNotAsWidthAsParents(Activity activity, String url, boolean keep, int threads) {
		super(activity, url, keep, threads);
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, false);
	}
}
