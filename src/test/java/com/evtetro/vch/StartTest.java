package com.evtetro.vch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: splash, guide, lock screen, main screen. */
public class StartTest extends AppTestBase {

	@Test
	public void firstRunGoesThroughGuideToMain() {
		Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(Activity_Guide.class.getName(), started[0].getComponent().getClassName());
		Activity_Guide guide = Robolectric.buildActivity(Activity_Guide.class, started[0]).setup().get();
		guide.findViewById(R.id.btn_ok).performClick();
		assertFalse(guide.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
		ResetPwdActivity lock = next(guide, ResetPwdActivity.class);
		Activity_Main main = next(lock, Activity_Main.class);
		waitFor(() -> main.findViewById(R.id.pagelayout_first).isShown());
	}
}
