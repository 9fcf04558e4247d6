/*
 * Drives the sign-up screen for a phone number handed in by the launching intent. On open it
 * requests an SMS verification code at once, and it watches incoming SMS to fill the code field.
 * The code request, registration, login and push registration each run on their own worker thread;
 * the first three post a message code to one Handler, which updates the UI on the main thread. The
 * codes chain the flow: 101 starts the resend countdown, 100 with error code 0 starts login, and
 * 402 saves credentials and login state, registers for push, opens the main screen and sends a
 * login broadcast. The fields phone, sign, code, pwd and nick_name are shared with the worker
 * threads, so they are set before each request starts.
 */
package com.evtetro.vch;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.config.ConfigEntity;
import com.evtetro.vch.config.MyConfig;
import com.evtetro.vch.model.UserInfo;
import com.evtetro.vch.net.Request_GetCode;
import com.evtetro.vch.net.Request_PushReg;
import com.evtetro.vch.net.Request_Reg;
import com.evtetro.vch.net.Request_UserLogin;
import com.evtetro.vch.utils.CommonUtils;
import com.evtetro.vch.utils.MarketUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户注册
 */
public class Activity_RegisterUser extends Activity_Base implements View.OnClickListener{
	private TextView tv_phone;
	private EditText et_checkCode;
	private EditText et_pwd;
	private EditText req_pwd;
	private EditText et_nickname;
	private Button btn_getcode;
	private Button btn_register;
	private String code;
	private String pwd;
	private String nick_name;
	private String phone;
	private String sign;
	private CheckBox cb_register;
	private TextView tv_registerxy;
	/**
	 * Seconds left before the code can be requested again. It is reset to 100 when a code request
	 * succeeds, counted down once a second by Daojishi, and shown on the get-code button.
	 */
	private int backtime = 100;
	/**
	 * Loaded in onCreate and saved again after a successful login.
	 */
	private ConfigEntity config;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		config = MyConfig.LoadConfig(this);
		JoyeeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_register_user);
		RelativeLayout relMain = (RelativeLayout) findViewById(R.id.registerUserLayout);
		super.SetContentLayout(relMain);
		super.SetIsShowLeftButton(true);
		iniControls();
		// Must run before the performClick below, because GetCode reads the phone and sign set
		// here.
		initParam();	
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("用户注册", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		// Going through performClick routes the automatic request through onClick, so the
		// double-click guard and the phone checks apply to it as well.
		btn_getcode.performClick();//进入页面自动获取验证码
		
		IntentFilter intentFilter = new IntentFilter();
		broadcast = new MyBroadcastReceiver();
		intentFilter.addAction(MyBroadcastReceiver.SMS_RECEIVED_ACTION);
		// Registered after the views are bound, so et_checkCode exists when an SMS arrives. It is
		// unregistered in onDestroy.
		registerReceiver(broadcast, intentFilter);
		
		
	}	
	
	/**
	 * 初始化控件
	 */
	private void iniControls(){
		tv_phone = (TextView) findViewById(R.id.editTextPhone);
		et_checkCode = (EditText) findViewById(R.id.editTextCheckCode);
		et_pwd = (EditText) findViewById(R.id.editTextPassword);
		req_pwd = (EditText) findViewById(R.id.editTextConfirmPassword);
    	et_nickname = (EditText) findViewById(R.id.editNickName);
    	btn_getcode = (Button) findViewById(R.id.btnGetCheckCode);
		btn_register = (Button) findViewById(R.id.btnRegisterUser);
		btn_getcode.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		cb_register = (CheckBox) findViewById(R.id.cb_register);
		tv_registerxy = (TextView) findViewById(R.id.tv_registerxy);
		tv_registerxy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(Activity_RegisterUser.this, Activity_Bkxieyi.class);
				// Tells the agreement screen which page to load.
				intent.putExtra("url","reglisence.htm");
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化相关参数
	 */
	private void initParam(){
		try{
			// Phone and sign come only from the launching intent. The nickname is filled with the
			// phone number as a default that the user may edit.
			if(getIntent().getStringExtra("phone") != null){
				phone = getIntent().getStringExtra("phone");
				sign = getIntent().getStringExtra("sign");
				tv_phone.setText(phone);
				et_nickname.setText(phone);
			}
			
		}catch(Exception e){
		}
	}
	
	private void SetProgressBar(boolean isShow){
		super.SetProgressBarShow(isShow);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnGetCheckCode://点击获取验证码
				//判断防止连续点击
				if (!CommonUtils.isFastDoubleClick()) {
	    			// Each failed check breaks out of the switch, so no request is started.
	    			if("".equals(phone)){
	    				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
	    				break;
	    			}
	    			if(!MarketUtils.checkPhone(phone)){
	    				Toast.makeText(this, "不是正确的手机号码", Toast.LENGTH_SHORT).show();
						break;
	    			}
	    			SetProgressBar(true);
	    			GetCode();
				}
    			
    			break;
    		case R.id.btnRegisterUser://用户注册
    			// format returns an empty string when the nickname holds a listed symbol. The
    			// check below the raw-empty check uses this, so an empty nickname and a nickname
    			// with a symbol get different messages.
    			String strNickName = format(et_nickname.getText().toString().trim());
    			//判断防止连续点击
    			if (!CommonUtils.isFastDoubleClick()) {
    				// Stored in the field because the registration thread reads code, not the
    				// view.
    				code = et_checkCode.getEditableText().toString();
    				
    				if("".equals(phone)){
	    				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
	    				break;
	    			}
	    			if("".equals(et_nickname.getText().toString().trim())){
						Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
						break;
	    			}
	    			if (!cb_register.isChecked()) {
	    				Toast.makeText(this, "没有同意服务协议", Toast.LENGTH_SHORT).show();
	    				break;
	    			}
	    			
	    			if("".equals(strNickName)){
						Toast.makeText(this, "昵称不允许输入特殊符号！", Toast.LENGTH_LONG).show();
						break;
	    			}
	    			if(!MarketUtils.checkPhone(phone)){
	    				Toast.makeText(this, "不是正确的手机号码", Toast.LENGTH_SHORT).show();
						break;
	    			}
	    			if("".equals(code)){
	    				Toast.makeText(this, "短信验证码不能为空", Toast.LENGTH_SHORT).show();
	    				break;
	    			}
	    			if("".equals(et_pwd.getEditableText().toString())){
	    				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
	    				break;
	    			}
	    			if("".equals(req_pwd.getEditableText().toString())){
	    				Toast.makeText(this, "请再输入一次密码", Toast.LENGTH_SHORT).show();
	    				break;
	    			}
	    			if(et_pwd.getEditableText().toString().equals(req_pwd.getEditableText().toString()) == false){
	    				Toast.makeText(this, "两次输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
	    				break;
	    			}
	    			// Length is checked only after both entries match. For example, "abc12" (5
	    			// characters) is rejected, while any entry of 6 to 16 characters passes.
	    			if(et_pwd.getEditableText().toString().length() < 6 || et_pwd.getEditableText().toString().length() > 16){
	    				Toast.makeText(this, "请输入(6~16位)密码", Toast.LENGTH_SHORT).show();
	    				break;
	    			}
    				// The fields are assigned only after every check passes, and UserRegister's
    				// thread reads them.
    				nick_name = strNickName;
	    			pwd = et_pwd.getEditableText().toString();
	    			UserRegister();
	    			break;
				}   			
		}
	}
	
	/** 
	 * 含特殊字符时返回空串，否则原样返回
	 */  
	private String format(String str)  
	{  
	    // The class lists ASCII punctuation and full-width punctuation. Letters, digits, spaces
	    // and '_' are not in it, so "Tom_1" passes and "Tom!" does not.
	    String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";  
	    Pattern p=Pattern.compile(regEx);  
	    Matcher m=p.matcher(str);  
	    // find() succeeds on a single match anywhere, so one symbol rejects the whole string.
	    if(m.find()){  
	        return "";  
	    }else{  
	        return str;  
	    }  
	}  
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 101:{//获取验证码结束
					SetProgressBar(false);
					// The button stays disabled until the countdown posts 301.
					btn_getcode.setEnabled(false);
					backtime = 100;
					Daojishi();
					super.handleMessage(msg);
				}
				break;
				case 401:{//登陆错误
					SetProgressBar(false);
					try{
						Dialog_Model.Builder builderReg = new Dialog_Model.Builder(Activity_RegisterUser.this);
						builderReg.setTitle("提示");
						builderReg.setCancelable(false);
						// For 401, msg.obj is the error description from the login result.
						builderReg.setMessage(msg.obj.toString());
						builderReg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {								
								dialog.dismiss();
							}});

						if (!isFinishing()) {
							builderReg.create().show();
						}
						
					}catch (Exception e) {
						e.printStackTrace();
					}					
					super.handleMessage(msg);
				}
				break;
				case 999:{//请求出错
					String str = (String) msg.obj;
					SetProgressBar(false);
					try{
						Dialog_Model.Builder builderReg = new Dialog_Model.Builder(Activity_RegisterUser.this);
						builderReg.setTitle("提示");
						builderReg.setCancelable(false);
						builderReg.setMessage(str);
						builderReg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {								
								dialog.dismiss();
							}});

						if (!isFinishing()) {
							builderReg.create().show();
						}
						
					}catch (Exception e) {
						e.printStackTrace();
					}					
					super.handleMessage(msg);
				}
				break;
				case 100:{//注册结果
					Request_Reg model_reg = (Request_Reg)msg.obj;
					int num = model_reg.get_errorCode();
					System.out.println("=====注册=num===" + num);
					// An error code of 0 means registration succeeded. The same phone and password
					// are then used to log in and fetch the user info.
					if(num == 0){						
						SetProgressBar(false);
						UserLogin();
					}else{
						SetProgressBar(false);
						try{
							Dialog_Model.Builder builderReg = new Dialog_Model.Builder(Activity_RegisterUser.this);
							builderReg.setTitle("注册失败");
							builderReg.setCancelable(false);
							builderReg.setMessage(model_reg.get_errorMsg());
							builderReg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {								
									dialog.dismiss();
								}});
	
							if (!isFinishing()) {
								builderReg.create().show();
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					super.handleMessage(msg);
				}
				break;
				case 301:{//超时
					btn_getcode.setText("重新获取");
					btn_getcode.setEnabled(true);
					super.handleMessage(msg);
				}
				break;
				case 302:{//计时
					// Reads backtime when the message is handled, not when it was posted, so the
					// button shows the latest count.
					btn_getcode.setText(backtime+"");
					btn_getcode.setTextColor(Color.BLACK);
					super.handleMessage(msg);
				}
				break;
				case 102:{//注册成功
					try{
						Dialog_Model.Builder builderReg = new Dialog_Model.Builder(Activity_RegisterUser.this);
						builderReg.setTitle("提示信息");
						builderReg.setMessage("恭喜你注册成功，你的初始密码为" + pwd +"。请妥善保管,您可以在个人中心修改您的密码。");
						builderReg.setNegativeButton("取消", null);
						builderReg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {								
								try {
									Intent intent = new Intent();
									intent.setClass(Activity_RegisterUser.this, Activity_Main.class);
									// CLEAR_TOP together with SINGLE_TOP brings an existing
									// Activity_Main to the front and delivers the intent to it,
									// instead of creating a new instance, and removes the screens
									// above it.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									dialog.dismiss();
									Activity_RegisterUser.this.finish();
								} catch (Exception localException) {
								}
							}});

						if (!isFinishing()) {
							builderReg.create().show();
						}
					}catch (Exception e) {
						e.printStackTrace();
					}				
					super.handleMessage(msg);
				}
				break;
				case 402:{//登陆成功
					SetProgressBar(false);
					
					// Credentials are put into ConfigEntity's static fields before the config is
					// saved.
					ConfigEntity.loginname = phone;
					ConfigEntity.loginpwd = pwd;
					MyConfig.SaveConfig(Activity_RegisterUser.this, config);
					
					UserInfo model = (UserInfo) msg.obj;	
					JoyeeApplication.getInstance().set_userInfo(model);
					JoyeeApplication.getInstance().set_isLogin(true);//保存登录状态
					// PushReg reads the user id from the application object, so it must come after
					// set_userInfo.
					PushReg();
					
					Intent intent = new Intent();
					intent.setClass(Activity_RegisterUser.this, Activity_Main.class);
					intent.putExtra("IsLogin", "True");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					Activity_RegisterUser.this.finish();
					
					//发送登录广播
					SendBroadcast();
					
					super.handleMessage(msg);
				}
				break;
				default:
				break;
	
			}
		}
		

	};

	/**
	 * Sends the sign from the intent. The result is posted as 999 with the description text, or as
	 * 101 on success.
	 */
	private void GetCode(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Request_GetCode request = new Request_GetCode(Activity_RegisterUser.this,sign);
				ResultPacket result = request.DealProcess();
				if (result.getIsError()) {
					Thread.currentThread().interrupt();
					android.os.Message message = new android.os.Message();
					message.what = 999;
					message.obj = result.getDescription();
					handler.sendMessage(message);
				} else {
					Thread.currentThread().interrupt();
					android.os.Message message = new android.os.Message();
					message.what =101;
					handler.sendMessage(message);
				}					
			}
		}).start();
	}
	
	
	private void UserRegister(){
		SetProgressBar(true);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Reads the fields that onClick assigned just before this method was called.
				Request_Reg request = new Request_Reg(Activity_RegisterUser.this,code,pwd,sign,nick_name);
				ResultPacket result = request.DealProcess();
				if (result.getIsError()) {
					Thread.currentThread().interrupt();
					android.os.Message message = new android.os.Message();
					message.what = 999;
					message.obj = result.getDescription();
					handler.sendMessage(message);
				} else {
					Thread.currentThread().interrupt();
					android.os.Message message = new android.os.Message();
					message.what =100;
					// The whole request is posted so the handler can read its error code and
					// message.
					message.obj = request;
					handler.sendMessage(message);
				}					
			}
		}).start();
	}
	
	private void UserLogin(){
		SetProgressBar(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Logs in with the phone from the intent and the password just registered. Success
				// posts the request's user model as 402, and failure posts the description as 401.
				Request_UserLogin request = new Request_UserLogin(Activity_RegisterUser.this, phone,pwd);
				ResultPacket result = request.DealProcess();
				if (result.getIsError()) {
					Thread.currentThread().interrupt();
					android.os.Message message = new android.os.Message();
					message.what = 401;
					message.obj = result.getDescription();
					handler.sendMessage(message);
				} else {
					Thread.currentThread().interrupt();
					android.os.Message message = new android.os.Message();
					message.what =402;
					message.obj = request.model;
					handler.sendMessage(message);
				}					
			}
		}).start();		
	}
	
	private void PushReg(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Fire-and-forget: the result is ignored and no message is posted.
				Request_PushReg request = new Request_PushReg(Activity_RegisterUser.this,String.valueOf(JoyeeApplication.getInstance().get_userInfo().id),"ddg",JoyeeApplication.getInstance().get_ClientID());
				request.DealProcess();
			}
		}).start();
		
	}
	
	/**
	 * Lets other components react to the new login through this action string.
	 */
	private void SendBroadcast(){
		Intent intent = new Intent();
		intent.setAction("com.evtetro.broadcast.userlogin");
		sendBroadcast(intent);
	}
	
	/**
	 * 计时
	 */
	private void Daojishi(){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// Each pass sleeps one second, decrements, and posts 302, or 301 once zero is
				// reached. Starting from 100, this gives 302 for 99 down to 1 and then one 301
				// after about 100 seconds.
				while(backtime > 0){
					try {
						Thread.sleep(1000);
						backtime--;
						if(backtime == 0){
							android.os.Message messageTiming = new android.os.Message();
							messageTiming.what = 301;
							handler.sendMessage(messageTiming);
						}else{
							android.os.Message message = new android.os.Message();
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
	
	MyBroadcastReceiver broadcast;
	//自定义广播接收器，实现自动读取短信中验证码
	private class MyBroadcastReceiver extends BroadcastReceiver{ 
	    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	    
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SMS_RECEIVED_ACTION)) {
				//接收数据
				StringBuffer SMSAddress=new StringBuffer();
				StringBuffer SMSContent=new StringBuffer();
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// "pdus" holds one byte array per SMS part. The parts are joined in order so
					// that a long message is searched as one text.
					Object[] pdusObjects = (Object[]) bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[pdusObjects.length];
					for (int i = 0; i < pdusObjects.length; i++) {
						messages[i] = SmsMessage
								.createFromPdu((byte[]) pdusObjects[i]);
					}
					for (SmsMessage message : messages) {
						SMSAddress.append(message.getDisplayOriginatingAddress());
						SMSContent.append(message.getDisplayMessageBody());
					}
					// Only a message containing the fixed marker text fills the code field. Other
					// SMS are ignored.
					if(SMSContent.indexOf("寸芒网络")>=0){
						//取短信中的数字作为验证码
						String str = SMSContent.toString();  
	                    // Every non-digit is removed, so all digits in the body join up. For
	                    // example, "code 1234, valid 5 min" gives "12345".
	                    String regEx = "[^0-9]";  
	                    Pattern p = Pattern.compile(regEx);  
	                    Matcher m = p.matcher(str);  
	                    String num = m.replaceAll("").trim();
						et_checkCode.setText(num);
					}
					
				}
			}
			
		}
	}

	@Override
	protected void onDestroy() {
		// Paired with the registerReceiver in onCreate. Any exception is swallowed so
		// super.onDestroy still runs.
		try {
			if (broadcast != null) {
				unregisterReceiver(broadcast);
			}
		} catch (Exception e) {}
		super.onDestroy();
	}
}
