/*
 * Gesture-pattern lock screen with three modes, chosen by the "type" extra: 1 unlocks, 2 changes
 * the saved pattern and 3 sets a first pattern. onCreate reads the saved isSetPwd and canInputPwd
 * flags, picks the prompt, then installs a pattern listener. That listener's onPatternDetected
 * works as a state machine driven by isSetPwd, type, checkPwd and setCount. Three wrong unlocks
 * save canInputPwd as false and open a phone-number check, and a matching number clears isSetPwd
 * so the next two patterns set a new one. Patterns are stored through LockPatternUtils and flags
 * through MyConfig.
 */
package com.evtetro.vch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.vch.common.ForgetPwdDialog_1;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.config.ConfigEntity;
import com.evtetro.vch.config.MyConfig;
import com.evtetro.vch.customview.LockPatternUtils;
import com.evtetro.vch.customview.LockPatternView;

import java.util.List;

public class ResetPwdActivity extends Activity implements View.OnClickListener {
	/**
	 * Step of new-pattern entry: 0 waits for the first drawing, 1 for the confirmation; it goes
	 * back to 0 on any mismatch.
	 */
	private int setCount = 0;
	/**
	 * In type 2, becomes true once the old pattern has matched; from then on, drawings are taken
	 * as the new pattern. Nothing sets it back to false.
	 */
	private boolean checkPwd = false;
	private TextView tv_msg;
	private Button btn_forgetPwd;
	private LockPatternUtils lockPatternUtils;
	private LockPatternView lockPatternView;
	/**
	 * Mode from initParams, which defaults to 1 (unlock).
	 */
	private int type = 1;
	/**
	 * Counts wrong unlock attempts in this instance only; the phone-number dialog reached from
	 * ResetPassword resets it.
	 */
	private int errorCount = 0;
	private boolean canInputPwd = true;
	private ConfigEntity config;
	/**
	 * Copied from config, but only cleared in memory after the phone number matches, which sends
	 * later drawings down the set-new-pattern path.
	 */
	private boolean isSetPwd;
	private  String newPwd1, newPwd2;
	private String oldpwd;
	/**
	 * Login name, compared with the phone number typed into the reset dialogs.
	 */
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);

		// Registers this activity with the application object, whose exit() the back key calls in
		// type 1.
		JoyeeApplication.getInstance().addActivity(this);
		// Must run before the branches below, because type decides the prompt and which buttons
		// show.
		initParams();
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		btn_forgetPwd = (Button) findViewById(R.id.btn_forgetPwd);
		btn_forgetPwd.setOnClickListener(this);

		config = MyConfig.LoadConfig(this);
		isSetPwd = config.isSetPwd;
		mobile = ConfigEntity.loginname;
		canInputPwd = config.canInputPwd;
		// A lockout saved in an earlier session reopens the phone-number dialog at once; the
		// prompt setup below still runs.
		if (!canInputPwd) {
			ResetPassword();
		}
		if (isSetPwd) {
			if (type == 2) {
				tv_msg.setText("请输入原始密码");
				btn_forgetPwd.setVisibility(View.GONE);
			} else {
				tv_msg.setText("请输入密码解锁");
			}
		} else {
			if (type == 3) {
				btn_forgetPwd.setVisibility(View.GONE);
				tv_msg.setText("请设置你的进入密码");
			} else {
				// No pattern saved and not in set mode, so the lock is skipped and the main screen
				// opens.
				Intent intent = new Intent();
				intent.setClass(this, Activity_Main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}

		}
		lockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
		lockPatternUtils = new LockPatternUtils(this);
		lockPatternView
				.setOnPatternListener(new LockPatternView.OnPatternListener() {
					public void onPatternStart() {
					}

					public void onPatternCleared() {
					}

					public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
					}

					// 触发画了手势密码并且抬起的时候回调
					public void onPatternDetected(List<LockPatternView.Cell> pattern) {
						// Branch order: saved pattern or not, then type, then checkPwd and
						// setCount.
						if (isSetPwd) {
							if (type == 2) {
								if (checkPwd) {
									if (setCount == 0) {
										newPwd1 = LockPatternUtils
												.patternToString(pattern);
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										lockPatternView.clearPattern();
										tv_msg.setText("请再次输入密码");
										setCount = 1;
									} else if (setCount == 1) {
										newPwd2 = LockPatternUtils
												.patternToString(pattern);
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										// Both entries agree; the new pattern must also differ
										// from the stored one, otherwise entry restarts at
										// setCount 0 while checkPwd stays true.
										if (newPwd1.equals(newPwd2)) {
										oldpwd = lockPatternUtils
												.getLockPatternString();
												if(newPwd1.equals(oldpwd)){
													lockPatternView.clearPattern();
													setCount = 0;
													tv_msg.setText("修改的密码与原密码一致，请重新修改");
												}else{
													lockPatternUtils
													.saveLockPattern(pattern);
											Toast.makeText(
													ResetPwdActivity.this,
													"密码修改成功",
													Toast.LENGTH_SHORT)
													.show();

											lockPatternView.clearPattern();
											finish();
												}
										} else {
											tv_msg.setText("两次输入密码不一致,请重新设置或返回");
											lockPatternView.clearPattern();
											setCount = 0;
										}
									}
								} else {
									// Old-pattern check: the drawing is turned into a string and
									// compared with the stored string.
									String tempPwd = LockPatternUtils
											.patternToString(pattern);
									oldpwd = lockPatternUtils
											.getLockPatternString();
									if (tempPwd.equals(oldpwd)) {
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}

										lockPatternView.clearPattern();
										tv_msg.setText("请输入新密码");
										checkPwd = true;
									} else {
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										lockPatternView.clearPattern();
										tv_msg.setText("初始密码不正确，请重新输入或返回");
									}
								}
							} else if (type == 1) {
							
								// Reads the in-memory config, which the lockout step below and the
								// phone-number dialog update.
								canInputPwd = config.canInputPwd;
								if (!canInputPwd) {
									ResetPassword();
									lockPatternView.clearPattern();
								} else {
									String tempPwd = LockPatternUtils
											.patternToString(pattern);
									oldpwd = lockPatternUtils
											.getLockPatternString();
									if (tempPwd.equals(oldpwd)) {
										Intent intent = new Intent();
										intent.setClass(ResetPwdActivity.this,
												Activity_Main.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();
									} else {
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										lockPatternView.clearPattern();
										tv_msg.setText("密码不正确，请重新输入");
										errorCount++;
										// Example: the first and second wrong tries only show the
										// message; on the third, errorCount is 3, so canInputPwd
										// is saved as false. The lockout then survives a restart,
										// and each later drawing reopens the dialog instead of
										// being checked.
										if (errorCount >= 3) {
											config = MyConfig
													.LoadConfig(ResetPwdActivity.this);
											config.canInputPwd = false;
											MyConfig.SaveConfig(
													ResetPwdActivity.this,
													config);
											ResetPassword();
										}
									}
								}
							} else {
								// A pattern already exists and type is neither 1 nor 2 (for
								// example 3), so the drawing is rejected.
								Toast.makeText(ResetPwdActivity.this,
										"请稍后再试", Toast.LENGTH_LONG).show();
								lockPatternView.clearPattern();
							}
						} else {
							// No pattern in effect, either never set or cleared after phone
							// verification: the pattern is drawn twice and saved only if both
							// drawings match.
							if (setCount == 0) {
								newPwd1 = LockPatternUtils
										.patternToString(pattern);
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								lockPatternView.clearPattern();
								tv_msg.setText("请再次输入密码");
								setCount = 1;
							} else if (setCount == 1) {
								newPwd2 = LockPatternUtils
										.patternToString(pattern);
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (newPwd1.equals(newPwd2)) {
									lockPatternUtils.saveLockPattern(pattern);
									Toast.makeText(ResetPwdActivity.this,
											"密码设置成功,请记住你的密码", Toast.LENGTH_SHORT)
											.show();
									lockPatternView.clearPattern();
									// Config is reloaded before the flags change, so other saved
									// fields are written back as loaded.
									config = MyConfig
											.LoadConfig(ResetPwdActivity.this);
									config.canInputPwd = true;
									config.isSetPwd = true;
									MyConfig.SaveConfig(ResetPwdActivity.this,
											config);
									Intent intent = new Intent();
									// Tells receivers of this action that a pattern has just been
									// set.
									intent.setAction("com.evtetro.ddg.setpwd");
									sendBroadcast(intent);
									finish();
								} else {
									tv_msg.setText("两次输入密码不一致,请重新设置或返回");
									lockPatternView.clearPattern();
									setCount = 0;
								}
							}
						}
					}
				});
	}

	/**
	 * Reads "type" from the launching intent; any exception is ignored and type keeps its default
	 * of 1.
	 */
	private void initParams() {
		try {
			type = this.getIntent().getIntExtra("type", 1);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows a non-cancelable alert whose button opens ForgetPwdDialog_1 for the phone number. A
	 * match saves canInputPwd as true, resets errorCount and clears isSetPwd in memory only. The
	 * saved isSetPwd stays true until a new pattern is saved.
	 */
	private void ResetPassword() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("你已连续3次输入错误密码，请输入手机号码，重新设置密码");
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setNegativeButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final ForgetPwdDialog_1.Builder forgetdialog = new ForgetPwdDialog_1.Builder(
								ResetPwdActivity.this);
						forgetdialog.setTitle("请输入您注册时的手机号码");
						forgetdialog
								.setNegativeButton(
										"确定",
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												String temp = forgetdialog.et_phone
														.getEditableText()
														.toString();
												// On empty input, only a toast is shown, and the
												// dialog is not dismissed in this branch.
												if (temp.equals("")) {
													Toast.makeText(
															ResetPwdActivity.this,
															"手机号码不能为空",
															Toast.LENGTH_LONG)
															.show();
												} else {
													if (mobile.equals(temp)) {
														config = MyConfig
																.LoadConfig(ResetPwdActivity.this);
														config.canInputPwd = true;
														MyConfig.SaveConfig(
																ResetPwdActivity.this,
																config);
														errorCount = 0;
														tv_msg.setText("请重新设置你的密码");
														isSetPwd = false;
													} else {
														Toast.makeText(
																ResetPwdActivity.this,
																"输入的手机号码不正确",
																Toast.LENGTH_LONG)
																.show();
													}
													// Reached on both a matching and a wrong number, so
													// a wrong number needs the reset flow to be started
													// again.
													dialog.dismiss();
												}
											}

										})
								.setPositiveButton(
										"取消",
										new android.content.DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
						// Closes the alert once the phone dialog is shown.
						dialog.dismiss();
					}
				});
		builder.create().show();
	}



	/**
	 * Back is consumed: in type 1 it exits through JoyeeApplication; in other modes it just closes
	 * this screen. Other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(type == 1) {
				JoyeeApplication.getInstance().exit();
			}else {
				finish();
			}
		}else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}



	/**
	 * Handles the forget button, which onCreate hides in types 2 and 3. Unlike ResetPassword's
	 * dialog, there is no empty check, and canInputPwd and errorCount are left unchanged.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_forgetPwd:
			final ForgetPwdDialog_1.Builder forgetdialog = new ForgetPwdDialog_1.Builder(
					ResetPwdActivity.this);
			forgetdialog.setTitle("请输入您注册时的手机号码");
			forgetdialog
					.setNegativeButton(
							"确定",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									String temp = forgetdialog.et_phone
											.getEditableText().toString();
									if (mobile.equals(temp)) {
									tv_msg.setText("请重新设置你的密码");
									// From here, the listener takes the next two drawings as a new
									// pattern.
									isSetPwd = false;
									} else {
										Toast.makeText(ResetPwdActivity.this,
												"输入的手机号码不正确", Toast.LENGTH_LONG)
												.show();
									}
									dialog.dismiss();
								}

							})
					.setPositiveButton(
							"取消",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
			break;
		}
	}
}
