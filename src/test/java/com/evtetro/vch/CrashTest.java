package com.evtetro.vch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Crash reports. The app's crash handler reports once and then ends the process, so this runs in
 * a JVM of its own (surefire forks each test class).
 */
public class CrashTest extends AppTestBase {

	@Test
	public void uncaughtExceptionEndsAsAReportTheServerHolds() throws Exception {
		startedMain();
		int before = backend.crashReports.size();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom in a worker");
		});
		crash.start();
		crash.join(15000);
		assertEquals(before + 1, backend.crashReports.size());
		assertTrue(backend.crashReports.get(before).contains("boom in a worker"));
	}
}
