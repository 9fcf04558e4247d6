/*
 * Collects a feedback text and an optional contact entry, then sends them with device details and,
 * when the user is logged in, their auth value through Request_Advice on a background thread.
 * onCreate builds the screen and caches the device fields once. The submit click checks the text
 * and starts SubmitAdvice, whose thread reports back to the UI-thread handler with code 100 or
 * 101. The handler hides the progress bar and shows a dialog, and only the success dialog closes
 * the activity.
 */
package com.evtetro.vch;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.net.Request_Advice;
import com.evtetro.vch.utils.MarketUtils;

public class Activity_Advice extends Activity_Base implements View.OnClickListener{
	private JoyeeApplication application;
	
	private EditText et_content;
	private EditText et_contact;
	private Button btn_submit;
	
	/**
	 * Filled in just before each submission: content and contact by onClick, and auth inside the
	 * worker thread.
	 */
	private String auth,content,contact;
	/**
	 * Device identifiers and the OS and client version strings, read once by GetInfo and sent with
	 * every submission.
	 */
	private String imei,mac,ver,version;
	
	public void onCreate(Bundle savedInstanceState) {
		
		JoyeeApplication.getInstance().addActivity(this);
		
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_advice);
        
		LinearLayout _layout = (LinearLayout) this.findViewById(R.id.layout);		
		SetContentLayout(_layout);
		
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("意见反馈", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		
		application =  JoyeeApplication.getInstance();
		
        //初始化UI
        initView();
        
        //初始化数据
        GetInfo();
	}
	
	private void initView(){
		et_content = (EditText) findViewById(R.id.et_content);
		et_contact = (EditText) findViewById(R.id.et_contact);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}
	
	private void GetInfo(){
		imei = MarketUtils.getTelImei(this);
		mac = MarketUtils.GetMacAddress(this);
		ver = Build.VERSION.RELEASE;
		version = MarketUtils.GetClientVersionName(this);
	}
	
	private void SetProgressBar(boolean isShow){
		super.SetProgressBarShow(isShow);
	}
	
	/**
	 * Runs the request off the UI thread; the worker hands its outcome to handler instead of
	 * touching views directly.
	 */
	private void SubmitAdvice(){
		SetProgressBar(true);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				// Login state is read at send time, so a user who is not logged in submits with an
				// empty auth string.
				if (application.get_isLogin()) {
					//当登录状态为已登录时
					auth = application.get_userInfo().auth;
				} else {
					//当登录状态为未登录时
					auth = "";
				}
				
				Request_Advice requestclass = new Request_Advice(Activity_Advice.this,auth,content,contact,imei,mac,ver,version);
				ResultPacket resultPacket = requestclass.DealProcess();
				
				// Code 100 carries no payload; code 101 carries the packet's description, which
				// the handler prints with toString.
				if(resultPacket.getIsError() == false){
					//表示执行成功
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 100;
					handler.sendMessage(message);
					
				}else{
					//表示发生异常
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 101;
					message.obj = resultPacket.getDescription();
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * Created as a field while the activity is constructed, so messages are handled on the main
	 * thread's looper, where views and dialogs can be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				//表示执行成功
				SetProgressBar(false);
				try {
					Dialog_Model.Builder builder = new Dialog_Model.Builder(Activity_Advice.this);
					builder.setTitle("提示");
					builder.setCancelable(false);
					builder.setMessage("意见建议提交成功");
					builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// Success closes the feedback screen once acknowledged; the
									// failure dialog below only dismisses, leaving the typed text
									// in place for another try.
									Activity_Advice.this.finish();
									dialog.dismiss();
								}
							});
					// Skips the dialog when the activity is already finishing, so no dialog is
					// attached to a closing screen.
					if (!Activity_Advice.this.isFinishing())
						builder.create().show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.handleMessage(msg);
				break;
			case 101:
				//表示执行失败
				SetProgressBar(false);				
				try {
					Dialog_Model.Builder builder = new Dialog_Model.Builder(Activity_Advice.this);
					builder.setTitle("提示");
					builder.setCancelable(false);
					builder.setMessage(msg.obj.toString());
					builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
					if (!Activity_Advice.this.isFinishing())
						builder.create().show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.handleMessage(msg);
				break;
			default:
				break;
			}
		}

	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_submit:
			content = et_content.getEditableText().toString();
			// Only an empty feedback text is rejected; whitespace alone still passes, and the
			// contact field may stay empty.
			if(content.equals("")){
				Toast.makeText(this, "意见建议不能为空", Toast.LENGTH_SHORT).show();
			}else{
				contact = et_contact.getEditableText().toString();
				SubmitAdvice();
			}
					
			break;
		}
	}
	
	
	@Override
	public void TopLeftButtonClick() {
		super.TopLeftButtonClick();
		this.finish();
	}
}
