/*
 * Robolectric tests that drive the account screens through clicks and typed text, then check login
 * state, the saved config and the server's user records. The tests lean on AppTestBase: next and
 * waitForStart follow the intents that one screen starts, waitFor runs the main looper until
 * replies from worker threads arrive, deliverSms hands a text message to the app, and loggedInMain
 * starts the app and logs a number in. Texts sent and users stored are read through backend to
 * confirm what reached the server.
 */
package com.evtetro.vch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.config.ConfigEntity;
import com.evtetro.vch.config.MyConfig;
import com.evtetro.vch.customview.LockPatternUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: register, log in and out, passwords, gesture lock, profile. */
public class AccountTest extends AppTestBase {

	/**
	 * Sets an EditText by id on the activity, as typing would leave it.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void newPhoneRegistersAndArrivesLoggedIn() throws Exception {
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		// Tab 3 holds the login panel where the register link lives.
		main.findViewById(R.id.layout_bottom_item3).performClick();
		main.findViewById(R.id.tv_reg).performClick();
		Activity_CheckPhoneNum check = next(main, Activity_CheckPhoneNum.class);
		type(check, R.id.editTextPhone, "13955556666");
		check.findViewById(R.id.btnCheckPhoneNum).performClick();
		// Checking the number starts the register screen with the phone as an extra.
		Intent regIntent = waitForStart(check);
		assertEquals("13955556666", regIntent.getStringExtra("phone"));
		Activity_RegisterUser reg = Robolectric.buildActivity(Activity_RegisterUser.class, regIntent).setup().get();
		// The verification text is sent by a worker, so the test waits for it to reach the backend
		// before delivering it.
		waitFor(() -> backend.lastText("13955556666") != null);
		deliverSms(reg, "10690000", backend.lastText("13955556666"));
		String code = ((EditText) reg.findViewById(R.id.editTextCheckCode)).getText().toString();
		// The screen fills the code from the text's digits: a text holding 4821 among its words
		// yields "4821".
		assertEquals(backend.lastText("13955556666").replaceAll("[^0-9]", ""), code);

		reg.findViewById(R.id.tv_registerxy).performClick();
		// The agreement link opens a web page on reglisence.htm.
		assertEquals("reglisence.htm", waitForStart(reg).getStringExtra("url"));
		type(reg, R.id.editTextPassword, "abc123");
		type(reg, R.id.editTextConfirmPassword, "abc123");
		((CheckBox) reg.findViewById(R.id.cb_register)).setChecked(true);
		Thread.sleep(2100);
		reg.findViewById(R.id.btnRegisterUser).performClick();
		Intent back = waitForStart(reg);
		// A finished registration returns to Activity_Main with the new number logged in and kept
		// as the login name.
		assertEquals(Activity_Main.class.getName(), back.getComponent().getClassName());
		assertTrue(JoyeeApplication.getInstance().get_isLogin());
		assertEquals("13955556666", JoyeeApplication.getInstance().get_userInfo().tel);
		assertEquals("13955556666", ConfigEntity.loginname);
	}

	@Test
	public void logsInAndOut() {
		Activity_Main main = loggedInMain("13800000002", "123456");
		assertEquals("13800000002", ConfigEntity.loginname);
		main.findViewById(R.id.layout_bottom_item3).performClick();
		// A logged-in user sees layout_userinfo_on on tab 3 instead of the login form.
		assertTrue(main.findViewById(R.id.layout_userinfo_on).isShown());
		main.findViewById(R.id.layout_bottom_item4).performClick();
		main.findViewById(R.id.btn_exit).performClick();
		clickDialog("确定退出登录", R.id.positiveButton);
		assertFalse(JoyeeApplication.getInstance().get_isLogin());
		assertTrue(main.findViewById(R.id.layout_userinfo_off).isShown());
		// Reloading the config shows that the empty login name was stored, not only changed in
		// memory.
		MyConfig.LoadConfig(main);
		assertEquals("", ConfigEntity.loginname);
	}

	@Test
	public void forgottenPasswordIsChangedAndThenUsed() throws Exception {
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		main.findViewById(R.id.layout_bottom_item3).performClick();
		// The number typed on the login panel goes with the user to the forgotten-password screen.
		type(main, R.id.et_telNo, "13800000005");
		main.findViewById(R.id.tv_forgetPwd).performClick();
		Intent forgetIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity_ForgetPassword forget = Robolectric.buildActivity(Activity_ForgetPassword.class, forgetIntent).setup().get();
		forget.findViewById(R.id.btnCheckPhoneNum).performClick();
		// layout_02 appears once the code has been sent, which is when the text can be delivered.
		waitFor(() -> forget.findViewById(R.id.layout_02).getVisibility() == android.view.View.VISIBLE);
		deliverSms(forget, "10690000", backend.lastText("13800000005"));
		type(forget, R.id.pwd1, "newpass1");
		type(forget, R.id.pwd2, "newpass1");
		forget.findViewById(R.id.btnChangeForgetPasswrod).performClick();
		// Waits on the server's stored password, since the change goes through a worker.
		waitFor(() -> "newpass1".equals(backend.user("13800000005").get("passwd").getAsString()));
		waitFor(() -> dialog("密码修改成功!") != null);
		clickDialog("密码修改成功!", R.id.positiveButton);
		// The result intent returns the phone number to the login panel.
		assertEquals("13800000005", shadowOf(forget).getResultIntent().getStringExtra("phone"));
		// Logging in with the new password is the final check that the change took effect.
		loggedInMain("13800000005", "newpass1");
	}

	@Test
	public void loginPasswordIsChanged() {
		Activity_Main main = loggedInMain("13800000004", "123456");
		main.findViewById(R.id.layout_bottom_item4).performClick();
		main.findViewById(R.id.layout_resetPwd).performClick();
		Dialog dialog = dialogWith(R.id.et_oldpwd);
		((EditText) dialog.findViewById(R.id.et_oldpwd)).setText("123456");
		((EditText) dialog.findViewById(R.id.et_newpwd1)).setText("654321");
		((EditText) dialog.findViewById(R.id.et_newpwd2)).setText("654321");
		// In this dialog the negativeButton is the one that submits the change.
		dialog.findViewById(R.id.negativeButton).performClick();
		waitFor(() -> "654321".equals(backend.user("13800000004").get("passwd").getAsString()));
	}

	@Test
	public void gestureIsSetThenThreeWrongTriesAskForThePhone() {
		Activity_Main main = loggedInMain("13800000002", "123456");
		main.findViewById(R.id.layout_bottom_item4).performClick();
		main.findViewById(R.id.layout_ssmm).performClick();
		ResetPwdActivity set = next(main, ResetPwdActivity.class);
		// The same pattern drawn twice, dots 0, 4 and 8 on the diagonal from the top left, sets
		// the gesture.
		drawPattern(set.findViewById(R.id.lpv_lock), 0, 4, 8);
		drawPattern(set.findViewById(R.id.lpv_lock), 0, 4, 8);
		// Lets posted work finish before the stored pattern and main's label are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("048", new LockPatternUtils(main).getLockPatternString());
		assertTrue(MyConfig.LoadConfig(main).isSetPwd);
		assertEquals("修改手势密码", ((TextView) main.findViewById(R.id.tv_ssmm)).getText().toString());

		// A fresh lock screen asks for the gesture just set.
		ResetPwdActivity lock = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		for (int i = 0; i < 3; i++) {
			// Three tries of the other diagonal, 2, 4 and 6, are all wrong.
			drawPattern(lock.findViewById(R.id.lpv_lock), 2, 4, 6);
		}
		// After the third miss, the config forbids further input and a dialog says so.
		assertFalse(MyConfig.LoadConfig(main).canInputPwd);
		assertNotNull(dialog("连续3次输入错误密码"));
		ResetPwdActivity again = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		drawPattern(again.findViewById(R.id.lpv_lock), 0, 4, 8);
		// Once input is blocked, even the right pattern no longer finishes the lock screen.
		assertFalse(again.isFinishing());
	}

	@Test
	public void nicknameAndAvatarAreChanged() throws Exception {
		Activity_Main main = loggedInMain("13800000006", "123456");
		// Tapping the name opens a dialog with et_sign for the nickname.
		main.findViewById(R.id.tv_name).performClick();
		Dialog dialog = dialogWith(R.id.et_sign);
		((EditText) dialog.findViewById(R.id.et_sign)).setText("新昵称");
		dialog.findViewById(R.id.positiveButton).performClick();
		waitFor(() -> "新昵称".equals(backend.user("13800000006").get("nick").getAsString()));

		main.findViewById(R.id.img_head).performClick();
		dialogWith(R.id.btn_camera).findViewById(R.id.btn_camera).performClick();
		// Taking a photo starts the camera for result.
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes its picture where the app asked
		java.io.File taken = new java.io.File(Environment.getExternalStorageDirectory(), "evtetro/data/head/userhead.jpg");
		taken.createNewFile();
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		// With the file in place, the camera result leads to a screen started with that file's
		// uri.
		assertEquals(Uri.fromFile(taken), shadowOf(main).getNextStartedActivityForResult().intent.getData());

		main.findViewById(R.id.img_head).performClick();
		dialogWith(R.id.btn_local).findViewById(R.id.btn_local).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Picking from the gallery returns a content uri, which the app passes on to cropping.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picture = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The crop result carries a 150x150 bitmap under "data", which the app uploads.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		waitFor(() -> "更新头像成功".equals(ShadowToast.getTextOfLatestToast()));
		// A non-empty photo on the server confirms the upload.
		assertFalse(backend.user("13800000006").get("photo").getAsString().isEmpty());
	}
}
