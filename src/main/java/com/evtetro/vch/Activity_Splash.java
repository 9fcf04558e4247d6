/*
 * Shows a splash screen and, after a two-second delay, opens the guide on first run, the home
 * screen, or a shop screen when launched from a VIEW link carrying an id. Network requests run on
 * worker threads and post integer-coded messages to handler on the main thread. That handler saves
 * the results into the shared application object and schedules navigation through mHandler. The
 * config fetch starts in onCreate and runs alongside the login or link path, with its results
 * delivered separately. A successful login then starts push registration and the reward check,
 * which both read the user info stored just before them.
 */
package com.evtetro.vch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.igexin.sdk.PushManager;
import com.testin.agent.TestinAgent;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.config.ConfigEntity;
import com.evtetro.vch.config.MyConfig;
import com.evtetro.vch.model.CityInfo;
import com.evtetro.vch.model.PaymentInfo;
import com.evtetro.vch.model.ServiceInfo;
import com.evtetro.vch.model.ShoptypeInfo;
import com.evtetro.vch.model.UserInfo;
import com.evtetro.vch.net.Request_CheckReward;
import com.evtetro.vch.net.Request_Config;
import com.evtetro.vch.net.Request_GetUserInfo;
import com.evtetro.vch.net.Request_PushReg;
import com.evtetro.vch.net.Request_UserLogin;

import java.util.Vector;

@SuppressLint("HandlerLeak")
public class Activity_Splash extends Activity {

	/**
	 * Delay used for every navigation message, whichever path chose it.
	 */
	private static final long SPLASH_DELAY_MILLIS = 2000;

	/**
	 * Codes handled by mHandler only; each target activity finishes the splash.
	 */
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	private static final int GO_SHOP = 1002;

	/**
	 * Preferences file holding the isFirstIn flag; a missing key reads as true, which sends the
	 * user to the guide.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	boolean isFirstIn = false;
	private ConfigEntity config;
	private UserInfo userInfo;
	public Vector<CityInfo> CityInfoVec;
	public Vector<ShoptypeInfo> ShoptypeVec;
	public Vector<PaymentInfo> paymentInfos;
	private JoyeeApplication application;
	private String loginname;
	private String loginpwd;
	private String award_notice;
	/**
	 * Empty means no link id; onCreate replaces a null query parameter with "", so later equals
	 * calls do not see null.
	 */
	private String id="";
	private String push_url = "";
	public Vector<ServiceInfo> serviceInfoVec;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GO_HOME:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			case GO_SHOP:
				goShop();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Result codes from worker threads: 100 login ok, 110 reward notice, 200 user info for a link,
	 * 101 config loaded, 999 login or user-info failure.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				userInfo = (UserInfo) msg.obj;
				application.set_isLogin(true);
				application.set_userInfo(userInfo);
				// The saved city is overwritten only when the server returned a non-empty one.
				if(!"".equals(userInfo.city) ){
						ConfigEntity config = MyConfig.LoadConfig(Activity_Splash.this);
						config.city = userInfo.city;
						MyConfig.SaveConfig(Activity_Splash.this, config);
				}
				// Both calls must come after set_userInfo above, because PushReg reads userInfo
				// and CheckReward reads the application's user auth.
				PushReg();
				CheckReward();
				if(!id.equals("")){
					mHandler.sendEmptyMessageDelayed(GO_SHOP, SPLASH_DELAY_MILLIS);
				}else{
					mHandler.sendEmptyMessageDelayed(GO_HOME,SPLASH_DELAY_MILLIS);
				}
				super.handleMessage(msg);
				break;

