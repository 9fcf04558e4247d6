/*
 * Process-wide Application object that holds session state and cached data shared between screens.
 * This covers the login flag, user, auth string and client id, the current and main activities,
 * and lists such as shop types, payments, cities, ads, levels and services. onCreate stores itself
 * in the static instance first, then starts the map SDK's BMapManager and registers a crash
 * handler. Screens read and write this state through getInstance and plain getters and setters.
 * Activities passed to addActivity are kept so exit can finish them and end the process; the map
 * listener reports its key check through m_bKeyRight.
 */
package com.evtetro.vch.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.evtetro.vch.Activity_Base;
import com.evtetro.vch.Activity_Main;
import com.evtetro.vch.model.CityInfo;
import com.evtetro.vch.model.GuanggaoInfo;
import com.evtetro.vch.model.InteractionInfo;
import com.evtetro.vch.model.LevelInfo;
import com.evtetro.vch.model.PaymentInfo;
import com.evtetro.vch.model.ServiceInfo;
import com.evtetro.vch.model.ShoptypeInfo;
import com.evtetro.vch.model.UserInfo;
import com.testin.agent.crash.CrashHandler;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class JoyeeApplication extends Application {
	
	private boolean isLogin;
	private UserInfo userInfo;
	private String auth;
	private String ClientID;
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";
	/**
	 * Static so the map listener, which holds no reference to the application, can reach it
	 * through getInstance.
	 */
	private static JoyeeApplication instance;
	/**
	 * Starts true and is rewritten by MyGeneralListener.onGetPermissionState on each key check:
	 * false for a nonzero code, true for zero.
	 */
	public boolean m_bKeyRight = true;
	public BMapManager mBMapManager = null;
	private Activity_Base mCurrentActivity = null;
	private Activity_Main mainActivity = null;
	private boolean isInMsgActivity;
	/**
	 * Raw Vector; its element type is left to the callers of set_MsgVec and get_MsgVec.
	 */
	private Vector MsgVec;
	public Vector<ShoptypeInfo> shoptypeVec;
	public Vector<PaymentInfo> paymentVec;
	public Vector<CityInfo> CityInfoVec;
	/**
	 * Names taken from CityInfoVec in the same order; only setCityInfoVec rebuilds it, so
	 * assigning the public CityInfoVec field directly leaves this list stale.
	 */
	public Vector<String> cityinfoVecStrings;
	public Vector<GuanggaoInfo> guanggaoVec;
	private boolean gotoShop;
	/**
	 * Grows with each addActivity call and is read only by exit; an activity added twice is kept
	 * twice.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	private String push_url;
	private String city;
	private boolean isInteraction;
	private InteractionInfo interactionInfo;
	private Vector<LevelInfo> userlevelInfoVec, shoplevelInfoVec;
	private Vector<ServiceInfo> serviceInfoVec;
	private String award_notice;
	private boolean isHaveAward;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the map engine starts, so listener callbacks that call getInstance get
		// this object and not a new one.
		instance = this;

		initEngineManager(this);

		// Registered after the map setup, so a crash inside initEngineManager happens before this
		// handler is in place.
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
	}

	public Activity_Base getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(Activity_Base mCurrentActivity) {
		this.mCurrentActivity = mCurrentActivity;
	}
	
	public Activity_Main getmainActivity() {
		return mainActivity;
	}

	public void setmainActivity(Activity_Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * Creates the manager only once but calls init on every call; a false result is only printed
	 * and leaves m_bKeyRight unchanged.
	 */
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		if (!mBMapManager.init(new MyGeneralListener())) {
			System.out.println("=====BMapManager=初始化错误!====");
		}
	}

	/**
	 * The running application, which onCreate keeps; before that a new object that the system did
	 * not create.
	 */
	public static JoyeeApplication getInstance() {
		if (instance == null) {
			instance = new JoyeeApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 遍历所有Activity并finish
	public void exit() {
		// Finishes each registered activity in order of registration, then System.exit(0) ends the
		// process, so code after a call to exit does not run.
		for (Activity activity : activityList) {
			activity.finish();
		}
		System.exit(0);
	}

	public void set_isLogin(boolean bool) {
		this.isLogin = bool;
	}

	public boolean get_isLogin() {
		return isLogin;
	}

	public void set_userInfo(UserInfo model) {
		this.userInfo = model;
	}

	public UserInfo get_userInfo() {
		return this.userInfo;
	}

	public void set_auth(String auth) {
		this.auth = auth;
	}

	public String get_auth() {
		return auth;
	}

	public void set_ClientID(String clientid) {
		this.ClientID = clientid;
	}

	public String get_ClientID() {
		return ClientID;
	}

	public void set_isInMsgActivity(boolean bool) {
		this.isInMsgActivity = bool;
	}

	public boolean get_isInMsgActivity() {
		return isInMsgActivity;
	}

	public void set_MsgVec(Vector vec) {
		this.MsgVec = vec;
	}

	public Vector get_MsgVec() {
		return MsgVec;
	}

	public Vector<ShoptypeInfo> getShoptypeVec() {
		return shoptypeVec;
	}

	public void setShoptypeVec(Vector<ShoptypeInfo> vec) {
		this.shoptypeVec = vec;
	}

	public Vector<PaymentInfo> getPaymentVec() {
		return paymentVec;
	}

	public void setPaymentVec(Vector<PaymentInfo> vec) {
		this.paymentVec = vec;
	}

	public Vector<CityInfo> getCityInfoVec() {
		return CityInfoVec;
	}

	/**
	 * vec must not be null because it is iterated. Example: cities A then B give
	 * cityinfoVecStrings holding A's name then B's name, replacing any earlier name list rather
	 * than adding to it.
	 */
	public void setCityInfoVec(Vector<CityInfo> vec) {
		this.CityInfoVec = vec;
		this.cityinfoVecStrings = new Vector<String>();
		for (CityInfo info : vec) {
			this.cityinfoVecStrings.add(info.city_Name);
		}
	}

	public Vector<String> getcityinfoVecStrings() {
		return cityinfoVecStrings;
	}

	public void set_gotoShop(boolean bool) {
		this.gotoShop = bool;
	}

	public boolean get_gotoShop() {
		return this.gotoShop;
	}

	public Vector<GuanggaoInfo> getGuanggaoVec() {
		return this.guanggaoVec;
	}

	public void setGuanggaoVec(Vector<GuanggaoInfo> vec) {
		this.guanggaoVec = vec;
	}

	public void set_pushurl(String path) {
		this.push_url = path;
	}

	public String get_push_url() {
		return push_url;
	}

	public void set_city(String string) {
		this.city = string;
	}

	public String get_city() {
		return city;
	}

	public void set_isInteraction(boolean bool) {
		this.isInteraction = bool;
	}

	public boolean get_isInteraction() {
		return this.isInteraction;
	}

	public void set_interaction(InteractionInfo model) {
		this.interactionInfo = model;
	}

	public InteractionInfo get_interaction() {
		return this.interactionInfo;
	}

	public void set_userlevelInfoVec(Vector<LevelInfo> vec) {
		this.userlevelInfoVec = vec;
	}

	public Vector<LevelInfo> get_userlevelInfoVec() {
		return this.userlevelInfoVec;
	}

	public void set_shoplevelInfoVec(Vector<LevelInfo> vec) {
		this.shoplevelInfoVec = vec;
	}

	public Vector<LevelInfo> get_shoplevelInfoVec() {
		return this.shoplevelInfoVec;
	}

	public void set_serviceInfoVec(Vector<ServiceInfo> vec) {
		this.serviceInfoVec = vec;
	}

	public Vector<ServiceInfo> get_serviceInfoVec() {
		return this.serviceInfoVec;
	}
	
	public void set_isHaveAward(boolean b) {
		this.isHaveAward = b;
	}
	
	public boolean get_isHaveAward() {
		return this.isHaveAward;
	}
	
	public void set_award_notice(String str) {
		this.award_notice = str;
	}
	
	public String get_award_notice() {
		return this.award_notice;
	}

	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	public static class MyGeneralListener implements MKGeneralListener {

		/**
		 * Only logs: codes 2 and 3 print a message, any other code does nothing, and no state
		 * changes.
		 */
		@Override
		public void onGetNetworkState(int iError) {
			// 2: 网络连接错误, 3: 网络数据错误
			if (iError == 2) {
				System.out.println("=====BMapManager=您的网络出错啦!====");
			} else if (iError == 3) {
				System.out.println("=====BMapManager=输入正确的检索条件!====");
			}
		}

		/**
		 * Writes the shared m_bKeyRight through getInstance, the only way this static nested class
		 * reaches the application.
		 */
		@Override
		public void onGetPermissionState(int iError) {
			// A nonzero code means key authorization failed.
			if (iError != 0) {
				System.out
						.println("=====BMapManager=AndroidManifest.xml 文件输入正确的授权Key,并检查您的网络连接是否正常!====");

				// 授权Key错误：
				JoyeeApplication.getInstance().m_bKeyRight = false;
			} else {
				JoyeeApplication.getInstance().m_bKeyRight = true;
				System.out.println("=====BMapManager=key认证成功!====");
			}
		}
	}
	
}
