/*
 * Lets a user reset a forgotten password by phone number in two server round trips. Each round
 * trip runs on a worker thread, and its result is posted back as a Message to the single Handler,
 * which makes all UI changes. A valid number first requests an SMS code; a success reply stores
 * the server's sign and shows the code and password section, and a 100-second countdown locks the
 * request button. The submit step sends the sign, the code and the new password; on success the
 * number is returned to the caller as the activity result. An SMS receiver, registered in onCreate
 * and unregistered in onDestroy, can fill the code field on its own.
 */
package com.evtetro.vch;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.net.Request_GetForgetPasswordCode;
import com.evtetro.vch.net.Request_UpdateForgetPwd;
import com.evtetro.vch.utils.MarketUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记登录密码
 */
@SuppressLint("HandlerLeak")
public class Activity_ForgetPassword extends Activity_Base implements
		View.OnClickListener {

	private EditText et_phone;// 手机号码
	LinearLayout layout_02;

	private EditText pwd1, pwd2, code;// 两次密码和验证码
	private Button btn_getPassword, btnChangeForgetPasswrod;// 获取验证码、提交修改

	private String phone;// 输入的手机号
	/**
	 * Set only from a code reply whose error code is 0, and passed unchanged to the update
	 * request; it stays null until such a reply arrives.
	 */
	private String sign;// 验证码保密串

	MyBroadcastReceiver broadcast;// 读取验证码的广播接收器

	private String newpwd1, newpwd2;// 两次密码

	private String checkCode;// 验证码

	/**
	 * Seconds left before the code button is usable again; the countdown thread decrements it and
	 * the Handler reads it for the button label.
	 */
	private int backtime = 100;// 等待读秒

	@Override
	public void onCreate(Bundle savedInstanceState) {

		JoyeeApplication.getInstance()
				.addActivity(Activity_ForgetPassword.this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_forget_password);

		RelativeLayout container = (RelativeLayout) findViewById(R.id.layoutForget);
		SetContentLayout(container);

		SetLeftButtonBG(R.drawable.back);

		super.onCreate(savedInstanceState);

		super.setLeftButtonText("找回账号密码", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);

		IntentFilter intentFilter = new IntentFilter();
		broadcast = new MyBroadcastReceiver();
		/* 短信广播 */
		intentFilter.addAction(MyBroadcastReceiver.SMS_RECEIVED_ACTION);
		/* 注册广播接收者 */
		registerReceiver(broadcast, intentFilter);

		// initView must run before the intent is read, because the phone prefill writes to
		// et_phone.
		initView();

		Intent intent = getIntent();

		if (intent != null) {
			// A caller can prefill the number through the "Phone" extra.
			phone = intent.getStringExtra("Phone");// 电话号码

			if (!"".equals(phone))
				et_phone.setText(phone);

		} else {
			et_phone.setHint("手机号码");
		}

	}

	/**
	 * 初始化
	 */
	private void initView() {

		btn_getPassword = (Button) findViewById(R.id.btnCheckPhoneNum);
		btn_getPassword.setOnClickListener(this);

		btnChangeForgetPasswrod = (Button) findViewById(R.id.btnChangeForgetPasswrod);
		btnChangeForgetPasswrod.setOnClickListener(this);

		et_phone = (EditText) findViewById(R.id.editTextPhone);

		layout_02 = (LinearLayout) findViewById(R.id.layout_02);

		pwd1 = (EditText) findViewById(R.id.pwd1);
		pwd2 = (EditText) findViewById(R.id.pwd2);
		code = (EditText) findViewById(R.id.code);

		code.setHint("输入验证码");

		pwd1.setHint("新密码");
		pwd2.setHint("确认密码");
	}

	@SuppressWarnings("static-access")
	private void SetProgressBar(boolean isVisibility) {
		super.SetProgressBarShow(isVisibility);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCheckPhoneNum:// 获取验证码

			// A request starts only after both checks pass; the button is disabled only once a
			// reply arrives.
			phone = et_phone.getEditableText().toString();

			if (phone.equals("")) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if (!MarketUtils.checkPhone(phone)) {
				Toast.makeText(this, "不是正确的手机号码", Toast.LENGTH_SHORT).show();
			} else {
				getPasswordCode();
			}

			break;
		case R.id.btnChangeForgetPasswrod:// 完成

			newpwd1 = pwd1.getEditableText().toString();
			newpwd2 = pwd2.getEditableText().toString();
			checkCode = code.getEditableText().toString();

			// The checks run in this order and stop at the first failure, so each tap shows at
			// most one toast.
			if (code.getText().toString().equals("")) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
			} else if (newpwd1.equals("")) {
				Toast.makeText(this, "新密码不能为空", Toast.LENGTH_LONG).show();
			} else if (newpwd2.equals("")) {
				Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_LONG).show();
			} else if (!newpwd1.equals(newpwd2)) {
				Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_LONG).show();
			} else {

				// Both length bounds are inclusive: 6 and 16 characters pass, 5 or 17 show the
				// toast. The submit button is disabled here and re-enabled only by the failure
				// reply (504).
				if (newpwd1.length() >= 6 && newpwd1.length() <= 16) {
					btnChangeForgetPasswrod.setEnabled(false);
					UpdatePwd(sign, checkCode, newpwd1);
				} else {
					Toast.makeText(this, "密码必须在6-16位", Toast.LENGTH_LONG)
							.show();
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * 获取动态密码
	 */
	private void getPasswordCode() {

		// The spinner stays up until the Handler gets message 100 or 999.
		SetProgressBar(true);

		new Thread(new Runnable() {
			@Override
			public void run() {


				Request_GetForgetPasswordCode request = new Request_GetForgetPasswordCode(
						Activity_ForgetPassword.this, phone);

				// DealProcess blocks this worker thread. On error the ResultPacket is posted as
				// 999. On success the request object itself is posted as 100, so the Handler can
				// read its error code and sign on the main thread.
				ResultPacket requestPacket = request.DealProcess();

				if (requestPacket.getIsError()) {
					Thread.currentThread().interrupt();

					Message message = new Message();
					message.what = 999;
					message.obj = requestPacket;

					handler.sendMessage(message);
				} else {
					Thread.currentThread().interrupt();

					Message message = new Message();
					message.what = 100;
					message.obj = request;

					handler.sendMessage(message);
				}

			}
		}).start();

	}

	/**
	 * 
	 * 提交修改密码
	 * 
	 * @param sign
	 * @param checkcode
	 * @param newpwd
	 */
	private void UpdatePwd(final String sign, final String checkcode,
			final String newpwd) {

		// Message 504 carries the server's description text for the dialog; 503 carries nothing,
		// because success only needs a confirmation.
		SetProgressBar(true);

		new Thread(new Runnable() {

			@Override
			public void run() {

				Request_UpdateForgetPwd request = new Request_UpdateForgetPwd(
						Activity_ForgetPassword.this, sign, checkcode, newpwd);
				ResultPacket requestpacket = request.DealProcess();
				if (requestpacket.getIsError()) {
					Thread.currentThread().interrupt();

					Message message = new Message();
					message.what = 504;
					message.obj = requestpacket.getDescription();

					handler.sendMessage(message);
				} else {
					Thread.currentThread().interrupt();

					Message message = new Message();
					message.what = 503;

					handler.sendMessage(message);
				}

			}
		}).start();

	}

	/**
	 * 倒计时功能
	 */
	private void Daojishi() {

		// Ticks once a second. Each decrement posts 302 to refresh the label, and the one that
		// reaches zero posts 301 to restore the button. Starting from 100, that is 99 label
		// updates showing 99 down to 1, then one 301. An interrupt skips that tick's decrement and
		// the loop goes on.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (backtime > 0) {

					try {
						Thread.sleep(1000);
						backtime--;

						if (backtime == 0) {
							Message message = new Message();
							message.what = 301;
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 302;
							handler.sendMessage(message);
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();

	}

	@Override
	public void TopLeftButtonClick() {
		finish();
		super.TopLeftButtonClick();
	}

	/**
	 * Runs on the main thread and is where the worker results reach the views. Message codes: 100
	 * code reply, 999 code request error, 301 and 302 countdown, 503 and 504 update success and
	 * failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:

				Request_GetForgetPasswordCode request = (Request_GetForgetPasswordCode) msg.obj;
				int errorCode = request.get_errorCode();

				SetProgressBar(false);

				// 获取成功
				if (errorCode == 0) {
					// A zero error code keeps the sign that the update request needs and shows the
					// code and password inputs.
					sign = request.get_sign();
					layout_02.setVisibility(View.VISIBLE);
				}

				// Reset before the thread starts, which ends at once on a count left at 0.
				backtime = 100;
				// The countdown and the button lock apply whatever error code came back.
				Daojishi();

				btn_getPassword.setEnabled(false);

				break;
			case 999:

				// A code request error hides the code and password section.
				layout_02.setVisibility(View.GONE);

				SetProgressBar(false);

				ResultPacket requestPack = (ResultPacket) msg.obj;
				String msgPacket = requestPack.getDescription();

				try {
					Dialog_Model.Builder builder999 = new Dialog_Model.Builder(
							Activity_ForgetPassword.this);
					builder999.setTitle("提示");
					// Not cancelable, so the dialog closes only through its button.
					builder999.setCancelable(false);
					builder999.setMessage(msgPacket);
					builder999.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();

								}
							});
					builder999.create().show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case 301:
				btn_getPassword.setText("获取短信验证码");
				btn_getPassword.setEnabled(true);

				break;

			case 302:
				// Shows the button label followed by the remaining seconds in parentheses.
				btn_getPassword.setText("重新获取(" + backtime + ")");
				break;

			case 503:
				SetProgressBar(false);
				try {
					Dialog_Model.Builder builder = new Dialog_Model.Builder(
							Activity_ForgetPassword.this);
					builder.setTitle("提示");
					builder.setCancelable(false);
					builder.setMessage("密码修改成功!");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();

									// Runs only when the user confirms the dialog: hands the
									// number back to the caller under "phone" with RESULT_OK, then
									// closes.
									Intent resultIntent = new Intent();
									Bundle bundler = new Bundle();
									// 把返回数据存入Bundle
									bundler.putString("phone", et_phone
											.getText().toString());
									resultIntent.putExtras(bundler);

									setResult(RESULT_OK, resultIntent);

									finish();
								}
							});

					// Skips the dialog when the activity is already finishing.
					if (!isFinishing()) {
						builder.create().show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				SetProgressBar(false);

				break;
			case 504:
				SetProgressBar(false);
				String temp = (String) msg.obj;

				// Re-enabled so the user can correct the input and submit again.
				btnChangeForgetPasswrod.setEnabled(true);
				try {
					Dialog_Model.Builder builder504 = new Dialog_Model.Builder(
							Activity_ForgetPassword.this);
					builder504.setTitle("提示");
					builder504.setCancelable(false);
					builder504.setMessage(temp);
					builder504.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();

								}
							});
					if (!isFinishing()) {
						builder504.create().show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				SetProgressBar(false);
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		};
	};

	/**
	 * 注销短信广播接收者，注销时的异常忽略
	 */
	@Override
	protected void onDestroy() {

		// The unregister is guarded and any exception is ignored, so destroy still reaches
		// super.onDestroy.
		try {
			if (broadcast != null) {
				unregisterReceiver(broadcast);
			}
		} catch (Exception e) {

		}
		super.onDestroy();

	}

	/**
	 * A non-static inner class, so it can write straight to the activity's code field.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

		@Override
		public void onReceive(Context context, Intent intent) {
			/* 如果是收到短信 */
			if (intent.getAction().equals(SMS_RECEIVED_ACTION)) {
				/* sms存储发件人地址 */
				StringBuffer SMSAddress = new StringBuffer();
				/* sms存储内容 */
				StringBuffer SMSContent = new StringBuffer();

				/* 获取传来的意图的数据 */
				Bundle bundle = intent.getExtras();
				/* 判断意图的数据是否为空 */
				if (bundle != null) {
					/* 取得短信内容pdu并处理 */
					Object[] pdusObjects = (Object[]) bundle.get("pdus");
					/* 将短信处理为SMS实体 */
					SmsMessage[] messages = new SmsMessage[pdusObjects.length];
					// A long SMS arrives as several PDUs; their bodies are joined in order, so the
					// marker and the digits are searched in the whole text.
					for (int i = 0; i < pdusObjects.length; i++) {
						messages[i] = SmsMessage
								.createFromPdu((byte[]) pdusObjects[i]);
					}
					/* 遍历数组 */
					for (SmsMessage message : messages) {
						/* 获取短信发件人 */
						SMSAddress.append(message.getDisplayOriginatingAddress());
						/* 获取短信内容 */
						SMSContent.append(message.getDisplayMessageBody());

					}

					// Only messages containing this fixed marker text fill the code field.
					if (SMSContent.indexOf("寸芒") >= 0) {
						// 验证码
						String strSMSContent = SMSContent.toString();
						// Every non-digit is removed and the remaining digits are joined. For
						// example, a body with the marker and "验证码：482913" leaves "482913".
						String regEx = "[^0-9]";
						Pattern p = Pattern.compile(regEx);
						Matcher m = p.matcher(strSMSContent);
						strSMSContent = m.replaceAll("").trim();
						code.setText(strSMSContent);
					}

				}

			}
		}

	}

}
