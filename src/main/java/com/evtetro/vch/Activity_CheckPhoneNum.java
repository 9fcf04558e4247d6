/*
 * Checks whether a typed phone number is already registered and sends the user to the screen that
 * fits the answer. A button click validates the number locally, then a worker thread asks the
 * server through Request_CheckPhone and posts the outcome to the main-thread handler. Code 2005
 * opens a dialog offering login (Activity_Main) or password recovery (Activity_ForgetPassword with
 * the number). Code 2003 opens Activity_RegisterUser with the returned sign and the number, then
 * closes this screen. The phone field is written on click and read later by the worker and by the
 * dialog buttons.
 */
package com.evtetro.vch;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.net.Request_CheckPhone;
import com.evtetro.vch.utils.MarketUtils;

@SuppressLint("HandlerLeak")
public class Activity_CheckPhoneNum extends Activity_Base implements
		View.OnClickListener {
	private Button btn_check;// 提交手机号码
	private EditText et_phone;// 手机号码
	private String phone;// 手机号码


	/**
	 * Runs on the main thread. The value 100 carries the finished Request_CheckPhone in obj, and
	 * 999 means the request failed. Under 100, error codes other than 2005 and 2003 only stop the
	 * progress indicator and change nothing else.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 100:
				// 处理通过异步方法到的数据
				SetProgressBar(false);
				Request_CheckPhone model = (Request_CheckPhone)msg.obj;
				int result = model.get_errorCode();
				
				
				// 2005 means the number is already registered, so the user chooses between logging
				// in and recovering the password.
				if (result==2005) {
					try {

						Dialog_Model.Builder builder = new Dialog_Model.Builder(
								Activity_CheckPhoneNum.this);
						builder.setTitle("该手机号码已经注册");
						builder.setCancelable(false);
						builder.setMessage("前往登录页面，或者找回密码");
						builder.setPositiveButton("登录",
								new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								
								Intent intent = new Intent();
								intent.setClass(Activity_CheckPhoneNum.this, Activity_Main.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP) ; 
								startActivity(intent);

								overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);

							}
						});// end builder.setPositiveButton

						builder.setNegativeButton("找回",
								new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent();
								intent.setClass(
										Activity_CheckPhoneNum.this,
										Activity_ForgetPassword.class);
								// The recovery screen gets the submitted number under the key
								// "Phone", the same key onCreate reads for prefilling.
								intent.putExtra("Phone", phone);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ; 
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP) ; 
								startActivity(intent);
								

								overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);

							}
						});// end builder.setNegativeButton

						// Avoids showing a dialog for an activity that is already going away,
						// since the reply can arrive after the user has left.
						if (!isFinishing()) {
							builder.create().show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(result==2003){//未注册
					SetProgressBar(false);
					String sign = model.get_sign();
					Intent intent = new Intent();
					intent.putExtra("sign", sign);
					intent.putExtra("phone", phone);
					intent.setClass(
							Activity_CheckPhoneNum.this,
							Activity_RegisterUser.class);//跳转到注册页面
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ; 
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP) ; 
					startActivity(intent);
					
					// Removes this screen so that going back from registration skips it.
					finish();
				}
				

				break;
			case 999:
				// 处理异常错误信息的处理
				SetProgressBar(false);
				super.handleMessage(msg);
				break;

			}

		}
		
	};


	/**
	 * The window feature is requested before setContentView, which Android requires. The layout
	 * and the back-button background are handed to Activity_Base before its onCreate runs.
	 */
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_check_phone_num);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.checkPhoneNumLayout);

		SetContentLayout(layout);

		super.SetLeftButtonBG(R.drawable.back);		
		super.onCreate(savedInstanceState);
		
		super.setLeftButtonText("用户注册", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		

		initView();
		Intent intent = getIntent();
		if (intent != null) {
			// The field stays unset until the button is clicked, so the prefill only fills the
			// text box.
			String extraPhone = intent.getStringExtra("Phone");
			if (extraPhone != null) {
				et_phone.setText(extraPhone);
			}
		}

	}

	// 初始化控件
	private void initView() {
		btn_check = (Button) findViewById(R.id.btnCheckPhoneNum);
		btn_check.setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.editTextPhone);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCheckPhoneNum:
			// Stored in the field because the worker thread and both dialog buttons read it after
			// this method returns.
			phone = et_phone.getEditableText().toString();

			// The empty check comes first, so a blank entry never reaches the
			// MarketUtils.checkPhone format test.
			if (phone.equals("")) {
				Toast.makeText(Activity_CheckPhoneNum.this, "手机号不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (MarketUtils.checkPhone(phone) == false) {
				Toast.makeText(Activity_CheckPhoneNum.this, "不是正确的手机号码",
						Toast.LENGTH_SHORT).show();
			} else {
				checkPhone();
			}

			break;

		default:
			break;
		}

	}

	private void checkPhone() {
		SetProgressBar(true);
		// DealProcess runs off the main thread. An error packet becomes message 999; otherwise the
		// request object itself travels in message 100, because the handler reads the error code
		// and sign from it.
		new Thread(new Runnable() {
			@Override
			public void run() {

				Request_CheckPhone model = new Request_CheckPhone(
						Activity_CheckPhoneNum.this, phone);
				ResultPacket rp = model.DealProcess();
				if (rp.getIsError() == true) {

					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 999;
					handler.sendMessage(message);

				} else {

					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 100;
					message.obj = model;
					handler.sendMessage(message);
				}
			}
		}).start();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the screen and consumes the key, so the base class never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish(); 
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private void SetProgressBar(boolean isShow) {
		super.SetProgressBarShow(isShow);
	}

	@Override
	public void TopLeftButtonClick() {

		finish();
		super.TopLeftButtonClick();
	}
}
