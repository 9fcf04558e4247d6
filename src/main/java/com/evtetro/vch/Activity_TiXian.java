/*
 * Shows a withdrawal form and submits a withdrawal request. The balance and fee rate arrive as
 * Intent extras, the payout accounts are fetched on a worker thread, and the handler renders them
 * on code 100 or shows an error dialog on code 999. Pressing OK checks the amount, password and
 * chosen account, then a second worker thread sends the request. Success (200) shows a
 * confirmation whose button broadcasts an action and closes the screen. A text watcher caps the
 * typed amount at the balance and shows the sum left after the fee rate.
 */
package com.evtetro.vch;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.AccountInfo;
import com.evtetro.vch.net.Request_AccountOut;
import com.evtetro.vch.net.Request_Vrollout;
import com.evtetro.vch.utils.MarketUtils;

import java.util.Vector;

@SuppressLint("HandlerLeak")
public class Activity_TiXian extends Activity_Base implements View.OnClickListener {
	
	private RadioGroup rg_account;
	private EditText et_pwd,et_money;
	private TextView tv_jiaoyifeilv,tv_daozhangjine,tv_ye;
	/**
	 * Fee rate as a fraction: it is shown multiplied by 100 as a percent and applied as (1 - lv)
	 * to the typed amount.
	 */
	private float lv;
	private Button btn_ok;
	private String pay_pwd;
	/**
	 * Despite its name, fee holds the parsed withdrawal amount from et_money, which Tixian sends
	 * as the amount string.
	 */
	private double balance,fee;
	private JoyeeApplication application;
	/**
	 * Holds AccountInfo items set by the worker thread before it posts code 100; radio buttons are
	 * added in this order, so a radio's index equals its vector index.
	 */
	private Vector accountVec;
	
	/**
	 * Runs on the main thread: code 100 renders the accounts, 200 confirms a submitted withdrawal,
	 * and 999 shows msg.obj as an error.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case 100:
				SetProgressBar(false);
				// accountVec was assigned before this message was sent, so setView can iterate it
				// here.
				setView();
			   super.handleMessage(msg);
				break;

			case 200:
				SetProgressBar(false);
				Dialog_Model.Builder builder2 = new Dialog_Model.Builder(
						Activity_TiXian.this);
				builder2.setTitle("提示");
				builder2.setCancelable(false);
				builder2.setMessage("您的提现申请已提交，请等待");
				builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent();
						i.setAction("com.evtetro.ddg.tixian");
						sendBroadcast(i);
						finish();
						dialog.dismiss();
					}
				});
				builder2.create().show();
				super.handleMessage(msg);
					break;
			case 999:
				SetProgressBar(false);
				// onClick disabled the button before submitting, so an error has to re-enable it
				// or no retry is possible.
				btn_ok.setClickable(true);
				Dialog_Model.Builder builder1 = new Dialog_Model.Builder(
						Activity_TiXian.this);
				builder1.setTitle("提示");
				builder1.setCancelable(false);
				builder1.setMessage(msg.obj.toString());
				builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder1.create().show();
				super.handleMessage(msg);
	 			break;
			default:
				break;
			}
		}
		
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(Activity_TiXian.this);
		application= JoyeeApplication.getInstance();
		// A window feature must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tixian);
		LinearLayout _bodyview = (LinearLayout) findViewById(R.id.layout);
		SetContentLayout(_bodyview);
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("账户提现", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		initParam();
		initView();
		// Started after initView so that setView, run later from the handler, finds every view
		// already bound.
		GetUserAccountList();
	}
	
	
	private void initParam() {
		
		// Both extras default to 0 when absent, which shows a 0 balance and the "0%" rate.
		balance = getIntent().getDoubleExtra("balance", 0);
		lv = getIntent().getFloatExtra("lv", 0);
	}
	
	private void initView() {
		
		tv_ye = (TextView) findViewById(R.id.tv_ye);
		et_money = (EditText) findViewById(R.id.et_money);
		et_money.addTextChangedListener(new MyTextWatcher(et_money));
		rg_account = (RadioGroup) findViewById(R.id.rg_account);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_jiaoyifeilv = (TextView) findViewById(R.id.tv_jiaoyifeilv);
		tv_daozhangjine = (TextView) findViewById(R.id.tv_daozhangjine);
		btn_ok.setOnClickListener(this);
	}
	
	private void setView() {
		tv_ye.setText(balance+"元");
		try{
			if(lv>0){
				// For example, lv 0.5f gives 50.0f, shown as "50.0%".
				String lvstr=(lv*100)+"%";
				tv_jiaoyifeilv.setText(lvstr);
			}else{
				tv_jiaoyifeilv.setText("0%");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// One radio per account, tagged with its account string so the next loop can find it
		// again.
		for(int i=0;i<accountVec.size();i++){
			AccountInfo model=(AccountInfo) accountVec.get(i);
			RadioButton radio=new RadioButton(this);
			radio.setText(model.tname+" "+model.account);
			radio.setTextSize(16);
			radio.setTag(model.account);
			rg_account.addView(radio);
		}
		// Checks the radio of each account whose mark is 1 by matching the tag against the account
		// string.
		for (int k = 0; k < accountVec.size(); k++) {
			AccountInfo model = (AccountInfo) accountVec.get(k);
				if (model.mark == 1) {
					for (int z = 0; z < rg_account.getChildCount(); z++) {
						RadioButton radioButton = (RadioButton) rg_account.getChildAt(z);
						if(radioButton.getTag().toString().equals(model.account)){
							radioButton.setChecked(true);
						}
					}
				}
		}
	}
	
	/**
	 * 打开或关闭读取条
	 */
  	private void SetProgressBar(boolean bool){
		super.SetProgressBarShow(bool);
	}
  	
