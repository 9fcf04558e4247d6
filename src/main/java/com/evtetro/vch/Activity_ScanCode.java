/*
 * Opens the camera in onResume and releases it in onPause, and attaches the preview to the
 * SurfaceView when its surface is created. Every preview frame goes to onPreviewFrame, which tries
 * a full-frame decode until the first success. After that, the decoded flag makes later frames
 * return at once. handle routes the text and calls finish, whose override also calls
 * Activity_Base's ShowAni with x and y.
 */
package com.evtetro.vch;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scans a code: each camera preview frame is decoded with ZXing, and a hit beeps. A link with an
 * id parameter opens that shop, another http link opens the page, anything else is shown. Leaving
 * hides Activity_Main's cover again (Activity_Base.ShowAni with the extras x and y).
 */
public class Activity_ScanCode extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private Camera camera;
	private int x, y;
	/**
	 * Set once a code is read and never reset, so each activity handles at most one scan.
	 */
	private boolean decoded;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scancode);
		x = getIntent().getIntExtra("x", 0);
		y = getIntent().getIntExtra("y", 0);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() opens the first back-facing camera. On a device without one it returns
			// null, and the next call throws into the same catch as a failed open.
			camera = Camera.open();
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			camera = null;
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before release so that no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (decoded || data == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			// The whole frame is read as luminance (left 0, top 0, full width and height, not
			// mirrored). In the default NV21 preview format, the first width*height bytes are
			// brightness.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			// decode throws when a frame holds no code, so the catch below simply waits for the
			// next frame.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			decoded = true;
			beep();
			handle(result.getText());
		} catch (Exception e) {
			// no code in this frame
		}
	}

	private void beep() {
		MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
		if (player != null) {
			player.start();
		}
	}

	private void handle(String text) {
		Uri uri = Uri.parse(text);
		// Only text starting with http is searched for an id query parameter. A link whose query
		// has id=12 opens the shop with uid 12, another http link opens the web view, and plain
		// text is shown as a toast.
		String id = text.startsWith("http") ? uri.getQueryParameter("id") : null;
		if (id != null && !id.equals("")) {
			Intent intent = new Intent(this, Activity_JingPingGouProduct_1.class);
			intent.putExtra("uid", id);
			startActivity(intent);
		} else if (text.startsWith("http")) {
			Intent intent = new Intent(this, Activity_WebClient.class);
			intent.putExtra("url", text);
			startActivity(intent);
		} else {
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// getInstance may be null when no Activity_Base screen exists; the animation call is then
		// skipped.
		if (Activity_Base.getInstance() != null) {
			Activity_Base.getInstance().ShowAni(false, x, y);
		}
	}
}