			case 110:
				award_notice = (String) msg.obj;
				// An empty notice clears the award flag and text, so stale values from an earlier
				// run are not kept.
				if(award_notice.equals("")){
					application.set_isHaveAward(false);
					application.set_award_notice("");
				}else{
					application.set_isHaveAward(true);
					application.set_award_notice(award_notice);
				}
				super.handleMessage(msg);
				break;
			case 200:
				UserInfo model = (UserInfo)msg.obj;
				// The user's numeric id is passed as a string extra; this path starts the screen
				// without finishing the splash.
				Intent intent = new Intent (Activity_Splash.this, Activity_ShopInfo.class);
				intent.putExtra("uid", String.valueOf(model.id));
				startActivity(intent);
				super.handleMessage(msg);
				break;
			case 101:
				application.setShoptypeVec(ShoptypeVec);
				application.setPaymentVec(paymentInfos);
				application.setCityInfoVec(CityInfoVec);
				application.set_pushurl(push_url);
				application.set_serviceInfoVec(serviceInfoVec);
				super.handleMessage(msg);
				break;
			case 999:
				// Failure still moves on to home after the usual delay; the description attached
				// by GetUserInfo is not read.
				mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);

				super.handleMessage(msg);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Started before super.onCreate so the config request runs while the layout loads;
		// navigation never waits for its 101 message.
		GetConfig();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		JoyeeApplication.getInstance().addActivity(this);
		TestinAgent.init(this,"YOUR_TESTIN_APP_KEY");
		PushManager.getInstance().initialize(this.getApplicationContext());
		application = JoyeeApplication.getInstance();

		Intent intent = getIntent();
		String action = intent.getAction();
		// For example, a VIEW intent whose data carries id=42 sets id to "42", marks gotoShop and
		// fetches that user instead of running init.
		if(Intent.ACTION_VIEW.equals(action)){
        	Uri uri=intent.getData();
			if(uri!=null){
				this.id = uri.getQueryParameter("id");
				if(this.id==null){
					this.id = "";
				}
			}	
		}
		if(!this.id.equals("")){
			application.set_gotoShop(true);
			GetUserInfo();
		}else{
			init();
		}

	}
	private void init(){
		isFirstIn = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE)
				.getBoolean("isFirstIn", true);

		if (!isFirstIn) {
			config = MyConfig.LoadConfig(this);
			loginname = ConfigEntity.loginname;
			loginpwd = ConfigEntity.loginpwd;
			// Login is tried only when both stored name and password are non-empty; otherwise the
			// splash goes straight home.
			if (!loginname.equals("") && !loginpwd.equals("")) {
				UserLogin();
			} else {
				mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
			}
		} else {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}
	}
	/**
	 * The home target here is ResetPwdActivity.
	 */
	private void goHome() {
		Intent intent = new Intent(Activity_Splash.this, ResetPwdActivity.class);
		startActivity(intent);
		finish();
	}

	private void goGuide() {
		Intent intent = new Intent(Activity_Splash.this, Activity_Guide.class);
		startActivity(intent);
		finish();
	}
	private void goShop() {
		Intent intent = new Intent(Activity_Splash.this, Activity_JingPingGouProduct_1.class);
		// The link id is passed unchanged as the uid extra.
		intent.putExtra("uid", id);
		startActivity(intent);
		finish();
	}
	private void UserLogin() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				Request_UserLogin req = new Request_UserLogin(
						Activity_Splash.this, loginname, loginpwd);
				ResultPacket rpk = req.DealProcess();
				// Failure posts 999 with no payload; success posts 100 carrying the logged-in user
				// model.
				if (rpk.getIsError()) {
					Thread.currentThread().interrupt();
					Message msg = new Message();
					msg.what = 999;
					handler.sendMessage(msg);
				} else {
					Thread.currentThread().interrupt();
					Message msg = new Message();
					msg.what = 100;
					msg.obj = req.model;
					handler.sendMessage(msg);

				}

			}
		}).start();
	}
	/**
	 *	个推注册
	 */
	private void PushReg() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				Request_PushReg req = new Request_PushReg(
						Activity_Splash.this,String.valueOf(userInfo.id), "ddg",application.get_ClientID());
				req.DealProcess();

			}
		}).start();
	}
	public void GetConfig() {

		new Thread() {
			@Override
			public void run() {

				Request_Config req = new Request_Config(Activity_Splash.this);

				ResultPacket rpk = req.DealProcess();
				// On error nothing is posted, so the application's config vectors and push url
				// stay unset.
				if (!rpk.getIsError()) {
					Thread.currentThread().interrupt();
					Message msg = new Message();

					msg.what = 101;
					// The fields are written on this worker thread before sendMessage, and message
					// 101 then copies them into the application on the main thread.
					ShoptypeVec = req.getShopTypeVec();
					paymentInfos = req.getPaymentInfoVec();
					CityInfoVec = req.getCityInfoVec();
					push_url = req.push_url;
					serviceInfoVec = req.serviceInfoVec;
					handler.sendMessage(msg);

				}

			}
		}.start();

	}
	private void GetUserInfo() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				Request_GetUserInfo req = new Request_GetUserInfo(
						Activity_Splash.this, id);
				ResultPacket rpk = req.DealProcess();
				// Error posts 999 with the server description; success posts 200 with the fetched
				// user.
				if (rpk.getIsError()) {
					Thread.currentThread().interrupt();
					Message msg = new Message();
					msg.what = 999;
					msg.obj = rpk.getDescription();
					handler.sendMessage(msg);
				} else {

					Thread.currentThread().interrupt();
					Message msg = new Message();
					msg.what = 200;
					msg.obj = req.getUserInfo();
					handler.sendMessage(msg);

				}

			}
		}).start();
	}
	private void CheckReward() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				Request_CheckReward req = new Request_CheckReward(
						Activity_Splash.this,application.get_userInfo().auth);
				ResultPacket rpk = req.DealProcess();
				// Only a successful check posts 110; on error the award state in the application
				// is left as it was.
				if (!rpk.getIsError()) {
					Thread.currentThread().interrupt();
					Message msg = new Message();

					msg.what = 110;
					msg.obj = req.notice;
					handler.sendMessage(msg);

				}

			}
		}).start();

	}


}
