/*
 * Lets a logged-in user rebind a payment account. On creation it requests a verification code for
 * the record id passed in the launching intent, and it fills the code field from incoming SMS.
 * Each network request runs on its own worker thread and reports back through one Handler by
 * message code: 100 means the rebind succeeded, 101 means the code was sent, 999 is an error, and
 * 301/302 drive a countdown. A successful code request stores the sign value that the update
 * button requires, so rebinding can only follow that request. On success the activity returns
 * RESULT_OK with "result" set to "ok".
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.net.Request_GetBindCode;
import com.evtetro.vch.net.Request_RebindCard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("HandlerLeak")
public class Activity_UpdateCard extends Activity_Base implements View.OnClickListener {
	private String account;
	private String name;
	private String code;
	/**
	 * Written by the code-request worker thread on success and read by the update click; while it
	 * is null or empty, rebinding is refused.
	 */
	private String sign;
	/**
	 * Taken from the "id" intent extra and passed to both requests; it stays null when the extra
	 * is absent.
	 */
	private String id;
	/**
	 * Key of the first payment entry held by the application, read just before each rebind.
	 */
	private String way;

	private EditText et_account;
	private EditText et_name;
	private EditText et_code;
	private Button btn_update,btn_code;
	MyBroadcastReceiver broadcast;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);
		
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_card);
		RelativeLayout container=(RelativeLayout) findViewById(R.id.layout_updatecard);
		SetContentLayout(container);
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("修改支付宝", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		iniView();
		Intent intent = getIntent();
		if (intent != null) {
			id = intent.getStringExtra("id");
		}
		// Requests a code as soon as the screen opens; id is read from the intent first so this
		// request carries it.
		btn_code.performClick();
		IntentFilter intentFilter = new IntentFilter();
		broadcast = new MyBroadcastReceiver();
		intentFilter.addAction(MyBroadcastReceiver.SMS_RECEIVED_ACTION);
		// The SMS receiver is registered here so the code field can fill itself in; onDestroy
		// unregisters it.
		registerReceiver(broadcast, intentFilter);//注册

	}

	private void iniView() {
		et_account = (EditText) findViewById(R.id.et_udpatecardaccount);
		et_name = (EditText) findViewById(R.id.et_udpateusername);
		et_code = (EditText) findViewById(R.id.et_udpatecode);
		btn_update=(Button) findViewById(R.id.btn_udpate_card);
		btn_update.setOnClickListener(this);
		btn_code=(Button) findViewById(R.id.btnGetCheckCode);
		btn_code.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGetCheckCode:
			GetCode();
			break;
		case R.id.btn_udpate_card:
			account = et_account.getEditableText().toString().trim();
			name = et_name.getEditableText().toString().trim();
			code = et_code.getEditableText().toString().trim();
			// Input is trimmed, so a field of only spaces counts as empty; the sign check also
			// blocks the update until a code request has succeeded.
			if (account.equals("") || name.equals("") || code.equals("")||sign == null||sign.equals("")) {
				Toast.makeText(this, "支付宝账号,姓名,验证码不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// With a null or empty payment list no rebind is sent and the user is told to log in
			// again.
			if(JoyeeApplication.getInstance().getPaymentVec() != null
					&& JoyeeApplication.getInstance().getPaymentVec().size() > 0){
				way=JoyeeApplication.getInstance().getPaymentVec().get(0).key;
				RebindCards();
			}else{
				Toast.makeText(this, "没有获取到支付宝类型，请重新登录账号。", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 重新绑定支付宝
	 */
	private void RebindCards() {
		// Both requests need the auth token, so a missing user or an empty token stops here,
		// before the progress bar is shown.
		if (JoyeeApplication.getInstance().get_userInfo() == null) {
			Toast.makeText(
					Activity_UpdateCard.this,
					getResources().getString(R.string.auth_error),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			if ("".equals(JoyeeApplication.getInstance().get_userInfo().auth)) {
				Toast.makeText(
						Activity_UpdateCard.this,
						getResources().getString(R.string.auth_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The handler hides this again on message 100 or 999.
		SetProgressBar(true);
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				Request_RebindCard _request = new Request_RebindCard(Activity_UpdateCard.this,
						account, way, name, id, sign, code, JoyeeApplication.getInstance()
						.get_userInfo().auth);
				// DealProcess runs on this worker thread; its outcome goes through the handler
				// because views may only be touched on the main thread.
				ResultPacket _result = _request.DealProcess();
				if (_result.getIsError()) {
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 999;
					// The description becomes the text of the error dialog in case 999.
					message.obj = _result.getDescription();
					handler.sendMessage(message);
				} else {
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what =100;
					message.obj =_result.getDescription();
					handler.sendMessage(message);
				}
			}
		});
		thread.start();
	}

	/**
	 * 获取手机验证码
	 */
	private void GetCode(){
		if (JoyeeApplication.getInstance().get_userInfo() == null) {
			Toast.makeText(
					Activity_UpdateCard.this,
					getResources().getString(R.string.auth_error),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			if ("".equals(JoyeeApplication.getInstance().get_userInfo().auth)) {
				Toast.makeText(
						Activity_UpdateCard.this,
						getResources().getString(R.string.auth_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		SetProgressBar(true);
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				Request_GetBindCode _request = new Request_GetBindCode(Activity_UpdateCard.this,
						id,  JoyeeApplication.getInstance()
						.get_userInfo().auth);
				ResultPacket _result = _request.DealProcess();
				if (_result.getIsError()) {
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 999;
					message.obj = _result.getDescription();
					handler.sendMessage(message);
				} else {
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what =101;
					message.obj =_result.getDescription();
					// Sign is stored before the message is sent, so it is already set when case
					// 101 is handled.
					sign=_request.Sign;
					handler.sendMessage(message);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * 进度条
	 * @param bln
	 */
	private void SetProgressBar(boolean bln) {
		super.SetProgressBarShow(bln);
	}

	/**
	 * 获取验证码按钮倒计时
	 */
	private int backtime=100;
	private void Daojishi() {
		
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Each pass sleeps one second and then decrements. From 100 the first tick sends
				// 302 and shows 99; the hundredth tick reaches 0 and sends 301. An interrupt is
				// printed and the loop goes on.
				while (backtime>0) {
					try {
						Thread.sleep(1000);
						backtime--;
						if(backtime==0){//倒计时完毕
							Message message=new Message();
							message.what=301;
							handler.sendMessage(message);
						}else{
							Message message=new Message();
							message.what=302;
							handler.sendMessage(message);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}

	@Override
	public void TopLeftButtonClick() {
		finish();
		super.TopLeftButtonClick();
	}

	/**
	 * Handler
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 100:
				// The dialog cannot be cancelled, so the activity closes only through its confirm
				// button.
				SetProgressBar(false);
					Dialog_Model.Builder builder1 = new Dialog_Model.Builder(
							Activity_UpdateCard.this);
					builder1.setTitle("提示");
					builder1.setCancelable(false);
					builder1.setMessage("支付宝修改成功。");
					builder1.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// 将修改支付宝成功的消息发给上个界面
									Intent resultIntent = new Intent();
									Bundle bundler = new Bundle();
									bundler.putString("result", "ok");
									resultIntent.putExtras(bundler);
									// The result is set before finish so the calling screen
									// receives it.
									setResult(RESULT_OK, resultIntent);
									finish();
								}
							});
					builder1.create().show();
					break;
				
			case 999:
				SetProgressBar(false);
				Dialog_Model.Builder builder2 = new Dialog_Model.Builder(
						Activity_UpdateCard.this);
				builder2.setTitle("提示");
				builder2.setCancelable(false);
				// msg.obj is the request description, shown as text.
				builder2.setMessage(String.valueOf(msg.obj));
				builder2.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder2.create().show();
				super.handleMessage(msg);
				break;
			case 101:
				SetProgressBar(false);
					Dialog_Model.Builder builder = new Dialog_Model.Builder(
							Activity_UpdateCard.this);
					builder.setTitle("提示");
					builder.setCancelable(false);
					builder.setMessage("请等待验证码的发送。");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
					// The button stays disabled for the countdown so no second code request can
					// start; case 301 enables it again.
					btn_code.setEnabled(false);
					backtime=100;
					Daojishi();
					super.handleMessage(msg);
					break;
				case 301:
					btn_code.setText("重新获取");
					btn_code.setEnabled(true);
					super.handleMessage(msg);
					break;
					
				case 302:
					// Shows the seconds left as the button label.
					btn_code.setText(""+backtime);
					super.handleMessage(msg);
					break;

			default:
				break;
			}
		};
	};

	/**
	 *
	 *内部广播
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Action of the system broadcast delivered for each incoming SMS.
		 */
		public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SMS_RECEIVED_ACTION)) {
				StringBuffer SMSAddress = new StringBuffer();
				StringBuffer SMSContent = new StringBuffer();
				//获取短信内容
				Bundle bundle = intent.getExtras();
				//判断内容是否为空
				if (bundle != null) {
					// The "pdus" extra holds one raw byte array per message part; the parts are
					// decoded here and joined below, so a long SMS split into parts reads as one
					// body.
					Object[] pdusObjects = (Object[]) bundle.get("pdus");
					//短信对象
					SmsMessage[] messages = new SmsMessage[pdusObjects.length];
					//短信内容解析
					for (int i = 0; i < pdusObjects.length; i++) {
						messages[i] = SmsMessage.createFromPdu((byte[]) pdusObjects[i]);
					}
					//将内容拼接起来
					for (SmsMessage smsMessage : messages) {
						SMSAddress.append(smsMessage.getDisplayOriginatingAddress());
						SMSContent.append(smsMessage.getDisplayMessageBody());
					}
					// Only an SMS containing this marker phrase is used. Every non-digit is
					// removed and the remaining digits are joined, so a body whose only digits are
					// 123456 fills the field with "123456".
					if (SMSContent.indexOf("同城送") >= 0) {//判断是否为同城送的短信验证码
						String str=SMSContent.toString();
						//匹配数字正则表达式
						String regEx="[^0-9]";
						Pattern p = Pattern.compile(regEx);
						Matcher m = p.matcher(str);
						System.out.println(m.replaceAll("").trim());
						//截取短信验证码
						String num=m.replaceAll("").trim();
						et_code.setText(num);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcast);
		super.onDestroy();
	}
}
