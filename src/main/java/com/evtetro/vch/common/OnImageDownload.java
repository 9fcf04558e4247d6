/*
 * Callback that hands a downloaded bitmap, its URL and the target ImageView to the implementer.
 */
package com.evtetro.vch.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {

	public void onDownloadSucc(Bitmap bitmap, String url,
			ImageView imageView);

}
