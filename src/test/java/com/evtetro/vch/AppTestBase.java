package com.evtetro.vch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.customview.DragListView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Runs the app in Robolectric against the backend stand-in; helpers to wait for its threads. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

	protected Backend backend;

	/** STAND-IN for the device's media provider: it answers the scan of a file path with a content address. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + Math.abs(arg.hashCode())));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void startBackend() throws Exception {
		backend = Backend.ensureRunning();
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
		// the device reports the app's own task as the running one
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), Activity_Main.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(task));
	}

	/** Lets replies still on their way reach this test's screens, not the next test's. */
	@After
	public void settleReplies() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper, letting the app's worker threads answer, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The activity the given one started last, created and resumed. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the activity to start another one, and returns that intent. */
	protected static Intent waitForStart(Activity from) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Draws a gesture through the given dots (0 to 8, row by row) on the lock view. */
	protected static void drawPattern(View view, int... dots) {
		float cw = view.getWidth() / 3f, ch = view.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			float x = (dots[i] % 3 + 0.5f) * cw, y = (dots[i] / 3 + 0.5f) * ch;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
			if (i == dots.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	/** The showing dialog whose message holds the text, or null. */
	protected static Dialog dialog(String text) {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			View message = d.findViewById(R.id.message) != null ? d.findViewById(R.id.message)
					: d.findViewById(android.R.id.message);
			if (d.isShowing() && message instanceof TextView
					&& ((TextView) message).getText().toString().contains(text)) {
				return d;
			}
		}
		return null;
	}

	/** Runs the steps with System.exit blocked; true when the app asked to exit. */
	protected static boolean exits(Runnable steps) {
		SecurityManager blocker = new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(blocker);
		try {
			steps.run();
			return false;
		} catch (RuntimeException e) {
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof SecurityException && String.valueOf(t.getMessage()).startsWith("exit ")) {
					return true;
				}
			}
			throw e;
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** The showing dialog shown last that holds the view, or null. */
	protected static Dialog dialogWith(int viewId) {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Clicks a button of the showing dialog whose message holds the text. */
	protected static void clickDialog(String text, int buttonId) {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = dialog(text);
		// drawn at its layout's width, so the message and buttons read whole
		assertTrue("dialog cut off", d.getWindow().getDecorView().getWidth()
				>= 200 * d.getContext().getResources().getDisplayMetrics().density);
		d.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Delivers a text message to the app as the system does (a GSM PDU in UCS-2). */
	protected static void deliverSms(Context context, String from, String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00);
		pdu.write(0x04);
		pdu.write(from.length());
		pdu.write(0x81);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00);
		pdu.write(0x08);
		pdu.write(new byte[] { 0x62, 0x21, (byte) 0x81, 0x21, 0x43, 0x00, 0x23 });
		byte[] body = text.getBytes("UTF-16BE");
		pdu.write(body.length);
		pdu.write(body);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		sms.putExtra("format", "3gpp");
		context.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gives a list screen pages of the given rows, then refreshes and loads more, as a pull and a tap do. */
	protected static void twoPages(Activity screen, int rows, ListView list, int firstCount, int bothCount) throws Exception {
		java.lang.reflect.Field pagerow = screen.getClass().getDeclaredField("pagerow");
		pagerow.setAccessible(true);
		pagerow.set(screen, rows);
		DragListView.OnRefreshLoadingMoreListener pages = (DragListView.OnRefreshLoadingMoreListener) screen;
		pages.onRefresh();
		waitFor(() -> list.getAdapter().getCount() == firstCount);
		pages.onLoadMore();
		waitFor(() -> list.getAdapter().getCount() == bothCount);
	}

	/** The order form for goods of a shop, as the shop's screen opens it. */
	protected static Intent openCart(String shop, String cost) {
		return new Intent(RuntimeEnvironment.getApplication(), Activity_JingPinGou.class).putExtra("uid", shop)
				.putExtra("cost", cost).putExtra("info", "矿泉水    2瓶").putExtra("data", "{\"list\":[{\"id\":\"1001\",\"num\":2}]}");
	}

	/** Starts the app as its users do, on a later run with no saved login: splash, lock screen, main. */
	protected static Activity_Main startedMain() {
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
		ResetPwdActivity lock = Robolectric.buildActivity(ResetPwdActivity.class, waitForStart(splash)).setup().get();
		return next(lock, Activity_Main.class);
	}

	/** Starts the app and logs in on tab 3 of the main screen, as a user does. */
	protected static Activity_Main loggedInMain(String tel, String password) {
		Activity_Main main = startedMain();
		main.findViewById(R.id.layout_bottom_item3).performClick();
		((EditText) main.findViewById(R.id.et_telNo)).setText(tel);
		((EditText) main.findViewById(R.id.et_password)).setText(password);
		main.findViewById(R.id.btn_login).performClick();
		waitFor(() -> JoyeeApplication.getInstance().get_isLogin());
		return main;
	}
}