	/**
	 * Needs user info with a non-empty auth; otherwise it only shows a toast, no request runs, and
	 * accountVec stays null.
	 */
	private void GetUserAccountList() {
		if (JoyeeApplication.getInstance().get_userInfo() == null) {
			Toast.makeText(this, getResources().getString(R.string.auth_error),
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(JoyeeApplication.getInstance().get_userInfo().auth)) {
			Toast.makeText(this, getResources().getString(R.string.auth_error),
					Toast.LENGTH_SHORT).show();
		} else {
			SetProgressBar(true);
			new Thread(new Runnable(){
				public void run(){
					Request_Vrollout request = new Request_Vrollout(
							Activity_TiXian.this, JoyeeApplication.getInstance().get_userInfo().auth);
					// DealProcess blocks, so it runs on this worker thread, not the UI thread.
					ResultPacket resultPacket = request.DealProcess();
					if(!resultPacket.getIsError()){
						Thread.currentThread().interrupt();
						Message message = new Message();
						message.what = 100;
						// Assigned before sendMessage so the handler sees the list when it handles
						// code 100.
						accountVec = request.accountVec;
						handler.sendMessage(message);
					}else{
						Thread.currentThread().interrupt();
						Message message = new Message();
						message.what = 999;
						message.obj = resultPacket.getDescription();
						handler.sendMessage(message);
						
					}
				}
			}).start();
		}
	}
	
	/**
	 * Reads fee and pay_pwd, which onClick sets just before calling this; id is the chosen
	 * account's id as a string.
	 */
	private void Tixian(final String id) {
		if (JoyeeApplication.getInstance().get_userInfo() == null) {
			Toast.makeText(this, getResources().getString(R.string.auth_error),
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(JoyeeApplication.getInstance().get_userInfo().auth)) {
			Toast.makeText(this, getResources().getString(R.string.auth_error),
					Toast.LENGTH_SHORT).show();
		} else {
			SetProgressBar(true);
			new Thread(new Runnable(){
				public void run(){
					Request_AccountOut request = new Request_AccountOut(
							Activity_TiXian.this,id,String.valueOf(fee),pay_pwd,application.get_userInfo().auth);
					ResultPacket resultPacket = request.DealProcess();
					if(!resultPacket.getIsError()){
						Thread.currentThread().interrupt();
						Message message = new Message();
						message.what = 200;
						handler.sendMessage(message);
					}else{
						Thread.currentThread().interrupt();
						Message message = new Message();
						message.what = 999;
						message.obj = resultPacket.getDescription();
						handler.sendMessage(message);
						
					}
				}
			}).start();
		}
		
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_ok:
			// Disabled against double submission; each rejecting path below re-enables it, and
			// after a send only code 999 does.
			btn_ok.setClickable(false);
			String tempFee = et_money.getEditableText().toString();
			if (tempFee.equals("")) {
				btn_ok.setClickable(true);
				Toast.makeText(this, "提现金额不能为空", Toast.LENGTH_SHORT).show();
			}else{
				try {
					fee = Double.parseDouble(tempFee);
				} catch (NumberFormatException e) {
					// Text such as "." is no amount.
					btn_ok.setClickable(true);
					Toast.makeText(this, "请输入正确的提现金额", Toast.LENGTH_SHORT).show();
					break;
				}
				// The balance check runs first: with balance 3000, an amount of 4000 gets the
				// balance dialog, while with balance 8000, an amount of 6000 passes it and hits
				// the 5000 limit.
				if(fee > balance){
					Dialog_Model.Builder builder3 = new Dialog_Model.Builder(
							Activity_TiXian.this);
					builder3.setTitle("提示");
					builder3.setCancelable(false);
					builder3.setMessage("提现金额不能超过账户余额");
					builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The dialog cannot be cancelled, so confirming it is the only way the
							// button comes back.
							btn_ok.setClickable(true);
							dialog.dismiss();
						}
					});
					builder3.create().show();
				}else if(fee > 5000){
					Dialog_Model.Builder builder4 = new Dialog_Model.Builder(
							Activity_TiXian.this);
					builder4.setTitle("提示");
					builder4.setCancelable(false);
					builder4.setMessage("单笔提现不得超过5000元");
					builder4.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							btn_ok.setClickable(true);
							dialog.dismiss();
						}
					});
					builder4.create().show();
				}else{
					pay_pwd = et_pwd.getEditableText().toString();
					if (pay_pwd.equals("")) {
						btn_ok.setClickable(true);
						Toast.makeText(this, "登录密码不能为空", Toast.LENGTH_SHORT).show();
					}else{
						AccountInfo tempModel = null; 
						RadioButton radioButton;
						// Takes the first checked radio; its index z is used directly as the
						// accountVec index.
						for (int z = 0; z < rg_account.getChildCount(); z++) {
							radioButton = (RadioButton) rg_account.getChildAt(z);
							if (radioButton.isChecked()) {
								// Relies on radio index z equalling the accountVec index.
								tempModel = (AccountInfo) accountVec.get(z);
						        break;
							}
						}
						if (tempModel == null) {
							// No account is checked.
							btn_ok.setClickable(true);
							Toast.makeText(this, "请选择提现账号", Toast.LENGTH_SHORT).show();
						} else if(tempModel.uname.equals("")){
							Dialog_Model.Builder builder = new Dialog_Model.Builder(
									Activity_TiXian.this);
							builder.setTitle("提示");
							builder.setCancelable(false);
							builder.setMessage("该账号未绑定姓名，请先修改姓名后再提现");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									btn_ok.setClickable(true);
					                  dialog.dismiss();
								}
							});
							builder.create().show();
					    }else{
					        Tixian(String.valueOf(tempModel.id));
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public void TopLeftButtonClick() {
		finish();
		super.TopLeftButtonClick();
	}
	
	/**
	 * afterTextChanged recomputes the received amount after each edit of et_money and clamps
	 * values above the balance.
	 */
	class MyTextWatcher implements TextWatcher {
		EditText editText;

		public MyTextWatcher(EditText et) {
			editText = et;
		}

		public void afterTextChanged(Editable arg0) {
			try {
				String balanceStr = editText.getText().toString().trim();
				if (balanceStr.length() > 0) {
					// Unparsable text such as "." throws here and is caught below, leaving the
					// displayed amount unchanged.
					float balanceF = Float.parseFloat(balanceStr);
					if (balanceF > (float) balance) {
						// setText fires this watcher again; on that pass the value equals the
						// balance, so no further reset occurs.
						editText.setText(String.valueOf(balance));
						balanceF = (float) balance;
					}
					// For example, lv 0.5 and 100 typed show formatPrice of "50.0"; the fee rate
					// is applied in float arithmetic.
					tv_daozhangjine.setText(MarketUtils
							.formatPrice(String.valueOf((1 - lv) * balanceF)));
				}else{
					tv_daozhangjine.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

	}
}
