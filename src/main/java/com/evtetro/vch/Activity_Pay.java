/*
 * Takes an amount, an order JSON string and a callback URL from the launching Intent, and settles
 * that order from the user's balance, optionally with a coupon, or returns it with cod set to 1.
 * Worker threads fetch the balance and the usable coupons and post results to handler by code: 100
 * balance, 200 coupons, 101 recharge path, 998 and 999 errors. Handler updates views on the main
 * thread. CouponBroadcastReceiver sets model and isUseCoupon, which onClick reads later. If
 * balance and coupon cover the amount, the order data is returned as the result; otherwise a
 * recharge opens Activity_ChongZhi, and on success AcceptOrder runs before the screen finishes.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.vch.common.Dialog_ChoiseCoupon;
import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.Dialog_TradePassword;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.config.ConfigEntity;
import com.evtetro.vch.model.CouponInfo;
import com.evtetro.vch.net.Request_AcceptOrder;
import com.evtetro.vch.net.Request_CanUseCouponList;
import com.evtetro.vch.net.Request_ReCharge;
import com.evtetro.vch.net.Request_UserStatus;
import com.evtetro.vch.utils.MarketUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "UseSparseArrays" }) 
public class Activity_Pay extends Activity_Base implements View.OnClickListener{
	
	private TextView tv_msg;
	private EditText et_money,et_password;
	private Button btn_ok;
	private ImageView img_del;
	private TextView tv_price,tv_memo,tv_time,tv_city;
	private RadioButton rb_yue,rb_zhifubao;
	private TextView tv_count,btn_coupon,tv_balance,tv_couponMoney,tv_paymoney;
	private RelativeLayout layout_couponinfo;
	
	private JoyeeApplication application;
	private LinearLayout layout_ye,layout_password,layout_zaixian,layout_cod,layout_coupon;
	private RadioGroup radioGroup;
	private HashMap<Integer, Boolean> choiseHM;
	// Raw Vector from the coupon list request. It stays null until message 200 arrives, so
	// findOfferedCoupon and the coupon dialog may see null.
	private Vector couponVec;
	// paymoney comes from the "money" extra, and balance and frozen come from the user status
	// request. canUseMoney is balance minus frozen, set in handler case 100; for example, balance
	// 50 and frozen 10 give 40.
	private float paymoney,balance,frozen,canUseMoney;
	// codtype 1 returns the order with cod 1 and no password; codtype 2 asks for the trade
	// password and pays from the balance. It is forced to 2 in onCreate.
	private int type,cod,codtype;
	// param must be JSON text holding "ids"; it is parsed again on every payment path. url is the
	// base of the recharge callback.
	private String url,uid,param;
	// Set just before ChongZhi to the URL-encoded url plus the query built from param, and later
	// sent by AcceptOrder.
	private String callBackUrl;
	// isUseCoupon and model are set together by the receiver. Clearing via img_del resets only
	// isUseCoupon, so model may stay non-null but is then ignored.
	private boolean isUseCoupon=false;
	private CouponInfo model;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay);
		LinearLayout container=(LinearLayout) findViewById(R.id.layout);
		SetContentLayout(container);
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("支付",true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);

		application=JoyeeApplication.getInstance();
		choiseHM=new HashMap<Integer, Boolean>();
		IntentFilter filter = new IntentFilter();  
        filter.addAction("com.evtetro.ddg.choisecoupon");  
        // The receiver is registered here and unregistered in onDestroy. Its callbacks run on the
        // main thread after onCreate, when initView has bound the views it writes.
        couponReceiver = new CouponBroadcastReceiver();
	 	this.registerReceiver(couponReceiver, filter); 
		initParam();
		initView();
		if(type==4){
			if(cod==0){
				layout_cod.setVisibility(View.GONE);
			}else{
				if(cod==1){
					layout_cod.setVisibility(View.VISIBLE);
					((RadioButton)radioGroup.getChildAt(1)).setChecked(true);
				}
			}
			codtype=2;
			GetUserStatus();
			GetCanUseCoupon();
		}else{
			codtype=2;
			GetUserStatus();
			GetCanUseCoupon();
		}
	}
	
	// Missing extras default to type 0, money 0.0f and cod 0; uid, url and param are null when
	// absent.
	private void initParam() {
		type=getIntent().getIntExtra("type", 0);
		uid=getIntent().getStringExtra("uid");
		paymoney=getIntent().getFloatExtra("money",0.0f);
		url=getIntent().getStringExtra("url");
		param=getIntent().getStringExtra("param");
		cod=getIntent().getIntExtra("cod", 0);
	}
	
	private void initView() {
		et_money=(EditText) findViewById(R.id.et_money);
		layout_ye=(LinearLayout) findViewById(R.id.layout_ye);
		rb_zhifubao=(RadioButton) findViewById(R.id.rb_zhifubao);
		rb_yue=(RadioButton) findViewById(R.id.rb_yue);
		tv_msg=(TextView) findViewById(R.id.tv_msg);
		et_password=(EditText) findViewById(R.id.et_password);
		layout_password=(LinearLayout) findViewById(R.id.layout_password);
		btn_ok=(Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		layout_coupon=(LinearLayout) findViewById(R.id.layout_coupon);
		tv_count=(TextView) findViewById(R.id.tv_count);
		btn_coupon=(TextView) findViewById(R.id.btn_coupon);
		btn_coupon.setOnClickListener(this);
		layout_couponinfo=(RelativeLayout) findViewById(R.id.layout_couponinfo);
		img_del=(ImageView) findViewById(R.id.img_del);
		tv_price=(TextView) findViewById(R.id.tv_price);
		tv_memo=(TextView) findViewById(R.id.tv_memo);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_city=(TextView) findViewById(R.id.tv_city);
		img_del.setOnClickListener(this);
		tv_balance=(TextView) findViewById(R.id.tv_balance);
		tv_couponMoney=(TextView) findViewById(R.id.tv_couponMoney);
		tv_paymoney=(TextView) findViewById(R.id.tv_paymoney);
		layout_cod = (LinearLayout) findViewById(R.id.layout_cod);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		layout_zaixian = (LinearLayout) findViewById(R.id.layout_zaixian);
		// Maps the checked button's tag to codtype: "1" hides layout_zaixian and sets 1, "2" shows
		// it and sets 2, and any other tag leaves codtype as it was. Every button in the group
		// needs a tag, because getTag().toString() is called on it.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup mRadioGroup,
							int checkedId) {
						int radioButtonId = mRadioGroup.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) Activity_Pay.this.findViewById(radioButtonId);
						String tag = rb.getTag().toString();
						if(tag.equals("1")){
							layout_zaixian.setVisibility(View.GONE);
							codtype=1;
						}else if(tag.equals("2")){
							layout_zaixian.setVisibility(View.VISIBLE);
							codtype=2;
						}
					
					}
				});

	}
	
	private void SetProgressBar(boolean isShow) {
		super.SetProgressBarShow(isShow);
	}
	
	// Shows the progress bar, which handler hides. On success, balance and frozen are written on
	// the worker thread before message 100 is sent, so case 100 reads the new values. On failure,
	// code 999 shows a dialog that closes the screen.
	private void GetUserStatus() {
		  SetProgressBar(true);
		  Thread t =new Thread(new Runnable() {
				@Override
				public void run() {
					Request_UserStatus request_userStatus=new Request_UserStatus(Activity_Pay.this, application.get_userInfo().auth);
					ResultPacket resultPacket = request_userStatus.DealProcess();
					if(resultPacket.getIsError()==true){
						Thread.currentThread().interrupt();
						Message msg = new Message();
						msg.what = 999;
						msg.obj = resultPacket.getDescription();
						  handler.sendMessage(msg);
					}else{
						Thread.currentThread().interrupt();
						Message msg = new Message();
						msg.what = 100;
						balance=request_userStatus.balance;
						frozen=request_userStatus.frozen;
						handler.sendMessage(msg);
					}
				}
			});
			t.start();
	}
	
	// Sends type, uid and paymoney so the server can filter coupons; the result vector goes out as
	// message 200. It shows no progress bar, so case 200 does not hide one. An error uses 999,
	// which closes the screen.
	private void GetCanUseCoupon() {
		  Thread t =new Thread(new Runnable() {
				@Override
				public void run() {
					Request_CanUseCouponList request_canUselist=new Request_CanUseCouponList(
																				Activity_Pay.this,
																				application.get_userInfo().auth, 
																				type, uid, paymoney);
					ResultPacket resultPacket = request_canUselist.DealProcess();
					if(resultPacket.getIsError()==true){
						Thread.currentThread().interrupt();
						Message msg = new Message();
						msg.what = 999;
						msg.obj = resultPacket.getDescription();
						handler.sendMessage(msg);
					}else{
						Thread.currentThread().interrupt();
						Message msg = new Message();
						msg.what = 200;
						msg.obj = request_canUselist.couponVec;
						handler.sendMessage(msg);
					}
				}
			});
			t.start();
	}
	
	// Requests a recharge of money, with the callback and password, from a worker thread. Errors
	// post 998, whose dialog only dismisses so the user can retry. Success posts the path from
	// getPath as 101.
	private void ChongZhi(final String money,final String callback,final String pwd,final int moneyType) {
		  SetProgressBar(true);
		  Thread t =new Thread(new Runnable() {
				@Override
				public void run() {
					Request_ReCharge request_ReCharge=new Request_ReCharge(Activity_Pay.this, 
																				application.get_userInfo().auth,money 
																				, "zhifubao", callback, pwd, moneyType,1,"充值");
					ResultPacket resultPacket = request_ReCharge.DealProcess();
					if(resultPacket.getIsError()==true){
						Thread.currentThread().interrupt();
						Message msg = new Message();
						msg.what = 998;
						msg.obj = resultPacket.getDescription();
						  handler.sendMessage(msg);
					}else{
						Thread.currentThread().interrupt();
						Message msg = new Message();
						msg.what = 101;
						msg.obj = request_ReCharge.getPath();
						handler.sendMessage(msg);
					}
				}
			});
			t.start();
	}
	
	// The result of DealProcess is not checked: the orderChange broadcast is always sent after the
	// request returns. It runs on its own thread while onActivityResult finishes the screen.
	private void AcceptOrder() {
		 Thread t =new Thread(new Runnable() {
				@Override
				public void run() {
					Request_AcceptOrder request_order = new Request_AcceptOrder(Activity_Pay.this, callBackUrl);
					request_order.DealProcess();
					Intent orderintent = new Intent();  
		            orderintent.setAction("com.evtetro.ddg.broadcast");  
		            orderintent.putExtra("orderChange", "true");  
		            sendBroadcast(orderintent);  
				}
			});
			t.start();
	}

	// Created on the main thread while the activity is built, so every message posted by the
	// worker threads is handled on the UI thread.
	@SuppressLint("HandlerLeak") private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Request code 200 is the one onActivityResult waits for. The money extra is the shown
			// amount due, with the trailing 元 suffix stripped.
			case 101:
				SetProgressBar(false);
				String path=(String) msg.obj;
				Intent intent=new Intent();
				intent.setClass(Activity_Pay.this, Activity_ChongZhi.class);
				intent.putExtra("path", path);
				intent.putExtra("money", tv_paymoney.getText().toString().trim().replace("元", ""));
				startActivityForResult(intent, 200);
				super.handleMessage(msg);
				break;
			// Example: paymoney 30, balance 50, frozen 30 give canUseMoney 20. Since 20 - 30 < 0,
			// the due amount shows |30 - 20| = 10; if canUseMoney were at least 30, it would show
			// 0.
			case 100:
				SetProgressBar(false);
				et_money.setText(String.valueOf(paymoney)+"元");
				canUseMoney=balance-frozen;
				tv_balance.setText(MarketUtils.formatPrice(String.valueOf(canUseMoney))+"元");
				tv_couponMoney.setText(0+"元");
				if(canUseMoney-paymoney>=0){
					tv_paymoney.setText("0元");
				}else{
					tv_paymoney.setText(MarketUtils.formatPrice(String.valueOf(Math.abs(paymoney-canUseMoney)))+"元");
				}
				super.handleMessage(msg);
				break;
			// Replaces couponVec. The coupon row and its count show only when at least one coupon
			// came back.
			case 200:
				couponVec=(Vector) msg.obj;
				if(couponVec.size()>0){
					layout_coupon.setVisibility(View.VISIBLE);
					tv_count.setText("你有"+couponVec.size()+"张现金劵可以使用");
				}else{
					layout_coupon.setVisibility(View.GONE);
				}
				super.handleMessage(msg);
				break;
			case 998:
				SetProgressBar(false);
				  Dialog_Model.Builder customBuilder = new Dialog_Model.Builder(Activity_Pay.this);
				customBuilder.setTitle("提示");
				customBuilder.setCancelable(false);
				customBuilder.setMessage(msg.obj.toString());
				customBuilder.setPositiveButton("确定",
				  				  new DialogInterface.OnClickListener() {
				  				   public void onClick(DialogInterface dialog, int which) {
				  				    dialog.dismiss();
				  				   }
				  				  });
				Dialog_Model dialog = customBuilder.create();
				dialog.show();
				super.handleMessage(msg);
				break;
			// Same dialog as 998, but confirming also finishes the screen, because the balance or
			// the coupon list could not be loaded.
			case 999:
				SetProgressBar(false);
				  Dialog_Model.Builder customBuilder2 = new Dialog_Model.Builder(Activity_Pay.this);
				customBuilder2.setTitle("提示");
				customBuilder2.setCancelable(false);
				customBuilder2.setMessage(msg.obj.toString());
				customBuilder2.setPositiveButton("确定",
				  				  new DialogInterface.OnClickListener() {
				  				   public void onClick(DialogInterface dialog, int which) {
				  					 finish();
				  				    dialog.dismiss();
				  				   }
				  				  });
				Dialog_Model dialog2 = customBuilder2.create();
				dialog2.show();
				super.handleMessage(msg);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Cash-on-delivery return: paymoney, cod 1 and ids from param, with no password check.
			// If param has no "ids", the exception is printed and ids is left out of the result.
			if(codtype==1){
				Intent resultIntent = new Intent();
				Bundle bundler = new Bundle();
				bundler.putString("paymoney", String.valueOf(paymoney));
				bundler.putInt("cod", 1);
				try {
					JSONObject jsonObject=new JSONObject(param);
					bundler.putString("ids", jsonObject.getString("ids"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				resultIntent.putExtras(bundler);  
				this.setResult(RESULT_OK, resultIntent);
				finish();
				
			}else if(codtype==2){
				// An empty or wrong password shows a toast and leaves the dialog open, since
				// dismiss is reached only on a match. A mismatch also clears the field. The input
				// is compared with ConfigEntity.loginpwd.
				final Dialog_TradePassword.Builder builder_pws = new Dialog_TradePassword.Builder(
						this);
				builder_pws.setCancelable(false);
				builder_pws.setPositiveButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String pwd = builder_pws.edit_pwd.getEditableText()
								.toString().trim();
						if (pwd.equals("")) {
							Toast.makeText(Activity_Pay.this, "支付密码不能为空",
									Toast.LENGTH_SHORT).show();
						} else {
							if (!pwd.equals(ConfigEntity.loginpwd)) {
								builder_pws.edit_pwd.setText("");
								Toast.makeText(Activity_Pay.this, "支付密码错误",
										Toast.LENGTH_SHORT).show();
							} else {
								if (isUseCoupon) {
									// Shortfall = paymoney - canUseMoney - price. Example: 100 -
									// 60 - 20 = 20 > 0, so a recharge of 20 is requested with
									// pay_pwd and coupon_id in the callback. Otherwise the coupon
									// covers the rest and the order is returned directly.
									if (paymoney - canUseMoney-model.price > 0) {
										try {
											JSONObject orderdata=new JSONObject(param);
											orderdata.put("pay_pwd", pwd);
											orderdata.put("coupon_id", model.id);
											float tempmoney=(float) (paymoney-model.price-canUseMoney);
											// The one-argument URLEncoder.encode uses the platform
											// default charset. The whole URL, including "?" and
											// "&", is encoded into one value.
											String callback=URLEncoder.encode(url+"?"+MarketUtils.getParamStr(orderdata));
											callBackUrl=callback;
											ChongZhi(String.valueOf(tempmoney),callback, pwd, 1);
										} catch (JSONException e) {
											e.printStackTrace();
										} 
									}else{
										Intent resultIntent = new Intent();
										Bundle bundler = new Bundle();
										bundler.putString("pay_pwd", pwd);
										bundler.putString("paymoney", String.valueOf(paymoney));
										bundler.putString("coupon_id", String.valueOf(model.id));
										try {
											JSONObject jsonObject=new JSONObject(param);
											bundler.putString("ids", jsonObject.getString("ids"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										resultIntent.putExtras(bundler);  
										setResult(RESULT_OK, resultIntent);
										finish();
									}
									
								}else{
									// Example without a coupon: paymoney 30 and canUseMoney 20
									// recharge 10. Any amount up to canUseMoney returns the order
									// with pay_pwd instead.
									if(paymoney-canUseMoney > 0){
										try {
											JSONObject orderdata=new JSONObject(param);
											orderdata.put("pay_pwd", pwd);
											float tempmoney=paymoney-canUseMoney;
											String callback=URLEncoder.encode(url+"?"+MarketUtils.getParamStr(orderdata));
											callBackUrl=callback;
											ChongZhi(String.valueOf(tempmoney),callback, pwd, 1);
										} catch (JSONException e) {
											e.printStackTrace();
										} 
									}else{
										Intent resultIntent = new Intent();
										Bundle bundler = new Bundle();
										bundler.putString("pay_pwd", pwd);
										bundler.putString("paymoney", String.valueOf(paymoney));
										try {
											JSONObject jsonObject=new JSONObject(param);
											bundler.putString("ids", jsonObject.getString("ids"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										resultIntent.putExtras(bundler);  
										setResult(RESULT_OK, resultIntent);
										finish();
									}
									
								}
								
								// Reached on every matching-password path, including when param
								// fails to parse; in that case nothing is sent and the dialog
								// still closes.
								dialog.dismiss();
							}
						}
					}
				});
				builder_pws.setNegativeButton( new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder_pws.create().show();
			
			}
			
			
			break;
		case R.id.btn_coupon:
			try{
				
				// couponVec may still be null if message 200 has not arrived; any exception from
				// building the dialog is printed and the tap is ignored.
				Dialog_ChoiseCoupon.Builder builder = new Dialog_ChoiseCoupon.Builder(
						this,couponVec);
				builder.setCancelable(true);
				builder.create().show();
			}catch(Exception e){
				e.printStackTrace();
			}
			break;	
		case R.id.img_del:
			Dialog_Model.Builder customBuilder = new Dialog_Model.Builder(Activity_Pay.this);
			customBuilder.setTitle("提示");
			customBuilder.setCancelable(false);
			customBuilder.setMessage("不使用该张现金券?");
			// Confirming restores the no-coupon figures the way handler case 100 does and clears
			// isUseCoupon. et_money here shows paymoney without formatPrice.
			customBuilder.setPositiveButton("确定",
			  				  new DialogInterface.OnClickListener() {
			  				   public void onClick(DialogInterface dialog, int which) {
			  					   layout_couponinfo.setVisibility(View.GONE);
			  					   et_money.setText(paymoney+"元");
			  					   tv_couponMoney.setText(0+"元");
			  					   if(canUseMoney-paymoney>=0){
			  							tv_paymoney.setText("0元");
			  					   }else{
			  							tv_paymoney.setText(MarketUtils.formatPrice(String.valueOf(paymoney-canUseMoney))+"元");
			  					   }
			  					   isUseCoupon=false;
			  					   dialog.dismiss();
			  				   }
			  				   });
			customBuilder.setNegativeButton( "取消",
	  				  new DialogInterface.OnClickListener() {
	  				   public void onClick(DialogInterface dialog, int which) {
	  					 dialog.dismiss();
	  				   }
	  				   });
			Dialog_Model dialog = customBuilder.create();
	        dialog.show();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 200:
			if(resultCode==RESULT_OK){
				AcceptOrder();
				Intent resultIntent = new Intent();
				Bundle bundler = new Bundle();
				bundler.putString("result", "ok");
				resultIntent.putExtras(bundler);  
				setResult(RESULT_OK, resultIntent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			Intent orderintent = new Intent();  
            orderintent.setAction("com.evtetro.ddg.broadcast");  
            orderintent.putExtra("orderChange", "true");  
            sendBroadcast(orderintent); 
			
			Intent intent2 = new Intent(this, Activity_Main.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent2);
			return true;// 返回true拦截事件传递
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	@Override
	public void TopLeftButtonClick() {
		finish();
		Intent orderintent = new Intent();  
        orderintent.setAction("com.evtetro.ddg.broadcast");  
        orderintent.putExtra("orderChange", "true");  
        sendBroadcast(orderintent); 
		Intent intent2 = new Intent(this, Activity_Main.class);
		intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent2);
		super.TopLeftButtonClick();
	}
	
	
	// Looks up the broadcast coupon by id in couponVec, so model is always an entry from the
	// fetched list, not the broadcast copy. It returns null when the list is not loaded, nothing
	// matches or the items are not CouponInfo, and the first match wins on duplicate ids.
	private CouponInfo findOfferedCoupon(CouponInfo selected) {
		if(couponVec==null){
			return null;
		}
		for(Object item : couponVec){
			if(item instanceof CouponInfo){
				CouponInfo offered=(CouponInfo) item;
				if(offered.id==selected.id){
					return offered;
				}
			}
		}
		return null;
	}
	
	public class CouponBroadcastReceiver extends BroadcastReceiver {  
		  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	// Example with paymoney 100 and canUseMoney 60: a price of 20 shows 20 due, and a
	    	// price of 50 shows 0. cuid > 0 shows the merchant name, and city "0" picks the
	    	// countrywide text.
	    	if(intent.getAction().equals("com.evtetro.ddg.choisecoupon")) {
	    		Object extra=intent.getSerializableExtra("model");
	    		CouponInfo matched=(extra instanceof CouponInfo) ? findOfferedCoupon((CouponInfo) extra) : null;
	    		if(matched==null){
	    			return;
	    		}
	    		layout_couponinfo.setVisibility(View.VISIBLE);
	    		isUseCoupon=true;
	    		model=matched;
	    		tv_couponMoney.setText(model.price+"元");
	    		if(paymoney-(canUseMoney+model.price)>0){
	    			tv_paymoney.setText(MarketUtils.formatPrice(String.valueOf(paymoney-canUseMoney-model.price))+"元");
	    		}else{
	    			tv_paymoney.setText("0"+"元");
	    		}
	    		layout_couponinfo.setVisibility(View.VISIBLE);
				tv_price.setText("￥"+model.price);
				if(model.cuid>0){
					tv_memo.setText("适用商家:"+model.com_name);
				}else{
					tv_memo.setText("全场通用");
				}
				if(model.city.equals("0")){
					tv_city.setText("适用于全国");
				}else{
					tv_city.setText("适用于"+model.city);
				}
				tv_time.setText(model.vtime+"到期");
	    	}
	    	}
	}

	// Assigned in onCreate and released in onDestroy; where the field is declared has no effect on
	// when it is set.
	private CouponBroadcastReceiver couponReceiver;

	@Override
	protected void onDestroy() {
		unregisterReceiver(couponReceiver);
		super.onDestroy();
	}
}
