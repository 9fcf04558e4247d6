/*
 * Robolectric tests of the start-up path. Each test builds Activity_Splash, takes the intent it
 * starts through waitForStart, and builds that activity by hand, because Robolectric records
 * started activities but never runs them. notFirstRun seeds the first-run flag and a saved login
 * so that the splash skips the guide. waitFor and next poll until a condition holds or the
 * following activity appears.
 */
package com.evtetro.vch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.config.ConfigEntity;
import com.evtetro.vch.config.MyConfig;
import com.evtetro.vch.customview.LockPatternUtils;
import com.evtetro.vch.customview.LockPatternView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: splash, guide, lock screen, main screen, and a shop link. */
public class StartTest extends AppTestBase {

	/**
	 * Marks the guide as already seen, through isFirstIn in first_pref, and stores a login. An
	 * empty tel and password give a later run with nobody logged in.
	 */
	private static void notFirstRun(Context context, String tel, String password) {
		context.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		ConfigEntity config = MyConfig.LoadConfig(context);
		// loginname and loginpwd are static fields of ConfigEntity, not fields of the loaded
		// object, so they are assigned through the class between the load and the save.
		ConfigEntity.loginname = tel;
		ConfigEntity.loginpwd = password;
		MyConfig.SaveConfig(context, config);
	}

	@Test
	public void firstRunGoesThroughGuideToMain() {
		Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
		Intent guideIntent = waitForStart(splash);
		assertEquals(Activity_Guide.class.getName(), guideIntent.getComponent().getClassName());
		Activity_Guide guide = Robolectric.buildActivity(Activity_Guide.class, guideIntent).setup().get();
		// The tap on OK must store isFirstIn as false; otherwise every later start would show the
		// guide again.
		guide.findViewById(R.id.btn_ok).performClick();
		assertFalse(guide.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
		ResetPwdActivity lock = next(guide, ResetPwdActivity.class);
		Activity_Main main = next(lock, Activity_Main.class);
		assertTrue(main.findViewById(R.id.pagelayout_first).isShown());
		assertTrue(JoyeeApplication.getInstance().get_ClientID() != null);
	}

	@Test
	public void closedMainHearsNoMoreBroadcasts() {
		org.robolectric.android.controller.ActivityController<Activity_Main> main = Robolectric.buildActivity(Activity_Main.class).setup();
		Intent gestureSet = new Intent("com.evtetro.ddg.setpwd");
		// Main registers a receiver for the gesture-set action while it is alive. After destroy
		// none may be left, so a registration that is never released fails the second check.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(gestureSet));
		main.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(gestureSet));
	}

	@Test
	public void laterRunLogsInWithSavedLogin() {
		// With a saved login, the splash must log in before it starts the lock screen, which is
		// why the login state and the nick from the server are checked right after the intent.
		notFirstRun(RuntimeEnvironment.getApplication(), "13800000002", "123456");
		Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
		Intent lockIntent = waitForStart(splash);
		assertEquals(ResetPwdActivity.class.getName(), lockIntent.getComponent().getClassName());
		assertTrue(JoyeeApplication.getInstance().get_isLogin());
		assertEquals("李四", JoyeeApplication.getInstance().get_userInfo().nick);
		ResetPwdActivity lock = Robolectric.buildActivity(ResetPwdActivity.class, lockIntent).setup().get();
		next(lock, Activity_Main.class);
	}

	@Test
	public void savedGestureShowsLockScreenFirst() {
		Context context = RuntimeEnvironment.getApplication();
		notFirstRun(context, "", "");
		// Numbered row by row, three to a row (row*3+column), the cells 0, 1, 2 and 5 drawn below
		// are these same four cells. For example, (1,2) gives 1*3+2 = 5.
		new LockPatternUtils(context).saveLockPattern(Arrays.asList(LockPatternView.Cell.of(0, 0),
				LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2)));
		ConfigEntity config = MyConfig.LoadConfig(context);
		// isSetPwd turns the gesture lock on. With it set, the lock screen asks for the pattern to
		// unlock instead of asking for a new one.
		config.isSetPwd = true;
		MyConfig.SaveConfig(context, config);

		Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
		ResetPwdActivity lock = Robolectric.buildActivity(ResetPwdActivity.class, waitForStart(splash)).setup().get();
		assertEquals("请输入密码解锁", ((TextView) lock.findViewById(R.id.tv_msg)).getText().toString());
		drawPattern(lock.findViewById(R.id.lpv_lock), 0, 1, 2, 5);
		next(lock, Activity_Main.class);
	}

	@Test
	public void shopLinkOpensThatShop() {
		// A VIEW link to /shop?id=101 given to the splash must go straight to that shop's page.
		// The shop's name appears only once its data has loaded, so the test polls for it.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/shop?id=101"));
		Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class, link).setup().get();
		Activity_ShopInfo shop = Robolectric.buildActivity(Activity_ShopInfo.class, waitForStart(splash)).setup().get();
		waitFor(() -> "小区便利店".equals(((TextView) shop.findViewById(R.id.tv_name)).getText().toString()));
	}
}
