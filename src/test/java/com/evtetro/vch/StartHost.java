/*
 * Runs the app in Robolectric from Activity_Splash, following each activity it starts, after first
 * making sure something answers on the backend port. Each round calls settle, saves the activity's
 * screen, then polls up to 50 times for the next started intent and builds that activity from it.
 * The run ends when no intent comes. settle runs the paused main looper for 100 ms of looper time
 * and also sleeps 50 ms of real time, so work on other threads can post its results.
 */
package com.evtetro.vch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import backend.Backend;

/**
 * The host's part of the start (README): runs the app in Robolectric from Activity_Splash to the
 * screen it settles on, printing each activity it reaches and saving a PNG of each under
 * target/screens/. Not a test: the test command doesn't run it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

	@Test
	public void start() throws Exception {
		// If the connection opens, a server is already listening, so no second one is started in
		// this JVM.
		try (Socket socket = new Socket("localhost", Backend.DEFAULT_PORT)) {
			System.out.println("backend stand-in already answers");
		} catch (Exception e) {
			Backend.ensureRunning();
		}
		new File("target/screens").mkdirs();
		Activity activity = Robolectric.buildActivity(Activity_Splash.class).setup().get();
		for (int step = 1; activity != null; step++) {
			settle();
			System.out.println("reached " + activity.getClass().getSimpleName());
			save(activity, step);
			Intent next = null;
			// 50 rounds of settle allow about 5 s of looper time and 2.5 s of real time before the
			// current screen counts as the last one.
			for (int i = 0; i < 50 && next == null; i++) {
				settle();
				next = shadowOf(activity).getNextStartedActivity();
			}
			activity = next == null ? null
					: (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class), next).setup().get();
			// The guide waits for its OK button, so it is saved before the tap. The loop's next
			// round saves it again and then polls for what the tap started.
			if (activity instanceof Activity_Guide) {
				settle();
				save(activity, ++step);
				activity.findViewById(R.id.btn_ok).performClick();
			}
		}
	}

	private static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(50);
	}

	private static void save(Activity activity, int step) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Math.max(1, ...) keeps createBitmap, which refuses a width or height of zero, from
		// failing when the decor view has not been laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", step + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
