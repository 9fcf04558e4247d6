/*
 * Binds an Alipay account: onClick checks the trimmed account and name, takes the first payment
 * type key from the application, and AddCards sends the request on a worker thread. The worker
 * turns the ResultPacket into a Message (999 for error, 100 for success), which the handler, built
 * on the main thread, turns into a dialog, so the UI is only touched there. A second path,
 * RebindCards, sends the rebind request with the id from the launching intent and the logged-in
 * user's auth token.
 */
package com.evtetro.vch;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.config.ConfigEntity;
import com.evtetro.vch.config.MyConfig;
import com.evtetro.vch.net.Request_AddCard;
import com.evtetro.vch.net.Request_RebindCard;

/**添加支付宝Activity*/
@SuppressLint("HandlerLeak")
public class Activity_AddCard extends Activity_Base implements View.OnClickListener{

	private Button btn_add_card;
	
	private EditText et_account,et_name;
	
	/**
	 * Filled by onClick on the main thread before the worker thread starts and reads them.
	 */
	private String account,name,way;
	
	/**
	 * Read from the "isadd" and "id" intent extras; id is passed to the rebind request.
	 */
	private String isAdd,id;
	
	private ConfigEntity config;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_add_card);
		RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.layout_addcard);
		this.SetContentLayout(layout);
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("添加支付宝", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		iniview();
		config = MyConfig.LoadConfig(this);
		Intent intent = getIntent();
		if (intent != null) {
			isAdd = intent.getStringExtra("isadd");
			id = intent.getStringExtra("id");
		}
	}
	
	
	private void iniview(){
		btn_add_card = (Button) findViewById(R.id.btn_add_card);
		btn_add_card.setOnClickListener(this);
		et_account = (EditText) findViewById(R.id.et_cardaccount);
		et_name = (EditText) findViewById(R.id.et_username);
	}
	
	/**
	 * Shows the progress bar before starting the thread; the handler hides it in both outcomes.
	 * The packet's description is sent either way, but only the error case displays it.
	 */
	private void AddCards(){
		SetProgressBar(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Request_AddCard request = new Request_AddCard(Activity_AddCard.this,account,way,name);
				ResultPacket resultPacket = request.DealProcess();
				if (resultPacket.getIsError()){
					Thread.currentThread().interrupt();
					Message msg = new Message();
					msg.what = 999;
					msg.obj = resultPacket.getDescription();
					handler.sendMessage(msg);
				}
				else {
					Thread.currentThread().interrupt();
					Message msg = new Message();
					msg.what = 100;
					msg.obj = resultPacket.getDescription();
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	private void RebindCards(){
		// Stops with an auth_error toast when no user is logged in or the user's auth is the empty
		// string, before any progress bar or thread is started.
		if (JoyeeApplication.getInstance().get_userInfo() == null) {
			Toast.makeText(this, getResources().getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
			return;
		}
		if("".equals(JoyeeApplication.getInstance().get_userInfo().auth)){
			Toast.makeText(this, getResources().getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
			return;
		}
		SetProgressBar(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Request_RebindCard request = new Request_RebindCard(Activity_AddCard.this,account,way,name,id,"","",JoyeeApplication.getInstance().get_userInfo().auth);
				ResultPacket resultPacket = request.DealProcess();
				if (resultPacket.getIsError()){
					Thread.currentThread().interrupt();
					Message msg = new Message();
					msg.what = 999;
					msg.obj = resultPacket.getDescription();
					handler.sendMessage(msg);
				}
				else {
					Thread.currentThread().interrupt();
					Message msg = new Message();
					msg.what = 100;
					msg.obj = resultPacket.getDescription();
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_add_card:
			account = et_account.getEditableText().toString().trim();
			name = et_name.getEditableText().toString().trim();
			// Both fields are checked after trim, so whitespace-only input is rejected.
			if (account.equals("") || name.equals("")) {
				Toast.makeText(this, "支付宝账号和姓名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// The payment vector comes from the application object; without at least one entry
			// there is no way key, so the user is asked to log in again. Only element 0 is used.
			if (JoyeeApplication.getInstance().getPaymentVec() == null  || JoyeeApplication.getInstance().getPaymentVec().size() <= 0) {
				Toast.makeText(this, "没有获取到支付宝类型，请重新登录账号。", Toast.LENGTH_SHORT).show();
				return;
			}else {
				way = JoyeeApplication.getInstance().getPaymentVec().get(0).key;
			}
			AddCards();
			break;
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Runs on the main thread, whose looper the handler was built with, so dialogs and
			// SetProgressBar can be used here.
			switch(msg.what){
			// Error: shows the server's description; confirming closes the screen without setting
			// a result.
			case 999:
				SetProgressBar(false);
				Dialog_Model.Builder b = new Dialog_Model.Builder(Activity_AddCard.this);
				b.setTitle("提示");
				b.setCancelable(false);
				b.setMessage(String.valueOf(msg.obj));
				b.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				b.create().show();
				super.handleMessage(msg);
				break;
			// Success: shows a fixed message, then returns RESULT_OK with the extra "result" =
			// "ok" to the caller before finishing.
			case 100:
				SetProgressBar(false);
				Dialog_Model.Builder f = new Dialog_Model.Builder(Activity_AddCard.this);
				f.setTitle("提示");
				f.setCancelable(false);
				f.setMessage("支付宝绑定成功。");
				f.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						Intent mIntent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("result", "ok");
						mIntent.putExtras(mBundle);
						Activity_AddCard.this.setResult(RESULT_OK, mIntent);
						finish();
					}
				});
				f.create().show();
				break;
			}
		}
	};
	
	private void SetProgressBar(boolean isShow){
		super.SetProgressBarShow(isShow);
	}

	@Override
	public void TopLeftButtonClick() {
		finish();
		super.TopLeftButtonClick();
	}
	
	

}
