/*
 * Downloads the image for the path extra into the picture folder and sets it on the full-screen
 * ImageView when it arrives. Tapping the view closes the screen.
 */
package com.evtetro.vch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evtetro.vch.common.ImageDownloader;
import com.evtetro.vch.common.OnImageDownload;

/** Shows the picture at the "path" url whole; a tap closes it. */
public class Activity_ShowBigImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showbigimage);
		final ImageView img = (ImageView) findViewById(R.id.img);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String path = getIntent().getStringExtra("path");
		// The url is stored as the view's tag before the download is requested.
		img.setTag(path);
		new ImageDownloader().imageDownloadNotRound(path, img, "/evtetro/ddg/picture", 0, 0, this,
				new OnImageDownload() {
					@Override
					public void onDownloadSucc(Bitmap bitmap, String url, ImageView imageView) {
						// A null bitmap leaves the view empty, so a failed download shows nothing
						// but still closes on tap.
						if (bitmap != null) {
							img.setImageBitmap(bitmap);
						}
					}
				});
	}
}
