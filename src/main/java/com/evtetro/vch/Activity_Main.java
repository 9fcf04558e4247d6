/*
 * Drives the app's home screen with four bottom tabs: a service page with a picture carousel and
 * service tiles, a current-orders list, a user page with login, and a settings page, switched by
 * onClick through pageindex and ShowLayout. Most request methods run a Request_* object on their
 * own thread and report back by posting a numbered Message to handler, whose switch on msg.what
 * updates the views on the main thread. Download progress goes through the separate myHandler,
 * whose codes reuse numbers that mean something else in handler. One MyOrderBroadcastReceiver,
 * registered for many actions in onCreate, reacts to pushes and other screens by reloading orders,
 * switching tabs, refreshing user status or fetching system messages, which case 701 turns into
 * dialogs and Db_SystemMsg rows. Login, user, interaction and award state is shared through
 * JoyeeApplication, and the carousel is built in a fixed order: GuangGao posts 15, GetPic loads
 * bitmaps and posts 18, then initPageView builds the pager.
 */
package com.evtetro.vch;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.igexin.sdk.PushManager;
import com.evtetro.vch.common.Dialog_ChoisePicture;
import com.evtetro.vch.common.Dialog_EditSign;
import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.Dialog_OrderNotice;
import com.evtetro.vch.common.GetAppVersionTask;
import com.evtetro.vch.common.ImageDownloader;
import com.evtetro.vch.common.ImageLoaderNotAsWidthAsParents;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.OnImageDownload;
import com.evtetro.vch.common.PopWindow_Gift;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.common.UpdatePwdDialog;
import com.evtetro.vch.config.ConfigEntity;
import com.evtetro.vch.config.MyConfig;
import com.evtetro.vch.customview.DragListView;
import com.evtetro.vch.customview.DragListView.OnRefreshLoadingMoreListener;
import com.evtetro.vch.customview.PullToRefreshView;
import com.evtetro.vch.customview.PullToRefreshView.OnFooterRefreshListener;
import com.evtetro.vch.customview.PullToRefreshView.OnHeaderRefreshListener;
import com.evtetro.vch.db.Db_SystemMsg;
import com.evtetro.vch.model.AppVersion;
import com.evtetro.vch.model.GuanggaoInfo;
import com.evtetro.vch.model.LevelInfo;
import com.evtetro.vch.model.ListBase;
import com.evtetro.vch.model.MessageInfo;
import com.evtetro.vch.model.MyOrders;
import com.evtetro.vch.model.UserInfo;
import com.evtetro.vch.net.Request_CheckReward;
import com.evtetro.vch.net.Request_CheckVersion;
import com.evtetro.vch.net.Request_Config;
import com.evtetro.vch.net.Request_GuangGaoInfo;
import com.evtetro.vch.net.Request_PushReg;
import com.evtetro.vch.net.Request_QueryMsg;
import com.evtetro.vch.net.Request_UpdatePwd;
import com.evtetro.vch.net.Request_UpdateUserHead;
import com.evtetro.vch.net.Request_UpdateUserNick;
import com.evtetro.vch.net.Request_UserLogin;
import com.evtetro.vch.net.Request_UserSendingOrders;
import com.evtetro.vch.net.Request_UserStatus;
import com.evtetro.vch.utils.AndroidUtils;
import com.evtetro.vch.utils.BitMapUtil;
import com.evtetro.vch.utils.CommonUtils;
import com.evtetro.vch.utils.MarketUtils;
import com.evtetro.vch.utils.MySendOrderViewAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the four home tabs and receives the order list's pull-to-refresh and load-more callbacks
 * through OnRefreshLoadingMoreListener.
 */
public class Activity_Main extends Activity_Base implements OnClickListener,OnRefreshLoadingMoreListener{
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	/**
	 * Starting page for the endless carousel, far from zero so there is room to swipe backwards;
	 * setViewPagerCurrentItem moves it up to the next multiple of the picture count.
	 */
	private static final int ITEM_POSITION = 10000;
	private Context _context;
	private LinearLayout layout_userinfo_on;
	private ConfigEntity config;
	private RelativeLayout container;
	private LinearLayout layout_userinfo_off;
	private LinearLayout layout_serveItems;
	private LinearLayout layout_serveitems_tcs;
	private LinearLayout layout_interactionitems;
	private RelativeLayout layout_bottom_item1;
	private RelativeLayout layout_bottom_item2;
	private RelativeLayout layout_bottom_item3;
	private RelativeLayout layout_bottom_item4;
	private RelativeLayout page_firstLayout;
	private LinearLayout page_fourthLayout;
	private LinearLayout page_thirdLayout;
	private LinearLayout pagelayout_second;
	private ImageView img_bottom_1;
	private ImageView img_bottom_2;
	private ImageView img_bottom_3;
	private ImageView img_bottom_4;
	private EditText et_telNo;
	private TextView tv_forgetpassword;
	private EditText et_password;
	private String loginname;
	private String loginpwd;
	private String newpwd1;
	private String newpwd2;
	private Button btn_login;
	private Button btn_exit;
	private TextView tv_reg;
	private UserInfo userInfo;
	private RelativeLayout layout_wdzh;
	private RelativeLayout layout_wdyhq;
	private RelativeLayout layout_fbdxq;
	private RelativeLayout layout_SysMsg;
	private RelativeLayout layout_resetpassword;
	private RelativeLayout layout_version;
	private RelativeLayout layout_about;
	private RelativeLayout layout_advice;
	private RelativeLayout layout_ssmm;
	private TextView tv_ssmm;
	private ImageView img_sys;
	private DragListView list_sendOrders;
	private MySendOrderViewAdapter mySendOrderViewAdapter;
	private LinearLayout layout_meifuwu;
	private ImageView img_shan;
	private ImageView img_user_head;
	private TextView tv_user_name;
	FrameLayout fram_layout;
	private ProgressBar pb_loadingad;
	private View view_loading;
	private AnimationDrawable loadAnimation;
	private ImageDownloader mDownloader;
	private String nickName;
	ActivityManager activityManager;
	String cmpNameTemp;
	List<ActivityManager.RunningTaskInfo> runningTaskInfos;
	private String fj_city;
	private double fj_lat;
	private double fj_lon;
	private ImageView tv_bottom_unread_4;
	private TextView tv_citychoose;
	private ImageView img_cancel;
	private RelativeLayout layout_message;
	private TextView tv_message;
	private TextView tv_wdjf;
	private TextView tv_wddq;
	private TextView tv_wddj;
	private LinearLayout layouttop_wdjf;
	private LinearLayout layouttop_wddq;
	private LinearLayout layouttop_wddj;
	private ImageView img_jiangli;
	private String award_notice;
	int screenWidth;
	int screenHeight;
	boolean isFirstIn = false;
	Dialog_OrderNotice.Builder noticebuilder;
	/**
	 * Cleared by the first GuangGao call and not set back anywhere in this class, so only that
	 * first call sends a request.
	 */
	boolean gotoGuanggao = true;
	/**
	 * Seconds Daojishi still has to count; initViews sets it to back_t before starting it, and
	 * reaching 0 posts message 25.
	 */
	private int backtime = 5;
	/**
	 * Value copied into backtime, so Daojishi runs for 10 s.
	 */
	int back_t = 10;
	/**
	 * Seconds Daojishi2 waits after a pager touch; the touch listener resets it to 5, and at 0 the
	 * auto-advance runnable is posted again 2000 ms later, so scrolling resumes about 7 s after
	 * the last touch.
	 */
	int time = 5;
	/**
	 * Decoded carousel bitmaps, appended by the GetPic worker thread and read on the main thread
	 * only after message 18; its size drives the adapter count, the view grid and the indicator
	 * dots.
	 */
	private ArrayList<Bitmap> picArr = new ArrayList<Bitmap>();
	// the index in GuanggaoVec of the ad each picture shows
	private ArrayList<Integer> picAd = new ArrayList<Integer>();
	/**
	 * Main-thread handler used only to post and remove the carousel auto-advance runnable, apart
	 * from the message handler further down.
	 */
	private Handler handlers = new Handler();
	private SoundPool soundPool; 
	private HashMap<Integer, Integer> spMap;
	/**
	 * Gate for the new-message ring and vibration: setProcessFlag clears it when an alert plays
	 * and TimeThread sets it back 4000 ms later, so a burst of message broadcasts inside that
	 * window plays a single alert.
	 */
	public static boolean processFlag = true; 
	
	private TextView tv_unread_system_top;
	/**
	 * Raw Vector filled by the getSystemMsg worker before it posts 701; case 701 reads the
	 * messages from here, not from msg.obj, and casts each to MessageInfo.
	 */
	private Vector specialMsgVec;
	//------------------------------公共变量
	static String city = "北京市";
	/**
	 * Static position written by MyLocationListener together with city; GuangyiguangClick passes
	 * all three on. They stay 0 and the default city until the first fix arrives.
	 */
	private static double lat = 0;
	private static double lon = 0;
	private static String path = "";
	private AppVersion mAppVersion;
	private JoyeeApplication application;
	private ImageLoaderNotAsWidthAsParents xImageLoader;
	//------------------------------百度地图API
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	//------------------------------广播服务( 订单状态更新 )
	MyOrderBroadcastReceiver orderReceiver;
	private String ver;
	private String imei;
	private Bitmap bitmap_head;
	/**
	 * Count of location callbacks; the fourth one stops the LocationClient.
	 */
	int num = 0;
	
	/**
	 * Set to a value from 1 to 4 by the tab cases of onClick before ShowLayout reads it; other
	 * code checks it to decide whether titles and unread marks apply to the page on screen.
	 */
	private int pageindex;		//底部标签下标
	
	List<ListBase> orderBaseList = null;
	private HashMap<Integer, Integer> myorderShowType;
	private int myallorderType = 0;
	/**
	 * Set true when the progress dialog built in showDialog is dismissed; the downFile loop checks
	 * it after each chunk and stops.
	 */
	private boolean mdowncancel = false;
	/**
	 * File name of the downloaded package, written by the downFile thread and read by update,
	 * which builds the same path under the external ddg folder.
	 */
	private String VersionName = "";
	
		/**
		 * Indicator dots, one per picture, created by initTips and recoloured by setTips.
		 */
		private View[] tips;
		
		private ViewPager mViewPager;
		private MyPagerAdapter mAdapter;
		private String logo;
		Vector<GuanggaoInfo> GuanggaoVec;
		
		/**
		 * Two rows of ImageViews with one view per picture in each row; MyPagerAdapter alternates
		 * between the rows on successive laps.
		 */
		private View[][] mViews;
		private ViewGroup tipGroup; 
		private Runnable runnable; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view and container are set before super.onCreate, and iniView and iniButton
		// must run before anything below that touches a view: onClick(layout_bottom_item1),
		// GuangGao and LoadServeItem all read fields those two fill.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.setContentView(R.layout.activity_main);
		container = (RelativeLayout) findViewById(R.id.layout_activitymain);
		this.SetContentLayout(container);
		
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("服务", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_1);
		iniView();
		iniButton();
		GetScreenWandH();
		
		// _context has to be set before InitSound, which loads the ring sound through it.
		_context = this;
		InitSound();
		
		application = JoyeeApplication.getInstance();
		application.setmainActivity(this);
		config = MyConfig.LoadConfig(this);
		LoadServeItem();
		
		// The interaction banner shows only while JoyeeApplication reports an interaction in
		// progress.
		if(application.get_isInteraction()){
			this.layout_message.setVisibility(View.VISIBLE);
		}else{
			this.layout_message.setVisibility(View.GONE);
		}
		// One receiver instance is registered once per action below; the single unregisterReceiver
		// call in onDestroy removes all of these registrations together.
		orderReceiver = new MyOrderBroadcastReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.evtetro.ddg.broadcast");			//订单广播
		this.registerReceiver(orderReceiver, intentFilter);
		
		IntentFilter intentFilter_pushser=new IntentFilter();
		intentFilter_pushser.addAction("com.evtetro.ddg.msg");			//消息广播
		this.registerReceiver(orderReceiver, intentFilter_pushser);
		
		IntentFilter intentFilter_pushreg=new IntentFilter();
		intentFilter_pushreg.addAction("com.evtetro.ddg.pushreg");			//推送广播
		this.registerReceiver(orderReceiver, intentFilter_pushreg);
		
		
		IntentFilter intentFilter_userlogin=new IntentFilter();
		intentFilter_userlogin.addAction("com.evtetro.broadcast.userlogin");			//用户重新登录
		this.registerReceiver(orderReceiver, intentFilter_userlogin);
		
		
		IntentFilter intentFilter_qiaozhugang=new IntentFilter();
		intentFilter_qiaozhugang.addAction("com.evtetro.ddg.qiaozhugang");			//渴望被敲广播
		this.registerReceiver(orderReceiver, intentFilter_qiaozhugang);
		
		IntentFilter intentFilter_gotomyorder=new IntentFilter();
		intentFilter_gotomyorder.addAction("com.evtetro.ddg.gotomyorder");			//跳转订单
		this.registerReceiver(orderReceiver, intentFilter_gotomyorder);
		
		IntentFilter intentFilter_gotologin=new IntentFilter();
		intentFilter_gotologin.addAction("com.evtetro.ddg.gotologin");			//跳转登录
		this.registerReceiver(orderReceiver, intentFilter_gotologin);
		
		IntentFilter intentFilter_updateuserstate=new IntentFilter();
		intentFilter_updateuserstate.addAction("com.evtetro.ddg.updateuserstate");			//用户状态更新
		this.registerReceiver(orderReceiver, intentFilter_updateuserstate);
		
		IntentFilter intentFilter_gift=new IntentFilter();
		intentFilter_gift.addAction("com.evtetro.ddg.gift");			//奖励领取回调
		this.registerReceiver(orderReceiver, intentFilter_gift);
		
		IntentFilter intent_payallupdate=new IntentFilter();
		intent_payallupdate.addAction("com.evtetro.ddg.myorderpayallupdate");
		this.registerReceiver(orderReceiver, intent_payallupdate);
		
		IntentFilter intentFilter_setpwd=new IntentFilter();
		intentFilter_setpwd.addAction("com.evtetro.ddg.setpwd");			//手势密码已设置
		this.registerReceiver(orderReceiver, intentFilter_setpwd);
		
		// Simulates a tap on the first tab so the service page, its title and the award icon are
		// set up along the same path as a real tap.
		onClick(layout_bottom_item1);
		// Requests carousel pictures for the city label's text, which at this point still comes
		// from the layout.
		GuangGao(tv_citychoose.getText().toString());
		
		application.set_city(tv_citychoose.getText().toString());
		createGps();
		
		ver = MarketUtils.GetClientVersion(this);
		imei = MarketUtils.getTelImei(this);
		// Checks for a release in the background; any difference between the local version string
		// and newVersion, not only a higher one, stores the result in mAppVersion and opens
		// showDialog.
		final GetAppVersionTask getAppVersionTask = new GetAppVersionTask(this, ver, "", imei);
		getAppVersionTask.setListener(new com.evtetro.vch.common.GetAppVersionTask.OnPostExecuteListener() {
			@Override
			public void onEnd(ResultPacket result) {
				if(!result.getIsError()){
					final AppVersion appVer = getAppVersionTask.getAppVersion();
					String localVersion = MarketUtils.GetClientVersion(_context);
					if(!localVersion.equals(appVer.newVersion)){
						mAppVersion = appVer;
						showDialog(appVer);
					}
				}
			}
		});
		getAppVersionTask.execute();
		// With a user already held by JoyeeApplication, pending system messages are fetched at
		// once; they are handled when message 701 arrives.
		if(application.get_userInfo() != null){
			String me = String.valueOf(application.get_userInfo().id);
			String _app = "ddg";
			getSystemMsg(me, _app);
		}
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Looks up the views and points their clicks at this activity's onClick; the three top
	 * counters get their own listeners that open fixed explanation pop-ups instead.
	 */
	private void iniView() {
		
		layout_serveItems = (LinearLayout) findViewById(R.id.layout_serveitems);
		layout_serveitems_tcs = (LinearLayout) findViewById(R.id.layout_serveitems_tcs);
		layout_interactionitems = (LinearLayout) findViewById(R.id.layout_interactionitems);
	
		layout_bottom_item1 = (RelativeLayout) findViewById(R.id.layout_bottom_item1);
		layout_bottom_item2 = (RelativeLayout) findViewById(R.id.layout_bottom_item2);
		layout_bottom_item3 = (RelativeLayout) findViewById(R.id.layout_bottom_item3);
		layout_bottom_item4 = (RelativeLayout) findViewById(R.id.layout_bottom_item4);
		layout_bottom_item1.setOnClickListener(this);
		layout_bottom_item2.setOnClickListener(this);
		layout_bottom_item3.setOnClickListener(this);
		layout_bottom_item4.setOnClickListener(this);
		
		img_bottom_1 = (ImageView) findViewById(R.id.img_bottom_1);
		img_bottom_2 = (ImageView) findViewById(R.id.img_bottom_2);
		img_bottom_3 = (ImageView) findViewById(R.id.img_bottom_3);
		img_bottom_4 = (ImageView) findViewById(R.id.img_bottom_4);
		
		page_firstLayout = (RelativeLayout) findViewById(R.id.pagelayout_first);
		page_fourthLayout = (LinearLayout) findViewById(R.id.pagelayout_fourth);
		page_thirdLayout = (LinearLayout) findViewById(R.id.pagelayout_third);
		pagelayout_second = (LinearLayout) findViewById(R.id.pagelayout_second);
	
		
		layout_userinfo_on = (LinearLayout) findViewById(R.id.layout_userinfo_on);
		layout_userinfo_off = (LinearLayout) findViewById(R.id.layout_userinfo_off);
		et_telNo = (EditText) findViewById(R.id.et_telNo);
		
		et_password = (EditText) findViewById(R.id.et_password);
		img_sys = (ImageView) findViewById(R.id.img_sys);
		img_sys.setOnClickListener(this);

		list_sendOrders = (DragListView) findViewById(R.id.listSendingOrders);
		list_sendOrders.setOnRefreshListener(this);
		list_sendOrders.goneLoadMore(true);
		
		layout_meifuwu = (LinearLayout) findViewById(R.id.layout_meifuwu);
		img_shan = (ImageView) findViewById(R.id.img_shan);
		img_user_head = (ImageView) findViewById(R.id.img_head);
		tv_user_name = (TextView) findViewById(R.id.tv_name);
		tv_user_name.setOnClickListener(this);
		img_user_head.setOnClickListener(this);
		
		fram_layout = (FrameLayout) findViewById(R.id.fram_layout);
		pb_loadingad = (ProgressBar) findViewById(R.id.pb_loadingad);
		view_loading = findViewById(R.id.view_loading);
		// The frame animation serves as the order list's loading indicator and loops until case
		// 506 stops it.
		view_loading.setBackgroundResource(R.anim.loadinganimation);
		loadAnimation = (AnimationDrawable) view_loading.getBackground();
		loadAnimation.setOneShot(false);
		
		tv_bottom_unread_4 = (ImageView) findViewById(R.id.tv_bottom_unread_4);
		
		tv_unread_system_top = (TextView) findViewById(R.id.tv_unread_system_top);
		
		layout_message = (RelativeLayout) findViewById(R.id.layout_message);
		tv_message = (TextView) findViewById(R.id.tv_message);
		img_cancel = (ImageView) findViewById(R.id.img_cancel);
		img_cancel.setOnClickListener(this);
		
		tv_wdjf = (TextView) findViewById(R.id.tv_wdjf);
		tv_wddq = (TextView) findViewById(R.id.tv_wddq);
		tv_wddj = (TextView) findViewById(R.id.tv_wddj);
		
		layouttop_wdjf = (LinearLayout) findViewById(R.id.layouttop_wdjf);
		layouttop_wddq = (LinearLayout) findViewById(R.id.layouttop_wddq);
		layouttop_wddj = (LinearLayout) findViewById(R.id.layouttop_wddj);
		
		// Each top counter opens an explanation pop-up anchored to itself.
		layouttop_wdjf.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						MarketUtils.ShowInformationPopWindow(Activity_Main.this, Activity_Main.this, layouttop_wdjf, "积分", "积分在您完成订单或某些任务时获得，积分越高您的等级越高，将获得更耀眼的标志和称号，享受平台组织的各项专门活动。积分不断积累，不能消耗。");
						
				}
		});
		
		layouttop_wddq.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MarketUtils.ShowInformationPopWindow(Activity_Main.this, Activity_Main.this, layouttop_wddq, "点券", "完成各项任务时获得的奖励，可用于兑换各种优惠券，实物产品。金币可以获得，也可以消耗。");
			}
		});
		
		layouttop_wddj.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MarketUtils.ShowInformationPopWindow(Activity_Main.this, Activity_Main.this, layouttop_wddj, "头衔", "头衔是伴随您等级成长赋予的荣誉称谓，彰显您与众不同的尊贵身份。");
				
			}
		});
		img_jiangli = (ImageView) findViewById(R.id.img_jiangli);
		img_jiangli.setOnClickListener(this);
		
	}

	private void iniButton() {
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
		tv_reg = (TextView) findViewById(R.id.tv_reg);
		tv_reg.setOnClickListener(this);
		tv_forgetpassword = (TextView) findViewById(R.id.tv_forgetPwd);
		tv_forgetpassword.setOnClickListener(this);
		layout_SysMsg = (RelativeLayout) findViewById(R.id.layout_systemmsg);
		layout_SysMsg.setOnClickListener(this);
		layout_wdzh = (RelativeLayout) findViewById(R.id.layout_wdzh);
		layout_wdzh.setOnClickListener(this);
		layout_wdyhq = (RelativeLayout) findViewById(R.id.layout_wdyhq);
		layout_wdyhq.setOnClickListener(this);
		layout_fbdxq = (RelativeLayout) findViewById(R.id.layout_fbdxq);
		layout_fbdxq.setOnClickListener(this);
		layout_resetpassword = (RelativeLayout) findViewById(R.id.layout_resetPwd);
		layout_resetpassword.setOnClickListener(this);
		layout_version = (RelativeLayout) findViewById(R.id.layout_version);
		layout_version.setOnClickListener(this);
		layout_about = (RelativeLayout) findViewById(R.id.layout_about);
		layout_about.setOnClickListener(this);
		layout_advice = (RelativeLayout) findViewById(R.id.layout_advice);
		layout_advice.setOnClickListener(this);
		layout_ssmm = (RelativeLayout) findViewById(R.id.layout_ssmm);
		layout_ssmm.setOnClickListener(this);
		tv_ssmm = (TextView) findViewById(R.id.tv_ssmm);
		
		tv_citychoose = (TextView) findViewById(R.id.tv_citychoose);
		tv_citychoose.setOnClickListener(this);
	
	}

	/**
	 * Fills the profile header from application.get_userInfo(): round head image, nickname, the
	 * looping img_shan animation, and the score, jifen and title counters.
	 */
	private void setUserHeadView(){
		
		if(application.get_userInfo() != null)
		{
			userInfo = application.get_userInfo();
			if(mDownloader == null){
				mDownloader = new ImageDownloader();
			}
			String path = "";
			// A photo value starting with http is used as is; anything else is treated as a path
			// relative to ConfigEntity.url.
			if(userInfo.photo.indexOf("http") == 0){
				path = userInfo.photo;
			}else{
				path = ConfigEntity.url + userInfo.photo;
			}
			// The path is kept as the view's tag while loading; the success callback clears it to
			// an empty string once the image is drawn.
			this.img_user_head.setTag(path);
			// 70 dp in pixels, e.g. 210 at density 3.0, used both as the download size and for the
			// round crop.
			final float w = MarketUtils.dip2px(this, 70);
			
			mDownloader.imageDownload(path, img_user_head, "/evtetro/ddg/head/", (int)w, (int)w, false, this, new OnImageDownload() {
				@Override
				public void onDownloadSucc(Bitmap bitmap, String c_url,
						ImageView mimageView) {
					ImageView imageView = img_user_head;
					if(imageView != null)
					{
						if(bitmap != null){
							imageView.setImageBitmap(MarketUtils.toRoundBitmap(MarketUtils.transImage(bitmap, (int)w, (int)w, "", false)));
							imageView.setTag("");
						}
						else{
							BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.defuser);
							Bitmap m = draw.getBitmap();
							m = MarketUtils.toRoundBitmap(m);
							imageView.setImageBitmap(m);
						}
					}
				}
			});
			

			// An empty or missing nick shows a prompt instead; tapping the name view opens the
			// nickname dialog.
			if(userInfo.nick != null && userInfo.nick.length() != 0){
				this.tv_user_name.setText(userInfo.nick);
			}else{
				this.tv_user_name.setText("点击修改昵称");
			}
			// The repeat count is infinite and onAnimationEnd restarts it as well, so the
			// animation keeps running while the page exists.
			final Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale);
			animation.setRepeatCount(Animation.INFINITE);
			animation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					img_shan.startAnimation(animation);
				}
			});
			img_shan.startAnimation(animation);
		}
		tv_wdjf.setText(userInfo.score_p +"");
		tv_wddq.setText(userInfo.jifen +"");
		
		//获取等级列表
		Vector<LevelInfo> levelInfoVec = application.get_userlevelInfoVec();
		// The level list is cached in JoyeeApplication and star_p is used directly as an index, so
		// star_p 2 reads the third entry's alias. An empty cache is filled once from
		// MarketUtils.GetUserLevelInfo.
		if(levelInfoVec != null && levelInfoVec.size()>0){
			LevelInfo modelLevelInfo = levelInfoVec.get(userInfo.star_p);
			tv_wddj.setText(modelLevelInfo.alias);
		}else{
			levelInfoVec = MarketUtils.GetUserLevelInfo(this);
			application.set_userlevelInfoVec(levelInfoVec);
			LevelInfo modelLevelInfo = levelInfoVec.get(userInfo.star_p);
			tv_wddj.setText(modelLevelInfo.alias);
		}
	}

	/**
	 * Shakes the award icon about its bottom centre with five rotations chained through
	 * onAnimationEnd: 0 to -20, -20 to 20, 20 to -20, -20 to 20 and 20 to 0 degrees, 400 ms in
	 * all. After the last one a runnable delayed 2000 ms starts animation_1 again, whose listener
	 * is still attached, so the whole chain repeats.
	 */
	private void GiftAnimation() {
		final RotateAnimation animation_1 = new RotateAnimation(0.0f, -20.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
		animation_1.setDuration(50);
		img_jiangli.startAnimation(animation_1);
		animation_1.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				
				final RotateAnimation animation_2 = new RotateAnimation(-20.0f, 20.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
				animation_2.setDuration(100);
				img_jiangli.startAnimation(animation_2);
				animation_2.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						
						final RotateAnimation animation_3 = new RotateAnimation(20.0f, -20.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
						animation_3.setDuration(100);
						img_jiangli.startAnimation(animation_3);
						animation_3.setAnimationListener(new AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation arg0) {
							}
							
							@Override
							public void onAnimationRepeat(Animation arg0) {}
							
							@Override
							public void onAnimationEnd(Animation arg0) {
								final RotateAnimation animation_4 = new RotateAnimation(-20.0f, 20.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
								animation_4.setDuration(100);
								img_jiangli.startAnimation(animation_4);
								animation_4.setAnimationListener(new AnimationListener() {

									@Override
									public void onAnimationStart(Animation arg0) {}

									@Override
									public void onAnimationRepeat(Animation arg0) {}

									@Override
									public void onAnimationEnd(Animation arg0) {
										final RotateAnimation animation_5 = new RotateAnimation(20.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
										animation_5.setDuration(50);
										img_jiangli.startAnimation(animation_5);
										animation_5.setAnimationListener(new AnimationListener() {
											
											@Override
											public void onAnimationStart(Animation arg0) {}
											
											@Override
											public void onAnimationRepeat(Animation arg0) {}
											
											@Override
											public void onAnimationEnd(Animation arg0) {
												img_jiangli.postDelayed(new Runnable() {
													public void run() {
														// not once the gift is taken or a new shake has begun
														Animation now = img_jiangli.getAnimation();
														if (img_jiangli.getVisibility() == View.VISIBLE && (now == null || now == animation_5)) {
															img_jiangli.startAnimation(animation_1);
														}
													}
												}, 2000);
												
											}
										});
									}});
								
							}
						});
					}
				});

			}
		});
	}

	/**
	 * Handles every click wired in iniView and iniButton, and is also called directly with a tab
	 * layout to switch pages from receivers, dialogs and handler cases.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_name:
		{
			// The name is sent with UpdateUserNick and also kept in nickName; case 801 reads
			// nickName on the main thread, which can only run after this click handler returns, so
			// the field is set by then.
			final Dialog_EditSign.Builder builder11 = new Dialog_EditSign.Builder(Activity_Main.this,"","");
			builder11.setTitle("修改昵称");
			builder11.setCancelable(false);
			builder11.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UpdateUserNick(builder11.et_sign.getText().toString());
					nickName = builder11.et_sign.getText().toString();
					dialog.dismiss();
				}
			});
			builder11.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder11.create().show();
			break;
		}
		// Ends the current interaction in JoyeeApplication and hides its banner.
		case R.id.img_cancel:{
			application.set_isInteraction(false);
			application.set_interaction(null);
			this.layout_message.setVisibility(View.GONE);
			break;
		}
		// Passes the icon's screen position to Activity_Base's ShowAni.
		case R.id.img_sys:{
			int[] location = new int[2];
			img_sys.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			Activity_Base.getInstance().ShowAni(true,x,y);
			break;
		}
		// The city picker's choice comes back in onActivityResult under request code 20.
		case R.id.tv_citychoose:{
			Intent intent11 = new Intent();
			intent11.setClass(Activity_Main.this, Activity_TopLeftDialog.class);
			startActivityForResult(intent11,20);
			break;
		}
		// Flies the award icon upward while doubling its size over 1000 ms; fillAfter keeps it at
		// the end position until the listener hides it.
		case R.id.img_jiangli:{
			int[] view_location = new int[2];
			img_jiangli.getLocationOnScreen(view_location);
			int view_y = view_location[1];
			// Vertical travel, e.g. icon top at 1500 px on a 1920 px screen at density 3 with a 72
			// px status bar: 1500 - 960 + 75 + 72 = 687 px up; horizontal travel is 25 dp, 75 px
			// to the left.
			float weiyi_y = view_y - screenHeight/2 + MarketUtils.dip2px(this, 25) + MarketUtils.getStatusBarHeight(this);
			float weiyi_x = MarketUtils.dip2px(this, 25);
			TranslateAnimation animation = new TranslateAnimation(0, -weiyi_x, 0, -weiyi_y);
			animation.setDuration(1000);
			animation.setRepeatCount(0);
			animation.setFillAfter(true);
			ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 2f, 1f, 2f); 
			scaleAnimation.setDuration(1000);
			scaleAnimation.setRepeatCount(0);
			AnimationSet mAnimationSet = new AnimationSet(false);
			mAnimationSet.addAnimation(scaleAnimation);
			mAnimationSet.setFillAfter(true);
			mAnimationSet.addAnimation(animation);
			img_jiangli.startAnimation(mAnimationSet);
			// The listener sits on the translate part of the set; both parts last 1000 ms, so its
			// end marks the end of the whole flight.
			animation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					int[] view_location_img = new int[2];
					img_bottom_3.getLocationOnScreen(view_location_img);
					int img_w = view_location_img[0];
					int img_h = view_location_img[1];
					Bitmap bmp=BitmapFactory.decodeResource(getResources(),R.drawable.gift);  
	                	int bmp_width=bmp.getWidth();
	                	int bmp_height=bmp.getHeight();
	                	// Offsets from the screen centre to the third tab icon, plus half the gift
	                	// bitmap and 25 px, handed to PopWindow_Gift with the stored award notice.
	                	float toX = img_w - screenWidth/2 + bmp_width/2 + 25;
	                	float toY = img_h - screenHeight/2 + bmp_height/2 + 25;
					PopWindow_Gift popWindow_Gift = new PopWindow_Gift(Activity_Main.this,toX,toY,application.get_award_notice());
					popWindow_Gift.showPopupWindow(container);
					img_jiangli.clearAnimation();
					img_jiangli.setVisibility(View.GONE);
					
				}
			});
			break;
		}
		// Two sources for a new head picture: the gallery returns under request code 1, the camera
		// under 0, and both go on to cropping in onActivityResult.
		case R.id.img_head:
		{
			Dialog_ChoisePicture.Builder builder1 = new Dialog_ChoisePicture.Builder(this);
			builder1.setCancelable(true);
			builder1.setLocalButton(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent, 1);
				}
			});
			builder1.setCameraButton(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
					// The camera writes its photo to userhead.jpg in this folder through
					// EXTRA_OUTPUT; case 0 of onActivityResult reads the same path back.
					File dir = new File(Environment.getExternalStorageDirectory()+"/evtetro/data/head/");
					if(!dir.exists()){
						dir.mkdirs();
					}
					
					Intent intent;
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(dir, "userhead.jpg");
					Uri u = Uri.fromFile(f);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent, 0);
					
				}
			});
			builder1.create().show();
			
			break;
		}
		case R.id.layout_wdzh:
		{
			// The account screen needs a user; without one a toast appears and nothing opens.
			if (application.get_userInfo() == null) {
				Toast.makeText(this, "用户信息异常", Toast.LENGTH_SHORT).show();
				break;
			}
				Intent intent = new Intent(this, Activity_UserAccount.class);
				startActivity(intent);
			break;
		}
		case R.id.layout_wdyhq:{
			Intent intent = new Intent();
			intent.setClass(this, Activity_MyCoupon.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		case R.id.layout_fbdxq:{
			Intent intent = new Intent();
			intent.setClass(this, Activity_MyReceiveOreder.class);
			intent.putExtra("title", "历史订单");
			intent.putExtra("type", "1");		//1为历史订单
			startActivity(intent);
			break;
		}
		case R.id.layout_resetPwd:
		{
			// Changing the password needs a login; otherwise only a notice dialog appears.
			if(application.get_isLogin()){
				updatePassword();
			}else{
				Dialog_Model.Builder builder2 = 	new Dialog_Model.Builder(this);
				builder2.setTitle("提示");
				builder2.setCancelable(false);
				builder2.setMessage("请先登录!");
				builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();						
						}
					});
				if (!isFinishing()) {
					Dialog_Model alert = builder2.create();
					if (!alert.isShowing()) {
						alert.show();
					}
				}
			}
			break;
		}
		// Logging out asks first; confirming clears the saved config and the login and interaction
		// values in JoyeeApplication, rebuilds the interaction tiles for the logged-out state,
		// empties both fields and shows the user tab.
		case R.id.btn_exit:
		{
			Dialog_Model.Builder builder3 = 	new Dialog_Model.Builder(this);
			builder3.setTitle("提示");
			builder3.setMessage("确定退出登录？");
			
			builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						MyConfig.ClearConfig(Activity_Main.this);
			    		application.set_userInfo(null);
			    		application.set_isLogin(false);
			    		application.set_isInteraction(false);
			    		application.set_interaction(null);
			    		layout_message.setVisibility(View.GONE);
			    		LoadInteractionItem();
						
						et_telNo.setText("");
						et_password.setText("");
						MyConfig.LoadConfig(Activity_Main.this);
						// Reuses the user-tab click, which now shows the login form because no
						// login is held.
						Activity_Main.this.onClick(layout_bottom_item3);
						dialog.dismiss();	
						
					}
				});
			
			builder3.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();				
						}
					});
			if (!isFinishing()) {
				Dialog_Model alert = builder3.create();
				if (!alert.isShowing()) {
					alert.show();
				}
			}
		
		
			break;
		}
		// The button is relabelled and disabled during the attempt; it is restored by the two
		// validation failures here, by login success in case 100, and by failure through
		// showLoaddialog via case 999.
		case R.id.btn_login:
		{
			btn_login.setText("登录中");
			btn_login.setClickable(false);
			
			final String telNo =et_telNo.getEditableText().toString();
			if (!MarketUtils.checkPhone(telNo)) {
				Toast.makeText(this, "不是标准的电话号码格式", Toast.LENGTH_SHORT).show();
				btn_login.setText("登录");
				btn_login.setClickable(true);
				return;
			}else{
				
				String password =et_password.getEditableText().toString();
				if(password.equals("")){
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
					btn_login.setText("登录");
					btn_login.setClickable(true);
					break;
				}
				UserLogin(telNo, password);
				break;
			}
		}
		case R.id.tv_reg:
		{
			Intent intentReg = new Intent();
			intentReg.setClass(this, Activity_CheckPhoneNum.class);
			startActivity(intentReg);
			break;
		}
		// The phone typed so far is handed over, and a phone returned under request code 340 is
		// written back into the field.
		case R.id.tv_forgetPwd:
		{
			Intent intentForget = new Intent();
			intentForget.setClass(this, Activity_ForgetPassword.class);
			 if(!"".equals(et_telNo.getText().toString().trim())){
				 intentForget.putExtra("Phone",et_telNo.getText().toString().trim());
			 }
			 startActivityForResult(intentForget, 340);
			
			break;
		}
		case R.id.layout_systemmsg:
		{
			Intent intent = new Intent();
			intent.setClass(this, Activity_SystemMsg.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Opening the message list clears the unread mark on this row.
			tv_unread_system_top.setVisibility(View.GONE);
			break;
		}
		case R.id.layout_version:
		{
			// Taps within 1000 ms of the previous one are dropped, so only one version check
			// starts.
			if(CommonUtils.isFastDoubleClick1000()){
				return;
			}else{
				CheckVersion();
			}
			break;
		}
		case R.id.layout_ssmm:
		{
			// Config is reloaded so isSetPwd reflects a gesture password set since onCreate; type
			// 2 opens ResetPwdActivity to change it and type 3 to set one.
			config = MyConfig.LoadConfig(this);
			if(config.isSetPwd){
				Intent intent = new Intent();	//修改手势密码
				intent.setClass(this, ResetPwdActivity.class);
				intent.putExtra("type", 2);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
				Intent intent = new Intent();	//设置手势密码
				intent.putExtra("type", 3);
				intent.setClass(this, ResetPwdActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		}
		case R.id.layout_advice:
		{
			Intent intent = new Intent();
			intent.setClass(this, Activity_Advice.class);
			startActivity(intent);
			break;
		}
		case R.id.layout_about:
		{
			Intent intent = new Intent();
			intent.setClass(this, Activity_About.class);
			startActivity(intent);
			break;
		}
		// Each tab case stores its index before ShowLayout, which reads pageindex to choose the
		// page and icons.
		case R.id.layout_bottom_item1:
		{
			pageindex = 1;
			super.setLeftButtonText(this.getResources().getString(R.string.app_name), true);
			ShowLayout();
			// The award icon shows and starts shaking only while JoyeeApplication holds an
			// unclaimed award, which CheckReward sets through case 110.
			if(application.get_isHaveAward()){
				img_jiangli.setVisibility(View.VISIBLE);
				GiftAnimation();
			}else{
				img_jiangli.setVisibility(View.GONE);
			}
			break;
		}
		case R.id.layout_bottom_item2:
		{
			pageindex = 2;
			super.setLeftButtonText("当前订单", true);
			ShowLayout();
			// List and empty view stay hidden until case 505 or 506 decides which one to show.
			list_sendOrders.setVisibility(View.GONE);
			layout_meifuwu.setVisibility(View.GONE);
			LoadSendingOrders();
			break;
		}
		case R.id.layout_bottom_item3:
		{
			pageindex = 3;
			super.setLeftButtonText("用户资料", true);
			ShowLayout();
			// The user tab shows the profile when logged in and the login form otherwise.
			if(application.get_isLogin()){
				layout_userinfo_on.setVisibility(View.VISIBLE);
				layout_userinfo_off.setVisibility(View.GONE);
				setUserHeadView();
			}else{
				layout_userinfo_on.setVisibility(View.GONE);
				layout_userinfo_off.setVisibility(View.VISIBLE);
			}
			break;
		}
		case R.id.layout_bottom_item4:
		{
			pageindex = 4;
			super.setLeftButtonText("系统设置", true);
			ShowLayout();
			if(application.get_isLogin()){
				layout_SysMsg.setVisibility(View.VISIBLE);
			}else{
				layout_SysMsg.setVisibility(View.GONE);
			}
			// Visiting settings clears the unread mark on its tab icon.
			tv_bottom_unread_4.setVisibility(View.INVISIBLE);
			break;
		}
		}
	}

	/**
	 * Sends the new nickname on a worker thread with the current auth token, or an empty token
	 * when logged out; success posts 801 and failure 802 with the error text.
	 */
	private void UpdateUserNick(final String nick){
		SetProgressBar(true);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String temp = "";
				if(application.get_isLogin()){
					temp = application.get_userInfo().auth;
				}
				Request_UpdateUserNick request = new Request_UpdateUserNick(Activity_Main.this, temp,nick);
				ResultPacket resultPacket = request.DealProcess();
				if(resultPacket.getIsError()){
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 802;
					message.obj = resultPacket.getDescription();
					handler.sendMessage(message);
				}else
				{
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 801;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Routes results by the request code each screen was started with: 0 camera, 1 gallery, 3
	 * crop, 20 city picker, 340 password reset, and 200 for an order result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Camera result: the captured file at the fixed path goes on to cropping, and a
			// cancelled capture deletes the temporary file.
			case 0:
				path = Environment.getExternalStorageDirectory()+"/evtetro/data/head/userhead.jpg";
				if(resultCode == RESULT_OK){
					File file = new File(path);
					if(file.exists()){
						startPicCut(Uri.fromFile(file));
					}
				}else
				{
					BitMapUtil.deleteTempFile(path);
				}
				
				break;
			// Gallery result: the picked content Uri goes straight to cropping.
			case 1:
				if (resultCode == RESULT_OK) {
					startPicCut(data.getData());
				}
				break;
			// Crop result: the cropped bitmap in the extras is handled by setPicToView.
			case 3:
				if (resultCode == RESULT_OK) {
					if (data == null) {
						return;
					} else {
						setPicToView(data);
					}
				}
				break;
			// Each extra is read in its own try, so one failed read keeps the default for that
			// value and the others are still read.
			case 200:
				if(resultCode == RESULT_OK){
					Bundle bundle = data.getExtras();
					//获取message的参数
					String result = "";
					String pay_pwd = "";
					String orderid = "";
					String coupon_id = "";
					int cod = 0;
					try
					{
						result = bundle.getString("result");
					}
					catch(Exception e){
					}
					try{
						pay_pwd = bundle.getString("pay_pwd");
					}catch(Exception e){
						e.printStackTrace();
					}
					try{
						orderid = bundle.getString("ids");
					}catch(Exception e){
						e.printStackTrace();
					}
					try{
						coupon_id = bundle.getString("coupon_id");
					}catch(Exception e){
					}
					try{
						cod = bundle.getInt("cod");
					}catch(Exception e){
					}
					
					// A result of ok posts 1011, which reloads orders when logged in; otherwise
					// the adapter's pending yueInfo order is agreed with the returned pay
					// password, coupon and cod value, but only when the returned ids equal its id.
					if("ok".equals(result)){
							Message message = new Message();
							message.what = 1011;
							handler.sendMessage(message);
					}else
					{
						if(mySendOrderViewAdapter.yueInfo != null){
							if(orderid.equals(mySendOrderViewAdapter.yueInfo.id))
								mySendOrderViewAdapter.OrderAgree(mySendOrderViewAdapter.yueInfo.id,mySendOrderViewAdapter.yueInfo.uid,pay_pwd,coupon_id,cod);
						}
						
					}
				}
				break;
			// A picked city updates the label, the static city and JoyeeApplication, then calls
			// GuangGao again.
			case 20:
				if(resultCode == RESULT_OK && data != null){
					city = data.getStringExtra("city");
					tv_citychoose.setText(city);
					application.set_city(city);
					GuangGao(city);
				}
				break;
			// Writes back the phone returned by the reset screen when it is not empty.
			case 340:
				if(resultCode == RESULT_OK){
					Bundle bundle = data.getExtras();
					String result = bundle.getString("phone");
					if(!"".equals(result)){
						et_telNo.setText(result);
					}
				}
		}
	}

	/**
	 * Manual version check: Request_CheckVersion runs on a worker thread with the client version,
	 * "1", the auth token (empty when logged out) and the IMEI; case 301 receives the AppVersion
	 * and case 302 the error text.
	 */
	private void CheckVersion(){
		
		SetProgressBar(true);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String temp = "";
				if(application.get_isLogin()){
					temp = application.get_userInfo().auth;
				}
				Request_CheckVersion request = new Request_CheckVersion(Activity_Main.this,ver,"1",temp,imei);
				ResultPacket resultPacket = request.DealProcess();
				if(resultPacket.getIsError()){
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 302;		//302失败
					message.obj = resultPacket.getDescription();
					handler.sendMessage(message);
				}else
				{
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 301;		//301成功
					message.obj = request.appVersion;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	/**
	 * Keeps the credentials in loginname and loginpwd so case 100 can store them in ConfigEntity
	 * once the server accepts them; success posts 100 with the user model, failure 999 with the
	 * error text.
	 */
	private void UserLogin(final String tel,final String pwd){
		
		loginname = tel;
		loginpwd = pwd;
		
		SetProgressBar(true);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Request_UserLogin request = new Request_UserLogin(Activity_Main.this, tel,pwd);
				ResultPacket resultPacket = request.DealProcess();
				if(resultPacket.getIsError()){
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 999;
					message.obj = resultPacket.getDescription();
					handler.sendMessage(message);
				}else
				{
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 100;		//100成功
					message.obj = request.model;
					handler.sendMessage(message);
					
				}
			}
		}).start();
	}
	/**
	 * Asks whether an award is waiting; only a successful reply is posted, as 110 with the notice,
	 * so errors leave the award state as it was. Needs a logged-in user for its auth token.
	 */
	private void CheckReward(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Request_CheckReward request = new Request_CheckReward(Activity_Main.this,application.get_userInfo().auth);
				ResultPacket resultPacket = request.DealProcess();
				if(!resultPacket.getIsError()){
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 110;
					message.obj = request.notice;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	/**
	 * 修改个人头像
	 */
	private void UpdateUserHead(){
		// Uploads logo, the Base64 text built in setPicToView, so setPicToView has to run first;
		// success posts 200 and failure 201.
		SetProgressBar(true);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Request_UpdateUserHead request = new Request_UpdateUserHead(Activity_Main.this, application.get_userInfo().auth,logo);
				ResultPacket resultPacket = request.DealProcess();
				if(resultPacket.getIsError()){
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 201;
					message.obj = resultPacket.getDescription();
					handler.sendMessage(message);
				}else
				{
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 200;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		// Removes every registration of orderReceiver made in onCreate.
		unregisterReceiver(orderReceiver);
		super.onDestroy();
	}

	/**
	 * Shows a confirm dialog on whichever activity is current and, on confirm, opens the orders
	 * tab when isMyorder is true or the service tab otherwise. getRunningTasks(1) tells whether
	 * this activity is on top: its short name, of the form {package/package.Activity_Main}, then
	 * ends in .Activity_Main} and only the tab switch is needed; otherwise this activity is
	 * brought back first.
	 */
	private void ShowNoticeAndJump(final Activity currentActivity,String noticeStr, final Boolean isMyorder){
		activityManager = (ActivityManager)_context.getSystemService(Context.ACTIVITY_SERVICE);    
		runningTaskInfos = activityManager.getRunningTasks(1);
		
		if(runningTaskInfos != null)
		{
			cmpNameTemp = (runningTaskInfos.get(0).topActivity).toShortString();
			if(cmpNameTemp.contains(".Activity_Main}")){
				if(currentActivity != null){

					final Dialog_Model.Builder builder4 = 	new Dialog_Model.Builder(currentActivity);
					builder4.setTitle("提示");
					builder4.setCancelable(false);
					builder4.setMessage(noticeStr);
					builder4.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();		
								}
							});
					builder4.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(isMyorder)
								Activity_Main.this.onClick(layout_bottom_item2);
							else
								Activity_Main.this.onClick(layout_bottom_item1);
							dialog.dismiss();
						}
					});
					builder4.create().show();
				}
			}else
			{
				if(currentActivity != null){

					final Dialog_Model.Builder builder4 = 	new Dialog_Model.Builder(currentActivity);
					builder4.setTitle("提示");
					builder4.setCancelable(false);
					builder4.setMessage(noticeStr);
					builder4.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					builder4.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// CLEAR_TOP with SINGLE_TOP brings the existing instance of this
							// activity back to the top and hands it the intent instead of starting
							// a new one.
							Intent intent = new Intent();
							intent.setClass(currentActivity, Activity_Main.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							if(isMyorder)
								Activity_Main.this.onClick(layout_bottom_item2);
							else
								Activity_Main.this.onClick(layout_bottom_item1);
							dialog.dismiss();
						}
					});
					builder4.create().show();
				}
			}
		}
	
	}
	
	/**
	 * Fetches the shop type list; the worker thread stores it in JoyeeApplication before posting
	 * 101, so case 101's LoadServeShopItem finds it there. Errors post nothing.
	 */
	public void GetConfig(){
		new Thread(){
			public void run() {
				Request_Config request = new Request_Config(Activity_Main.this);
				ResultPacket resultPacket = request.DealProcess();
				if(!resultPacket.getIsError()){
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 101;
					application.setShoptypeVec(request.getShopTypeVec());
					handler.sendMessage(message);
				}
			};
		}.start();
	}
	
	/**
	 * Registers the user id, the app tag ddg and the push client id with the server; the reply is
	 * not read. Needs a logged-in user.
	 */
	private void PushReg(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Request_PushReg request = new Request_PushReg(Activity_Main.this,String.valueOf(application.get_userInfo().id),"ddg",application.get_ClientID());
				request.DealProcess();
			}
		}).start();
	}

	/**
	 * 百度坐标获取
	 */
	private void createGps(){
		// Starts the location client with the listener and the options below; fixes arrive in
		// MyLocationListener, which stops the client itself.
		MarketUtils.openGPS(this);
		mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
		mLocationClient.registerLocationListener( myListener );    //注册监听函数
		setLocationOption();
		mLocationClient.start();//------------------------------百度地图API
	}
	
	/**
	 * 基本配置
	 */
	private void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);				//设置gps
		option.setIsNeedAddress(true);	
		option.setAddrType("all");
		// Coordinates come back in the bd09ll system, and those are the values stored in lat, lon
		// and the location preferences.
		option.setCoorType("bd09ll");  //设置坐标类型
		// Asks for periodic fixes 5000 ms apart, which is why the listener has to stop the client
		// itself.
		option.setScanSpan(5000);
		option.disableCache(true);
		option.setPoiNumber(5); //最多返回POI个数
		option.setPoiDistance(1000);				 //poi查询距离
		option.setPoiExtraInfo(true); //是否需要POI的电话和地址等详细信息
		mLocationClient.setLocOption(option);
	}
	
	
	
	/**
	 * Rebuilds the shop tiles two per row from JoyeeApplication's shop types. An even index opens
	 * a new row; at density 2.0 an even tile gets 20 px left and 10 px right and an odd tile 10 px
	 * and 20 px, so the space between a pair is split evenly.
	 */
	private void LoadServeShopItem(){
		layout_serveItems.removeAllViewsInLayout();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		if(application.getShoptypeVec()!= null){

			LinearLayout linerlayoutView = null;
			for (int i = 0; i < application.getShoptypeVec().size(); i++) 
			{
				if(i%2==0){
					linerlayoutView = (LinearLayout) layoutInflater.inflate(R.layout.shop_item_layout, null);
					layout_serveItems.addView(linerlayoutView);
				}
				
				View buttonLayout = layoutInflater.inflate(R.layout.serve_item, null);
				
				if(i%2==0){
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);  
					float scale = getResources().getDisplayMetrics().density;
					// A last tile with an even index sits alone in its row and gets 10 dp on both
					// sides; with five types the rows are 0-1, 2-3 and 4, and tile 4 takes this
					// branch.
					if(i==application.getShoptypeVec().size()-1){
						lp.setMargins((int) (10 * scale),0, (int) (10 * scale),0);  
					}
					else{
						lp.setMargins((int) (10 * scale),0, (int) (5 * scale),0);  
					}
					buttonLayout.setLayoutParams(lp);  
				}else
				{
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);  
					float scale = getResources().getDisplayMetrics().density;
					lp.setMargins((int) (5 * scale),0, (int) (10 * scale),0);  
					buttonLayout.setLayoutParams(lp);  
				}
				linerlayoutView.addView(buttonLayout);
				TextView tv_name = (TextView) buttonLayout.findViewById(R.id.tv_itemname);
				tv_name.setText(application.getShoptypeVec().get(i).val);
				TextView tv_namee = (TextView) buttonLayout.findViewById(R.id.tv_itemdec);
				tv_namee.setText(application.getShoptypeVec().get(i).egname);
				ImageView img_pic = (ImageView) buttonLayout.findViewById(R.id.img_serveimg);
				String picUrl = ConfigEntity.url + application.getShoptypeVec().get(i).ico;
				// One loader is created on first use and reused for every later picture.
				if(xImageLoader == null)
					xImageLoader = new ImageLoaderNotAsWidthAsParents(this,picUrl,true,2);
				xImageLoader.DisplayImage(picUrl, img_pic);
				// Each tile carries its own name and tid for GuangyiguangClick.
				buttonLayout.setOnClickListener(new GuangyiguangClick(tv_name.getText().toString(),application.getShoptypeVec().get(i).tid));
				
			}
		}
	}
	
	/**
	 * While an interaction is in progress both interaction tiles are hidden; otherwise the two are
	 * rebuilt, and their clicks open Activity_ChoisePerson with type 1 or type 2.
	 */
	private void LoadInteractionItem(){
		layout_interactionitems.removeAllViewsInLayout();
		if(application.get_isInteraction()){
			layout_interactionitems.setVisibility(View.GONE);
		}else
		{
			layout_interactionitems.removeAllViewsInLayout();
			layout_interactionitems.setVisibility(View.VISIBLE);
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View view_qiao = layoutInflater.inflate(R.layout.serve_item, null);			//敲竹杠
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);  
			float scale = getResources().getDisplayMetrics().density;
			lp.setMargins((int) (10 * scale),0, (int) (5 * scale),0);
			view_qiao.setLayoutParams(lp);  
			layout_interactionitems.addView(view_qiao);
			((TextView)view_qiao.findViewById(R.id.tv_itemname)).setText("敲竹杠");
			((TextView)view_qiao.findViewById(R.id.tv_itemdec)).setText("qiaozhugang");
			((ImageView)view_qiao.findViewById(R.id.img_serveimg)).setImageResource(R.drawable.qiaozhugang);
			view_qiao.setOnClickListener(new QiaozhugangClick());
			
			View view_pao = layoutInflater.inflate(R.layout.serve_item, null);			//献殷勤
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);  
			lp1.setMargins((int) (5 * scale),0, (int) (10 * scale),0);  	
			view_pao.setLayoutParams(lp1);  
			layout_interactionitems.addView(view_pao);
			((TextView)view_pao.findViewById(R.id.tv_itemname)).setText("献殷勤");
			((TextView)view_pao.findViewById(R.id.tv_itemdec)).setText("xianyinqin");
			((ImageView)view_pao.findViewById(R.id.img_serveimg)).setImageResource(R.drawable.paomeiyan);
			view_pao.setOnClickListener(new PaomeiyanClick());
		}
	}
	
	/**
	 * Without a user, both tile handlers switch to the login tab instead of opening the person
	 * picker.
	 */
	private class QiaozhugangClick implements OnClickListener{

		@Override
		public void onClick(View arg0){
			if(application.get_userInfo()==null){
				Toast.makeText(Activity_Main.this, "请先登录", Toast.LENGTH_SHORT).show();
				GotoLoginpage();
			}else
				{
				Intent intent = new Intent();
				intent.setClass(Activity_Main.this, Activity_ChoisePerson.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		}
	}
	
	private class PaomeiyanClick implements OnClickListener{

		@Override
		public void onClick(View arg0){
			if(application.get_userInfo()==null){
				Toast.makeText(Activity_Main.this, "请先登录", Toast.LENGTH_SHORT).show();
				GotoLoginpage();
			}else{
				Intent intent = new Intent();
				intent.setClass(Activity_Main.this, Activity_ChoisePerson.class);
				intent.putExtra("type", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		}
		
	}
	
	private void GotoLoginpage(){
		onClick(layout_bottom_item3);
	}
	/**
	 * Builds the interaction, game and shop rows; when no shop types are cached, GetConfig fetches
	 * them and case 101 builds the shop row later.
	 */
	private void LoadServeItem(){
		LoadInteractionItem();
		LoadGameItem();
		if(application.getShoptypeVec()!= null){					//如果商品库列表不为空,则加载商品图标 否则获取商品库列表
			LoadServeShopItem();
		}else
		{
			GetConfig();
		}
	}
	
	/**
	 * Like the interaction tiles, the game tile shows only while no interaction is in progress.
	 */
	private void LoadGameItem(){
		layout_serveitems_tcs.removeAllViewsInLayout();
		if(!application.get_isInteraction()){
			layout_serveitems_tcs.setVisibility(View.VISIBLE);
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View buttonLayout3 = layoutInflater.inflate(R.layout.serve_itemfenqi, null);
			((ImageView)buttonLayout3.findViewById(R.id.img_serveimg)).setImageResource(R.drawable.ico_fq);
			((TextView)buttonLayout3.findViewById(R.id.tv_itemname)).setText("分歧解决终端机");
			((TextView)buttonLayout3.findViewById(R.id.tv_itemdec)).setText("Fenqijiejue Machine");
			buttonLayout3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			
			layout_serveitems_tcs.addView(buttonLayout3);
			buttonLayout3.setOnClickListener(new GameClick());
		}else
		{
			layout_serveitems_tcs.setVisibility(View.GONE);
		}
	}
	
	class GameClick implements OnClickListener{
		@Override
		public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(Activity_Main.this, Activity_Game.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
		}
	}
	
	/**
	 * Failure path for login and user status through message 999: hides the progress bar,
	 * re-enables the login button and shows the error. When the error text contains 注册 (register),
	 * confirming opens Activity_CheckPhoneNum with the typed phone.
	 */
	private void showLoaddialog(String msg){
		
		SetProgressBar(false);
		btn_login.setText("登录");
		btn_login.setClickable(true);
		final Dialog_Model.Builder builder = 	new Dialog_Model.Builder(this);
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(builder.getMessage().indexOf("注册") != -1){
						Intent intent = new Intent();
						intent.putExtra("Phone", et_telNo.getEditableText().toString());
						intent.setClass(Activity_Main.this, Activity_CheckPhoneNum.class);
						startActivity(intent);
					}
					dialog.dismiss();						
				}
			});
		if (!isFinishing()) {
			Dialog_Model alert = builder.create();
			if (!alert.isShowing()) {
				alert.show();
			}
		}
	}
	
	/**
	 * Screen size in pixels, used by the award flight to measure offsets from the screen centre.
	 */
	private void GetScreenWandH(){
		WindowManager wm = this.getWindowManager();
        	screenWidth = wm.getDefaultDisplay().getWidth();
        	screenHeight = wm.getDefaultDisplay().getHeight();
	}
	
	/**
	 * Shows one of the four page layouts for pageindex 1 to 4 and swaps the tab icons so only the
	 * active tab uses its selected image (btn12, btn32, btn22, btn42); tab 2 uses the btn3 images
	 * and tab 3 the btn2 images. Any other pageindex leaves the views as they are.
	 */
	private void ShowLayout(){
		if(pageindex == 1){
			page_firstLayout.setVisibility(View.VISIBLE);
			page_thirdLayout.setVisibility(View.GONE);
			page_fourthLayout.setVisibility(View.GONE);
			pagelayout_second.setVisibility(View.GONE);
			img_bottom_1.setImageResource(R.drawable.btn12);
			img_bottom_2.setImageResource(R.drawable.btn31);
			img_bottom_3.setImageResource(R.drawable.btn21);
			img_bottom_4.setImageResource(R.drawable.btn41);
		}else if(pageindex == 2)
		{
			page_firstLayout.setVisibility(View.GONE);
			page_thirdLayout.setVisibility(View.GONE);
			page_fourthLayout.setVisibility(View.GONE);
			pagelayout_second.setVisibility(View.VISIBLE);
			img_bottom_1.setImageResource(R.drawable.btn11);
			img_bottom_2.setImageResource(R.drawable.btn32);
			img_bottom_3.setImageResource(R.drawable.btn21);
			img_bottom_4.setImageResource(R.drawable.btn41);
		}else if(pageindex == 3)
		{
			page_firstLayout.setVisibility(View.GONE);
			page_thirdLayout.setVisibility(View.VISIBLE);
			page_fourthLayout.setVisibility(View.GONE);
			pagelayout_second.setVisibility(View.GONE);
			img_bottom_1.setImageResource(R.drawable.btn11);
			img_bottom_2.setImageResource(R.drawable.btn31);
			img_bottom_3.setImageResource(R.drawable.btn22);
			img_bottom_4.setImageResource(R.drawable.btn41);
			
		}else if(pageindex == 4)
		{
			page_firstLayout.setVisibility(View.GONE);
			page_fourthLayout.setVisibility(View.VISIBLE);
			page_thirdLayout.setVisibility(View.GONE);
			pagelayout_second.setVisibility(View.GONE);
			img_bottom_1.setImageResource(R.drawable.btn11);
			img_bottom_2.setImageResource(R.drawable.btn31);
			img_bottom_3.setImageResource(R.drawable.btn21);
			img_bottom_4.setImageResource(R.drawable.btn42);
		}
	}
	
	private void SetProgressBar(boolean bool) {
		super.SetProgressBarShow(bool);
	}
	
	/**
	 * Reads the first-run flag and, when the saved login name and password in ConfigEntity are
	 * both non-empty after loading the config, logs in with them.
	 */
	private void init(){ 
		SharedPreferences sp = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE); 
		isFirstIn  = sp.getBoolean("isFirstIn", true); 
		
		config = MyConfig.LoadConfig(this);
		loginname = ConfigEntity.loginname;
		loginpwd = ConfigEntity.loginpwd;
		if(!loginname.equals("") && !loginpwd.equals(""))
			UserLogin(loginname, loginpwd);
	}								 
	
	/**
	 * Checks run in this order: old password, new password and confirmation each non-empty, the
	 * two new entries equal, then a length of 6 to 16 characters inclusive; only a password that
	 * passes them all is sent, and only that path calls dismiss.
	 */
	private void updatePassword(){
		final UpdatePwdDialog.Builder pwddialog = new UpdatePwdDialog.Builder(this);
		pwddialog.setTitle("修改登录密码");
		// The negative-slot button carries the confirm label and runs the checks; the positive
		// slot cancels.
		pwddialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String oldpwd = pwddialog.et_oldpwd.getEditableText().toString();
				newpwd1 = pwddialog.et_newpwd1.getEditableText().toString();
				newpwd2 = pwddialog.et_newpwd2.getEditableText().toString();
				if(oldpwd.equals("")){
					Toast.makeText(Activity_Main.this, "旧密码不能为空", Toast.LENGTH_LONG).show();
				}else if(newpwd1.equals("")){
					Toast.makeText(Activity_Main.this, "新密码不能为空", Toast.LENGTH_LONG).show();
				}else if(newpwd2.equals("")){
					Toast.makeText(Activity_Main.this, "确认密码不能为空", Toast.LENGTH_LONG).show();
				}else if(!newpwd1.equals(newpwd2)){
					Toast.makeText(Activity_Main.this, "两次输入密码不一致", Toast.LENGTH_LONG).show();
				}else if(newpwd1.length() >= 6 && newpwd1.length() <= 16){
					UpdatePwd(JoyeeApplication.getInstance().get_userInfo().auth, oldpwd, newpwd1);
					dialog.dismiss();
				}else{
					Toast.makeText(Activity_Main.this, "密码必须在6-16位", Toast.LENGTH_LONG).show();
				}
			}
		}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	/**
	 * Success posts 501, which also clears the saved password; failure posts 502 with the error
	 * text.
	 */
	private void UpdatePwd(final String auth, final String oldpwd, final String newpwd){
		SetProgressBar(true);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Request_UpdatePwd request = new Request_UpdatePwd(Activity_Main.this, auth, oldpwd, newpwd);
				ResultPacket resultPacket = request.DealProcess();
				if(resultPacket.getIsError()){
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 502;
					message.obj = resultPacket.getDescription();
					handler.sendMessage(message);
				}else
				{
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 501;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * Runs on the main thread for each broadcast action registered in onCreate and maps it to an
	 * order reload, a tab switch or a state update.
	 */
	public class MyOrderBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			
			if(action.equals("com.evtetro.ddg.broadcast"))
			{
				// Orders reload only when the extra orderChange is the text true and a user is
				// held.
				if(intent.getStringExtra("orderChange").equals("true") && JoyeeApplication.getInstance().get_userInfo() != null)
				{
					LoadSendingOrders();
				}
				
			}else if(action.equals("com.evtetro.ddg.pushreg"))
			{
				if(application.get_isLogin()){
					PushReg();
				}
				
			}else if(action.equals("com.evtetro.ddg.gotomyorder"))
			{
				onClick(layout_bottom_item2);
			}else if(action.equals("com.evtetro.ddg.gotologin"))
			{
				onClick(layout_bottom_item3);
				
			}else if(action.equals("com.evtetro.ddg.updateuserstate"))
			{
				GetUserStatus();					//获取信息
			}else if(action.equals("com.evtetro.ddg.myorderpayallupdate"))
			{
				// The adapter exists only after the orders have loaded once.
				if(mySendOrderViewAdapter != null)
					mySendOrderViewAdapter.notifyDataSetChanged();
			}
			else if("com.evtetro.ddg.msg".equals(action)){
				// No alert and no fetch while logged out or while the message screen is open.
				userInfo = application.get_userInfo();
				if (userInfo == null || application.get_isInMsgActivity()) {
					return;
				}
				try {
					// Rings and vibrates for 500 ms at most once per 4000 ms window, then fetches
					// the messages, which are handled in case 701.
					if(processFlag) {
						setProcessFlag();
						playSound(1,0);
						
						Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);    //震动
						vibrator.vibrate(500); 
						new TimeThread().start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				String me = String.valueOf(application.get_userInfo().id);
				String _app = "ddg";
				
				getSystemMsg(me, _app);
			}else if(action.equals("com.evtetro.ddg.orderstatechange"))
			{
				LoadSendingOrders();
			}
			else if(action.equals("com.evtetro.ddg.apply"))
			{
			}else if(action.equals("com.evtetro.ddg.publish"))
			{
				onClick(layout_bottom_item1);
				
			}else if(action.equals("com.evtetro.ddg.setpwd"))
			{
				tv_ssmm.setText("修改手势密码");
				
			}
			else if(action.equals("com.evtetro.ddg.ordertypechange"))
			{
				myallorderType = 0;
			}else if(action.equals("com.evtetro.broadcast.userlogin"))
			{
				onClick(layout_bottom_item3);
			}else if(action.equals("com.evtetro.ddg.qiaozhugang"))
			{
				// Shows the banner text for interaction type 1 or type 2, then rebuilds the
				// service rows, which hides the interaction and game tiles while an interaction is
				// active.
				if(application.get_isInteraction()){
					 String name = intent.getStringExtra("name");
						layout_message.setVisibility(View.VISIBLE);
						if(application.get_interaction().type == 1)
							tv_message.setText("你正在敲“" + name + "”的竹杠，请选择你要敲的东西");
						else if(application.get_interaction().type == 2)
							tv_message.setText("你正在向“" + name + "”献殷勤，请选择你要赠送给TA的商品");
					LoadServeItem();
				}else
				{
					layout_message.setVisibility(View.GONE);
					LoadServeItem();
				}
				
			}else if(action.equals("com.evtetro.ddg.gift"))
			{
				// The error extra defaults to 0; a value of 1 shows a failure toast after the
				// award icon is updated.
				int error = intent.getIntExtra("error", 0);
				if(application.get_isHaveAward()){
					img_jiangli.setVisibility(View.VISIBLE);
					GiftAnimation();
				}else{
					img_jiangli.setVisibility(View.GONE);
				}
				if(error == 1){
					Toast.makeText(Activity_Main.this, "奖励领取失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
	
	/**
	 * Writes score_p, jifen and star_p onto the shared UserInfo from the worker thread before
	 * posting 99; failure posts 999, which goes through showLoaddialog.
	 */
	private void GetUserStatus(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Request_UserStatus request = new Request_UserStatus(Activity_Main.this, application.get_userInfo().auth);
				ResultPacket resultPacket = request.DealProcess();
				if(resultPacket.getIsError()){
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 999;
					message.obj = resultPacket.getDescription();
					handler.sendMessage(message);
				}else
				{
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 99;
					UserInfo userInfoUpdate = application.get_userInfo();
					userInfoUpdate.score_p = request.score_p;
					userInfoUpdate.jifen = request.jifen;
					userInfoUpdate.star_p = request.star_p;
					application.set_userInfo(userInfoUpdate);
					handler.sendMessage(message);
					
				}
				
			}
		}).start();
		
	}
	
	/**
	 * 查看不同的订单
	 */
	private void LoadSendingOrders() {
		// Loads the user's current orders. Without a user or with an empty auth token it shows the
		// empty view and a toast; otherwise it starts the loading animation and a worker thread
		// that posts 506 with MyOrders or 505 with the error text.
		if(pageindex == 2)
		{
			super.setLeftButtonText("收取中", true);
		}
		if(JoyeeApplication.getInstance().get_userInfo() == null){
			
			Toast.makeText(this,this.getResources().getString(R.string.auth_nologin), Toast.LENGTH_SHORT).show();
			super.setLeftButtonText("我的订单", true);
			layout_meifuwu.setVisibility(View.VISIBLE);
			list_sendOrders.setVisibility(View.GONE);
			view_loading.setVisibility(View.GONE);
		}
		else if("".equals(JoyeeApplication.getInstance().get_userInfo().auth))
		{
			Toast.makeText(this,this.getResources().getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
			super.setLeftButtonText("我的订单", true);
			layout_meifuwu.setVisibility(View.VISIBLE);
			view_loading.setVisibility(View.GONE);
		}
		else
		{
				// The loading view and its animation stay on until case 506 hides and stops them.
				view_loading.setVisibility(View.VISIBLE);
				loadAnimation.start();
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Request_UserSendingOrders request = new Request_UserSendingOrders(Activity_Main.this,application.get_userInfo().auth);
						ResultPacket resultPacket = request.DealProcess();
						if(resultPacket.getIsError()){
							Thread.currentThread().interrupt();
							Message message = new Message();
							message.what = 505;
							message.obj = resultPacket.getDescription();
							
							handler.sendMessage(message);
						}else
						{
							Thread.currentThread().interrupt();
							Message message = new Message();
							message.what = 506;
							message.obj = request.myOrders;
							
							handler.sendMessage(message);
						}
					}
				}).start();
		}
	}
	
	/**
	 * Allows up to five streams on the music stream; the ring sound's id is stored under key 1 for
	 * playSound.
	 */
	public void InitSound() { 
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0); 
		spMap = new HashMap<Integer, Integer>(); 
		spMap.put(1, soundPool.load(_context, R.raw.ring, 1)); 

	} 

	/**
	 * Scales playback to the current music volume: 7 of a maximum 15 gives about 0.47 on both
	 * channels. number is passed as the loop count, so 0 plays the sound once.
	 */
	public void playSound(int sound, int number) { 
		AudioManager am = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE); 
		float audioMaxVolume= am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
		float volumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC); 
		float volumeRatio = volumeCurrent/audioMaxVolume; 
		
		soundPool.play(spMap.get(sound), 
				volumeRatio,
				volumeRatio, 
				1, 
				number, 
				1.0f); 
	} 

	
	/**
	 * Static so that the flag can be cleared from the receiver and restored by the static
	 * TimeThread.
	 */
	public static synchronized void setProcessFlag() {
		processFlag = false;
	}
	/**
	 * Waits 4000 ms and then allows the next alert; an interrupted sleep prints the trace and
	 * leaves the flag false.
	 */
	public static class TimeThread extends Thread {
		public void run() {
			try {
				sleep(4000);
				processFlag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Maps a pager position to a picture: position % count picks the column and position / count %
	 * 2 the row. With three pictures, position 10002 uses row 0 column 0 and 10001 row 1 column 2.
	 * With two pictures the pages either side of the current one show the same picture, and the
	 * alternating rows give them different views, since a view can have only one parent.
	 */
	class MyPagerAdapter extends PagerAdapter{
		private View[][] views;
		
		public MyPagerAdapter(View[][] views){
			this.views = views;
		}
		
		@Override
		public int getCount() {
			// No page while no ad picture has loaded.
			return picArr.size() > 1 ? Integer.MAX_VALUE : picArr.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Removes the same view instantiateItem added for that position; with one picture the
			// column is always 0.
			if(picArr.size() == 1)
				((ViewPager)container).removeView(views[position/picArr.size()%2][0]);
			else 
				((ViewPager)container).removeView(views[position/picArr.size()%2][position % picArr.size()]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A single picture always uses views[0][0].
			if(picArr.size() == 1)
			{
				container.addView(views[0][0]);
				return views[0][0];
			}
			else
			{
				((ViewPager) container).addView(views[position / picArr.size() % 2][position % picArr.size()]);
				return views[position / picArr.size()%2][position % picArr.size()];
			}
		}
	}
	
	/**
	 * Highlights the dot at selectItemsIndex and dims the rest; callers pass position % picture
	 * count.
	 */
	private void setTips(int selectItemsIndex) {
		for(int i =0;i<tips.length;i++){
			if(i == selectItemsIndex){
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}else{
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}
	
	/**
	 * Creates one 10 by 10 px dot per picture, the first one highlighted, and adds them to
	 * tipGroup; tips must already be sized to the picture count.
	 */
	private void initTips() { 
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(10,10);//定义小圆点的大小  
		params.gravity = Gravity.CENTER; 
		for(int i =0;i< tips.length;i++){
			View v = new View(this);
			params.setMargins(10, 5, 10, 5); //小圆点的间距
			v.setPadding(0, 10, 0, 10);
			v.setLayoutParams(params);
			tips[i] = v; 
			if(i == 0){
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}else{
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			tipGroup.addView(v);
		}
	}
	/**
	 * Moves itemPosition up to the next multiple of the picture count so the carousel starts on
	 * the first picture: with 3 pictures, 10000 leaves 1, 10001 leaves 2, and 10002 is set. With
	 * one picture it goes to page 0, and with none the loop ends at once because index stays 0.
	 */
	private void setViewPagerCurrentItem(int itemPosition){
		int index = 0;
		while(true){
			if(picArr.size() != 0)
				index = (itemPosition) % picArr.size();
			if (index == 0) {
				if(picArr.size() == 1)
					mViewPager.setCurrentItem(0);
				else
					mViewPager.setCurrentItem(itemPosition);//设置viewpager的当前页
				return;
			}
			itemPosition++;
		}
	}
	
	/**
	 * Loads a bitmap for each ad in GuanggaoVec on a worker thread, from the local cache first and
	 * the server second, then posts 18; with no ads or an empty base url it posts 16, which hides
	 * the spinner.
	 */
	private void GetPic(){
		new Thread(new Runnable() {
			@Override
			public void run() 
			{	
				if(GuanggaoVec.size() != 0 && !"".equals(ConfigEntity.url))
				{
					for(int i = 0;i<GuanggaoVec.size();i++)
					{
						final String picUrl = ConfigEntity.url + GuanggaoVec.get(i).pic;
						String path =  Environment.getExternalStorageDirectory().getAbsolutePath()+"/vch"+"/guanggao";		//图片的本地缓存目录
						// lastString is the part of the url after its last slash, used as the
						// cached file's name.
						int index = picUrl.lastIndexOf("/");
						String lastString = picUrl.substring(index+1);
						
						// A picture that loads from neither place is skipped, and picAd records
						// which ad each kept picture came from: if ad 1 of ads 0 to 2 fails,
						// picArr holds two bitmaps and picAd holds 0 and 2.
						Bitmap tempbitmap = BitmapFactory.decodeFile(path+lastString);		//从缓存中加载图片
						if(tempbitmap != null)
						{
							picArr.add(tempbitmap);
							picAd.add(i);
						}
						else
						{
							tempbitmap = MarketUtils.GetBitmapByUrl(Activity_Main.this,picUrl,lastString);//从服务加载图片
							if(tempbitmap != null) {
								picArr.add(tempbitmap);
								picAd.add(i);
							}
						}
					}
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 18;
					handler.sendMessage(message);
				}
				else
				{
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 16;
					handler.sendMessage(message);
				}
			
			}
		}).start();
	}
	
	/**
	 * Builds both rows of views, wires their clicks to the ads, then sets up the pager. Two or
	 * more pictures get the endless adapter, indicator dots, touch pause and auto-advance; exactly
	 * one picture gets a single static page.
	 */
	private void initViews(){

		mViews[0] =new View[picArr.size()];
		mViews[1] =new View[picArr.size()];
		
		LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		for(int i = 0; i < mViews.length; i++){
			for(int j = 0; j < picArr.size(); j++){
				
				ImageView view = new ImageView(this);
				view.setLayoutParams(params);
				// The tag is the picture index, turned back into an ad index through picAd on
				// click.
				view.setTag(j);
				view.setImageBitmap(picArr.get(j));
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try
						{
							int position = picAd.get((Integer) v.getTag());
							if(GuanggaoVec != null && position <= GuanggaoVec.size())
							switch (GuanggaoVec.get(position).type) {				
							// Type 0 opens the product screen with the link as uid; an empty link
							// only shows a toast.
							case 0:
							{
								if("".equals(GuanggaoVec.get(position).link)){
									Toast.makeText(Activity_Main.this, "没有链接地址", Toast.LENGTH_SHORT).show();
									return;
								}
								Intent intent = new Intent(Activity_Main.this,Activity_JingPingGouProduct_1.class);
								intent.putExtra("uid",GuanggaoVec.get(position).link);
								startActivity(intent);
								return;
							}
							// Type 1 opens the link in Activity_WebClient only for a logged-in
							// user; logged out, the tap has no effect.
							case 1:
							{
								if(!"".equals(GuanggaoVec.get(position).link))
								{
									if(application.get_userInfo() != null){
										Intent wintent = new Intent(Activity_Main.this,Activity_WebClient.class);
										String path = GuanggaoVec.get(position).link;
										wintent.putExtra("url", path);
										startActivity(wintent);
									}
								}else
								{
									Toast.makeText(Activity_Main.this, "没有链接地址", Toast.LENGTH_SHORT).show();
								}
							}
							break;
							// Type 2 opens the link for everyone and appends the auth token when
							// logged in.
							case 2:
								{
									if("".equals(GuanggaoVec.get(position).link)){
										Toast.makeText(Activity_Main.this, "没有链接地址", Toast.LENGTH_SHORT).show();
										return;
									}
									
									if(application.get_userInfo() != null){
										Intent wintent = new Intent(Activity_Main.this,Activity_WebClient.class);
										String path = GuanggaoVec.get(position).link;
										// The token joins an existing query with & and starts one
										// with ? otherwise, so a link ending in ?id=3 becomes
										// ?id=3&auth= followed by the token.
										if(path.indexOf("?")!= -1){
											path = path+"&auth="+application.get_userInfo().auth;
										}else
										{
											path = path+"?auth="+application.get_userInfo().auth;
										}
										wintent.putExtra("url", path);
										startActivity(wintent);
									}else
									{
										Intent wintent = new Intent(Activity_Main.this,Activity_WebClient.class);
										String path = GuanggaoVec.get(position).link;
										wintent.putExtra("url", path);
										startActivity(wintent);
									}
									return;
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
				mViews[i][j] = view;
			}
		}
		// The zero-picture case takes this branch too; getCount then reports no pages.
		if(picArr.size() != 1 ){
			mAdapter = new MyPagerAdapter(mViews);
			mViewPager.setAdapter(mAdapter);
			mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			// A touch cancels the pending auto-advance, and Daojishi2 posts it again once time has
			// counted down; returning false lets the pager still handle the swipe.
			mViewPager.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					handlers.removeCallbacks(runnable); 
					// each touch waits the full five seconds again
					time = 5;
					Daojishi2();
					return false;
				}
			});
			setViewPagerCurrentItem(ITEM_POSITION);
			
			tipGroup = (ViewGroup) findViewById(R.id.tipGroup);  
			tips = new View[picArr.size()];  
			initTips(); 
			
			// This replaces the listener set a few lines above, since this setter keeps a single
			// listener.
			mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					setTips(position % picArr.size());
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			// Advances one page every 2000 ms with animation and reposts itself each time.
			runnable = new Runnable() { 
				@Override
				public void run() {
					int index = mViewPager.getCurrentItem(); 
					index++; 
						if(picArr.size() == 1)
						{
							mViewPager.setCurrentItem(0, true);
							handlers.removeCallbacks(runnable);
						}
						else
						{
							mViewPager.setCurrentItem(index, true);
						}
						handlers.postDelayed(runnable, 2000);
					} 
			};
			handlers.postDelayed(runnable, 2000);
			// Only when the order list reports exactly one entry does Daojishi start, and about 10
			// s later message 25 shows fram_layout.
			if(picArr.size() != 0 && list_sendOrders.getCount() == 1){
				backtime = back_t;
				if(picArr.size() != 0)
				Daojishi();
			}
		}else
		{
			mAdapter = new MyPagerAdapter(mViews);
			mViewPager.setAdapter(mAdapter);
			mViewPager.setCurrentItem(0);
		}
	     pb_loadingad.setVisibility(View.GONE);
	}
	
	/**
	 * Called from case 18 once GetPic has filled picArr; mViews gets two empty rows that initViews
	 * sizes to the picture count.
	 */
	private void initPageView() {
		 
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViews = new View[2][];
		
		initViews();
	}
	/**
	 * Counts backtime down once a second on a worker thread and posts 25 when it reaches 0.
	 */
	private void Daojishi()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(backtime > 0){
					try {
						Thread.sleep(1000);
						backtime--;
						if(backtime == 0){
							Message message = new Message();
							message.what = 25;
							handler.sendMessage(message);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Counts time down once a second; at 0 it schedules the auto-advance runnable 2000 ms later
	 * through handlers.
	 */
	private void Daojishi2()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(time > 0){
					try {
						Thread.sleep(1000);
						time--;
						if(time == 0){
							handlers.postDelayed(runnable, 2000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Requests picture info for mycity on a worker thread; success posts 15 with the info vector,
	 * which case 15 stores and hands to GetPic, and failure posts 16.
	 */
	private void GuangGao(final String mycity){
		if(gotoGuanggao == true){
			gotoGuanggao = false;
			new Thread(){
				public void run() {
					Request_GuangGaoInfo request = new Request_GuangGaoInfo(Activity_Main.this, mycity,1);
					ResultPacket resultPacket = request.DealProcess();
					if(resultPacket.getIsError()){
						Thread.currentThread().interrupt();
						Message message = new Message();
						message.what = 16;
						message.obj = resultPacket.getDescription();
						handler.sendMessage(message);
					}else
					{
						Thread.currentThread().interrupt();
						Message message = new Message();
						message.what = 15;
						message.obj = request.getInfoVec();
						handler.sendMessage(message);
					}
						
					}
				}.start();
		}
	}
	
	/**
	 * 处理图片返回
	 */
	private void setPicToView(Intent picdata) {
		// Turns the cropped bitmap from the crop result into the upload text and starts
		// UpdateUserHead; a missing extras bundle does nothing.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			bitmap_head = extras.getParcelable("data");
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap_head.compress(Bitmap.CompressFormat.PNG, 100, baos);
				int options = 100;
				// Starts as a PNG at quality 100 and, while the result is over 100 KB, re-encodes
				// as JPEG at 90, 80 and so on; the integer division means a 102,399-byte result
				// counts as 99 KB and passes.
				while (baos.toByteArray().length / 1024 > 100) {
					baos.reset();
					options -= 10;
					bitmap_head.compress(Bitmap.CompressFormat.JPEG, options, baos);
				}
				byte[] bytes = baos.toByteArray();
				// logo is the Base64 text of those bytes with .jpg appended, the exact value
				// UpdateUserHead sends.
				logo = Base64.encodeToString(bytes, Base64.DEFAULT)+".jpg";		
				
				// The held bitmap is then scaled to 70 dp square; the upload text already holds
				// the unscaled bytes.
				int tempW = (int)MarketUtils.dip2px(this, 70);
				bitmap_head = MarketUtils.transImage(bitmap_head, tempW, tempW, "userhead.jpg", false);
				UpdateUserHead();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * 裁剪图片
	 * @param uri
	 */
	public void startPicCut(Uri uri){
		// Opens the system crop activity for the given image, asking for a 150 by 150 result
		// returned in the intent's data extra; it comes back under request code 3.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width =dm.widthPixels;
		int height = dm.heightPixels;

		Intent intentCamera = new Intent("com.android.camera.action.CROP");
		intentCamera.setDataAndType(uri, "image/*");
		intentCamera.putExtra("crop", true);
		intentCamera.putExtra("aspectX", width / height);
		intentCamera.putExtra("aspectY", width / height);
		intentCamera.putExtra("outputX", 150);
		intentCamera.putExtra("outputY", 150);
		intentCamera.putExtra("return-data", true);
		startActivityForResult(intentCamera, 3);
	}
	
	@Override
	protected void onResume() {
		// An IsLogin extra equal to True on the launching intent shows the user tab on each resume
		// while that intent is still the current one.
		Intent intent = this.getIntent();
		if(intent != null){
			String islogin = intent.getStringExtra("IsLogin");
			if(islogin != null && islogin.equals("True"))
				onClick(layout_bottom_item3);
		}
		
		super.onResume();
	}
	
	 /**
	  * Stores each fix in the instance fields, in the static city, lat and lon, and in the
	  * location preferences; a null location changes nothing but still counts toward the stop.
	  */
	 public class MyLocationListener implements BDLocationListener {
		 
		 @Override
		 public void onReceiveLocation(BDLocation location){
			 // stop is called on the fourth callback and again on any that follow.
			 num++;
			 		//获取百度地图定位
			 		if(num>=4){
			 			mLocationClient.stop();
			 		}
	              
					 if(location != null){
						 fj_city = location.getCity();
						 fj_lat = location.getLatitude();
						 fj_lon = location.getLongitude();
						 city = location.getCity();
						 lat = location.getLatitude();
						 lon = location.getLongitude();
						try {
							 // Coordinates are narrowed to float for SharedPreferences, which
							 // keeps about seven significant digits.
							 SharedPreferences Locationsp = getSharedPreferences("location", Context.MODE_PRIVATE);
							 SharedPreferences.Editor editor = Locationsp.edit();
							 editor.putFloat("splat", (float) fj_lat);
							 editor.putFloat("splon", (float) fj_lon);
							 editor.putString("spcity", fj_city);
							 editor.commit();
							 
						 } catch (Exception e) {
								e.printStackTrace();
						 }
					 }
	 	    } 
		 @Override
		 public void onReceivePoi(BDLocation poiLocation) {}
	 }
	 
	 /**
	  * Created on the main thread with the activity, so results the worker threads post here are
	  * applied on the main thread. msg.what picks the action: 15, 16, 18 and 25 carousel, 100 and
	  * 999 login, 101 shop config, 110 award, 200 and 201 head, 301 and 302 version, 501 and 502
	  * password, 505 and 506 orders, 701 system messages, 801 and 802 nickname, 1011 order agreed.
	  */
	 private Handler handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 301:
			{
				SetProgressBar(false);
				final AppVersion appVersion = (AppVersion) msg.obj;
				// An equal version string means no update; any other value offers the download URL
				// through an ACTION_VIEW intent rather than the in-app download.
				if(appVersion.newVersion.equals(MarketUtils.GetClientVersion(Activity_Main.this))){
					Dialog_Model.Builder builder1 = new Dialog_Model.Builder(Activity_Main.this);
					builder1.setTitle("提示");
					builder1.setCancelable(false);
					builder1.setMessage("当前已是最新版本");
					builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
							}
						});
					
					if (!isFinishing()) {
						Dialog_Model alert = builder1.create();
						if (!alert.isShowing()) {
							alert.show();
						}
					}
				}else{
				final Dialog_Model.Builder builder = new Dialog_Model.Builder(Activity_Main.this);
					builder.setTitle("发现新版本");
					builder.setMessage(appVersion.verMessage);
					builder.setPositiveButton("下载", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) 
						{
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW); 
							Uri content_url = Uri.parse(appVersion.downloadURL);
							intent.setData(content_url);
							startActivity(intent);
							arg0.dismiss();
						}
					});
					
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					if (!isFinishing()) {
						Dialog_Model alert = builder.create();
						if (!alert.isShowing()) {
							alert.show();
						}
					}
				}
				break;
			}
			case 302:
			{
				SetProgressBar(false);
				Dialog_Model.Builder builder1 = 	new Dialog_Model.Builder(Activity_Main.this);
				builder1.setTitle("提示");
				builder1.setCancelable(false);
				builder1.setMessage(msg.obj.toString());
				builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				
				if (!isFinishing()) {
					Dialog_Model alert = builder1.create();
					if (!alert.isShowing()) {
						alert.show();
					}
				}
				break;
			}
			// GetPic has finished and picArr is ready.
			case 18:
			{
				initPageView();
				break;
			}
			case 16:{
				pb_loadingad.setVisibility(View.GONE);
				break;
			}
			case 15:{
				SetProgressBar(false);
				// The ad vector is shared with JoyeeApplication before GetPic reads it on another
				// thread.
				GuanggaoVec = (Vector) msg.obj;
				application.setGuanggaoVec(GuanggaoVec);
				System.out.println("=获取广告图片成功=====GuanggaoVec====="+GuanggaoVec.size());
				GetPic();
				break;
			}
			// Sent by Daojishi when backtime reaches 0.
			case 25:
			{
				fram_layout.setVisibility(View.VISIBLE);
				break;
			}
			case 101:{
				LoadServeShopItem();
				break;
			}
			case 201:{
				SetProgressBar(false);
				String errMsg = (String) msg.obj;
				Toast.makeText(Activity_Main.this, "更新头像失败:" + errMsg, Toast.LENGTH_SHORT).show();
				break;
			}
			case 200:{
				SetProgressBar(false);
				Toast.makeText(Activity_Main.this, "更新头像成功", Toast.LENGTH_SHORT).show();
				if(mDownloader == null){
					mDownloader = new ImageDownloader();
				}
				String path = "";
				if(userInfo.photo.indexOf("http") == 0){
					path = userInfo.photo;
				}else{
					path = ConfigEntity.url + userInfo.photo;
				}
				final float w = MarketUtils.dip2px(Activity_Main.this, 70);
				img_user_head.setTag(path);
				mDownloader.imageDownload(path, img_user_head, "/evtetro/ddg/head/", (int)w, (int)w, true, Activity_Main.this, new OnImageDownload() {
					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url,
							ImageView mimageView) {
						ImageView imageView = img_user_head;
						if(imageView != null)
						{
							if(bitmap != null){
								imageView.setImageBitmap(MarketUtils.toRoundBitmap(MarketUtils.transImage(bitmap, (int)w, (int)w, "", false)));
								imageView.setTag("");
							}
							else{
								BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.defuser);
								Bitmap m = draw.getBitmap();
								m = MarketUtils.toRoundBitmap(m);
								imageView.setImageBitmap(m);
							}
						}
					}
				});
				
				break;
			}
			case 100:						//登陆成功回调
			{
				// Restores the login button, stores the credentials kept by UserLogin into
				// ConfigEntity, and publishes the user to JoyeeApplication.
				SetProgressBar(false);
				btn_login.setText("登录");
				btn_login.setClickable(true);
				ConfigEntity.loginname = loginname;
				ConfigEntity.loginpwd = loginpwd;
				MyConfig.SaveConfig(Activity_Main.this, config);
				userInfo = (UserInfo) msg.obj;
				application.set_isLogin(true);
				application.set_userInfo(userInfo);
				// 登陆成功后自动隐藏软键盘
				try{
	            	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            	boolean isOpen=imm.isActive();
	            	if(isOpen)
	            	{
		            	if (getCurrentFocus().getWindowToken() == null) {
		            		break;
		            	}
		            	imm.hideSoftInputFromWindow(Activity_Main.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	            	}
	            }catch(Exception e){e.printStackTrace();} 
				
				// After login: check for an award, register for push, show the service tab and
				// reload the shop types.
				CheckReward();
				PushReg();
				onClick(layout_bottom_item1);
				pageindex = 1;
				GetConfig();
				break;
			}
			case 1011:
			{
				//订单受理成功
	
				if(application.get_isLogin())
					LoadSendingOrders();
				break;
			}
			case 999:
			{
				showLoaddialog(msg.obj.toString());
				break;
			}
			case 501:
			{
				SetProgressBar(false);
				Dialog_Model.Builder builder1 = 	new Dialog_Model.Builder(Activity_Main.this);
				builder1.setTitle("提示");
				builder1.setCancelable(false);
				builder1.setMessage("密码修改成功");
				builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();		
						}
					});
				
				if (!isFinishing()) {
					Dialog_Model alert = builder1.create();
					if (!alert.isShowing()) {
						alert.show();
					}
				}
				
				// The stored password is cleared after a change, so a later init finds no saved
				// password and does not log in by itself.
				config = MyConfig.LoadConfig(Activity_Main.this);
				ConfigEntity.loginpwd = "";
				MyConfig.SaveConfig(Activity_Main.this, config);
				break;
			}	
			case 502:
			{
				SetProgressBar(false);
				String temp = (String) msg.obj;
				Dialog_Model.Builder builder1 = 	new Dialog_Model.Builder(Activity_Main.this);
				builder1.setTitle("提示");
				builder1.setCancelable(false);
				builder1.setMessage(temp);
				builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				if (!isFinishing()) {
					Dialog_Model alert = builder1.create();
					if (!alert.isShowing()) {
						alert.show();
					}
				}
				break;
			}
			case 505:
			{
				Dialog_Model.Builder builder1 = 	new Dialog_Model.Builder(Activity_Main.this);
				builder1.setTitle("提示");
				builder1.setCancelable(false);
				builder1.setMessage(msg.obj.toString());
				builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							layout_meifuwu.setVisibility(View.VISIBLE);
						}
					});
				
				if (!isFinishing()) {
					Dialog_Model alert = builder1.create();
					if (!alert.isShowing()) {
						alert.show();
					}
				}
				if(pageindex == 2)
				{
					SetLeftText();
				}
				SetProgressBar(false);
				break;
			}	
			case 506:
			{
				//收取中
				view_loading.setVisibility(View.GONE);
				loadAnimation.stop();
				// groupCount is taken before the marker row below is added, so it counts real
				// orders only.
				MyOrders orderInfotemp = (MyOrders) msg.obj;
				int groupCount = orderInfotemp.list.size();
				if(JoyeeApplication.getInstance().get_userInfo() != null){
					if(groupCount > 0)
					{
						myorderShowType = new HashMap<Integer, Integer>();
						layout_meifuwu.setVisibility(View.GONE);
						
						if(pageindex == 1){
							if(application.get_userInfo() != null){
								if(!"".equals(application.get_userInfo().city)){
									setLeftButtonText(application.get_userInfo().city,true);
								}else
								{
									setLeftButtonText(city,true);
								}
							}else{
								setLeftButtonText(city,false);
							}
						}
					}		
					
					// With more than one unpaid order, status 0, a ListBase with status 5 is put
					// at the top: three orders with statuses 0, 0 and 2 become four rows, the new
					// one first.
					int waitPayOrderCount = 0;
					for (int i = 0; i < orderInfotemp.list.size(); i++) {
						if(orderInfotemp.list.get(i).status.equals("0")){
							waitPayOrderCount++;
						}
					}
					
					if(waitPayOrderCount>1){
						ListBase listbase = new ListBase();
						listbase.status = "5";
						orderInfotemp.list.add(0, listbase);
					}
					
					
					mySendOrderViewAdapter = new MySendOrderViewAdapter(Activity_Main.this,orderInfotemp.list,myorderShowType,orderInfotemp);
					list_sendOrders.setAdapter(mySendOrderViewAdapter);
				}else
				{
					groupCount = 0;
				}
				
				if(groupCount == 0){
					layout_meifuwu.setVisibility(View.VISIBLE);
				}else
				{
					list_sendOrders.setVisibility(View.VISIBLE);
				}
				
				try {
					// orderBaseList takes the adapter's listBases; the try catches the case where
					// no adapter has been built yet.
					orderBaseList = mySendOrderViewAdapter.listBases;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				list_sendOrders.setVerticalScrollBarEnabled(false);
				
				SetProgressBar(false);
				if(pageindex == 2)
				{
					SetLeftText();
				}
				break;
			}
			case 801:
			{
				SetProgressBar(false);
				Toast.makeText(Activity_Main.this, "修改昵称成功", Toast.LENGTH_LONG).show();
				tv_user_name.setText(nickName);
				break;
			}
			case 802:
			{
				SetProgressBar(false);
				break;
			}
			case 110:
			{
				award_notice = (String) msg.obj;
				if(award_notice.equals("")){
					application.set_isHaveAward(false);
					application.set_award_notice("");
					img_jiangli.setVisibility(View.GONE);
				}else
				{
					application.set_isHaveAward(true);
					application.set_award_notice(award_notice);
					img_jiangli.setVisibility(View.VISIBLE);
				}
				
				break;
			}
			case 701:
			{
				// Each fetched MessageInfo is examined; ct 4 and ct 5 carry JSON in txt whose int
				// type picks the reaction, and other ct values are passed over.
				if(specialMsgVec != null && specialMsgVec.size()>0 )
				{
					for(int i = 0;i<specialMsgVec.size();i++){
						MessageInfo model = (MessageInfo) specialMsgVec.get(i);
						if(model.ct == 4)
						{

							try{
								JSONObject js = new JSONObject(model.txt);
								int type = AndroidUtils.getJsonInt(js, "type", 0);
								String msgReason = AndroidUtils.getJsonString(js, "msg", "");
								
								switch(type)
								{
								// Type 32 shows the refusal notice, with the msg text in brackets
								// when present, and offers the orders tab.
								case 32:
								{
									Activity currentActivity32 = ((JoyeeApplication)getApplicationContext()).getCurrentActivity();
									if(msgReason.equals("")){
										ShowNoticeAndJump(currentActivity32,"帮客拒绝了您的购买要求，您可以电话联络对方询问或更换其他帮客的商品。是否跳转到我的订单页面?",true);
									}else
									{
										ShowNoticeAndJump(currentActivity32,"帮客拒绝了您的购买要求"+ "(:"+msgReason+")您可以电话联络对方询问或更换其他帮客的商品。是否跳转到我的订单页面?",true);
									}
									
									break;
								}
								// Type 33 shows the quote notice and offers the orders tab.
								case 33:
								{
									Activity currentActivity33 = ((JoyeeApplication)getApplicationContext()).getCurrentActivity();
									ShowNoticeAndJump(currentActivity33,"帮客已经接受了您的购买请求并给出了报价，请尽快做出同意或拒绝处理，否则该订单将自动失效。是否跳转到我的订单页面?",true);
									break;
								}
								// Type 5 only reloads orders while logged in.
								case 5:{
									if(application.get_isLogin())
										LoadSendingOrders();
									break;
								}
								}
							}catch (JSONException e)
							{
								e.printStackTrace();
							}
						}else if(model.ct == 5)
						{
							// The JSON fields are read with the defaults given: empty text for
							// msg, order_id and acc_uid, and 0 for cost.
							try {
								JSONObject js = new JSONObject(model.txt);
								int type = AndroidUtils.getJsonInt(js, "type", 0);
								String msgshow = AndroidUtils.getJsonString(js, "msg", "");
								String order_id = AndroidUtils.getJsonString(js, "order_id", "");
								float cost = AndroidUtils.getJsonFloat(js, "cost", 0);
								String acc_uid = AndroidUtils.getJsonString(js, "acc_uid", "");
								switch(type)
								{
								// Type 11: unread marks, with the tab mark only when settings is
								// not showing, a refusal notice, a row tagged true_reject holding
								// the fixed notice text, and an order reload.
								case 11:{
									if(pageindex != 4){
										tv_bottom_unread_4.setVisibility(View.VISIBLE);
									}
									tv_unread_system_top.setVisibility(View.VISIBLE);
									Activity currentActivity11 = ((JoyeeApplication)getApplicationContext()).getCurrentActivity();
									String noticeStr4 = "不好意思，对方拒绝被敲竹杠！";
									ShowNoticeAndJump(currentActivity11,noticeStr4,true);
									if(msgshow != null && order_id != null){
										Db_SystemMsg db_systemmsg = new Db_SystemMsg(Activity_Main.this);
										db_systemmsg.insert(noticeStr4, order_id, cost, acc_uid, "true_reject");
										db_systemmsg.closeDb();
									}
									
									if(application.get_isLogin())
										LoadSendingOrders();
									
									break;
								}
								// Type 10: unread marks, a row tagged true with the server text,
								// and an order reload; no dialog.
								case 10:{
									if(pageindex != 4){
										tv_bottom_unread_4.setVisibility(View.VISIBLE);
									}
									tv_unread_system_top.setVisibility(View.VISIBLE);
									if(msgshow != null && order_id != null){
										Db_SystemMsg db_systemmsg = new Db_SystemMsg(Activity_Main.this);
										db_systemmsg.insert(msgshow, order_id, cost, acc_uid, "true");
										db_systemmsg.closeDb();
									}
									if(application.get_isLogin())
										LoadSendingOrders();
									
									break;
								}
								// Type 13: cancellation notice and reload, then the order's stored
								// row is deleted by its numeric id and a cancel_order row without
								// order data is added; order_id has to parse as an int.
								case 13:{
									Activity currentActivity13 = ((JoyeeApplication)getApplicationContext()).getCurrentActivity();
									ShowNoticeAndJump(currentActivity13,"对方已经取消订单.",true);
									
									if(application.get_isLogin())
										LoadSendingOrders();
									
									if(msgshow != null && order_id != null){
										Db_SystemMsg db_systemmsg = new Db_SystemMsg(Activity_Main.this);
										db_systemmsg.delete(Integer.parseInt(order_id));
										db_systemmsg.insert(msgshow, "", 0, "", "cancel_order");
										db_systemmsg.closeDb();
									}
									break;
								}
								// Types 30 and 31 only reload orders.
								case 30:{
									if(application.get_isLogin())
										LoadSendingOrders();
									break;
								}
								case 31:{
									
									if(application.get_isLogin())
										LoadSendingOrders();
									break;
								}
								// Type 12: payment notice and order reload.
								case 12:{
									
									Activity currentActivity12 = ((JoyeeApplication)getApplicationContext()).getCurrentActivity();
									ShowNoticeAndJump(currentActivity12,"对方已经付款,敲竹杠成功.",true);
									
									if(application.get_isLogin())
										LoadSendingOrders();
									
									break;
								}
								// Type 20: notice, a direct switch to the orders tab, unread marks
								// and a row tagged false.
								case 20:{
									Activity currentActivity20 = ((JoyeeApplication)getApplicationContext()).getCurrentActivity();
									ShowNoticeAndJump(currentActivity20,"有人对你献殷勤,请查看你的订单!",true);
									onClick(layout_bottom_item2);
									if(pageindex != 4){
										tv_bottom_unread_4.setVisibility(View.VISIBLE);
									}
									tv_unread_system_top.setVisibility(View.VISIBLE);
									if(msgshow != null && order_id != null){
										Db_SystemMsg db_systemmsg = new Db_SystemMsg(Activity_Main.this);
										db_systemmsg.insert(msgshow, order_id, cost, acc_uid, "false");
										db_systemmsg.closeDb();
									}
									break;
								}
								// Type 21 broadcasts updateuserstate, which this activity's
								// receiver turns into GetUserStatus.
								case 21:{
									// 通知刷新用户状态
									Intent akintent = new Intent();
									akintent.setAction("com.evtetro.ddg.updateuserstate");			
									sendBroadcast(akintent);
									break;
								}
								// Type 40: level-up notice, a fresh award check, unread marks and
								// an update row keyed by getOutTradeNo instead of an order id.
								case 40:{
									Activity currentActivity40 = ((JoyeeApplication)getApplicationContext()).getCurrentActivity();
									ShowNoticeAndJump(currentActivity40,"恭喜你,你升级了!",true);
									CheckReward();
									if(pageindex != 4){
										tv_bottom_unread_4.setVisibility(View.VISIBLE);
									}
									tv_unread_system_top.setVisibility(View.VISIBLE);
									if(msgshow != null ){
										Db_SystemMsg db_systemmsg = new Db_SystemMsg(Activity_Main.this);
										db_systemmsg.insert(msgshow, getOutTradeNo(), 0, "", "update");
										db_systemmsg.closeDb();
									}
									
									break;
								}
								}
							}catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
				break;
			}
		 }
		 return false;
		}
	});
	
	// 按两次退出程序
	Handler mHandler = new Handler() {

		// Receives the delayed empty message sent by exit and closes the two-press window.
		public void handleMessage(Message msg) {

			isExit = false;
		}
	};
	private boolean isExit;
	/**
	 * Back goes through exit and reports false; other keys keep the base behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * A first back press shows a toast and arms isExit for 2000 ms; a second press inside that
	 * time stops the push service and calls the application's exit.
	 */
	public void exit() {

		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			PushManager.getInstance().stopService(getApplicationContext());	//如果退出程序,则停止个推推送服务
			JoyeeApplication.getInstance().exit();
		}
	}
		
		/**
		 * Offers the update found at startup. versionCanUse 2 gives a non-cancelable dialog whose
		 * choices are download or end the process; 1 gives a dialog that cancel dismisses; other
		 * values show nothing. pBar is prepared here with a dismiss listener that sets
		 * mdowncancel.
		 */
		private void showDialog(final AppVersion version) {
			pBar = new ProgressDialog(_context);
			pBar.setTitle("正在下载");
			pBar.setMessage("请稍候...");
			pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pBar.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					mdowncancel = true;
				}
			});
			if (version.versionCanUse == 2) { //更新
					Dialog_Model.Builder build = new Dialog_Model.Builder(_context);
					build.setCancelable(false);
					build.setMessage(version.verMessage);
					build.setTitle("发现新版本");
					build.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								String downloadString = version.downloadURL;
								pBar.show();
								downFile(downloadString);
							} catch (Exception e) {
								pBar.hide();
								dialog.dismiss();
								finish();
							}
						}
					});
					build.setNegativeButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pBar.hide();
							dialog.dismiss();
							System.exit(0);
						}
					});
					if (!isFinishing()) {
						Dialog_Model alert = build.create();
						if (!alert.isShowing()) {
							alert.show();
						}
					}
				
			} else if (version.versionCanUse == 1) { //下次再提醒
				
					
					Dialog_Model.Builder build = new Dialog_Model.Builder(_context);
					build.setMessage(version.verMessage);
					build.setTitle("发现新版本");
					build.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						try {
							String downloadString =version.downloadURL;
							dialog.dismiss();
							pBar.show();
							downFile(downloadString);
							} catch (Exception e) {
							}
						}
					});
					build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (pBar != null) {
								pBar.dismiss();
								pBar.hide();
								pBar = null;
							}
							dialog.dismiss();
						}
					});
					if (!isFinishing()) {
						Dialog_Model dialog = build.create();
						dialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
							}
						});
						dialog.show();
					}
				}
		}
		/** 文件下载相关 */
		private int fileSize;
		private ProgressDialog pBar ;
		/**
		 * Progress messages from the download thread; its codes 100 to 103 are separate from
		 * handler's, where 100 and 101 mean login and shop config.
		 */
		Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					fileSize = (Integer) msg.obj;
					// Sizes are shown in KB: a 5,242,880-byte file sets a maximum of 5120, and
					// 1,048,576 bytes read shows 1024.
					pBar.setMax(fileSize / 1024);	//设置进度条的总长度   1024为KB
					break;

				case 101:
					int downLoadFileSize = (Integer) msg.obj;
					pBar.setProgress(downLoadFileSize / 1024);
					break;
				case 102:
					Toast.makeText(_context, "下载完成", Toast.LENGTH_LONG).show();
					pBar.hide();
					update();
					break;
				// Cancelling finishes the activity only when the update is the mandatory kind,
				// versionCanUse 2.
				case 103:
					Toast.makeText(_context, "取消下载", Toast.LENGTH_LONG).show();
					pBar.hide();
					if(mAppVersion.versionCanUse == 2)
					{
						finish();
					}
					break;
				}
			}
		};

		/**
		 * These helpers post from the download thread to myHandler so that pBar changes on the
		 * main thread.
		 */
		void down() {
			Message msg = new Message();
			msg.what = 102;
			myHandler.sendMessage(msg);
		}
		
		void updatePbar(int value){
			Message msg = new Message();
			msg.what = 101;
			msg.obj = value;
			myHandler.sendMessage(msg);
		}
		
		void setPbarSize(int value){
			Message msg = new Message();
			msg.what = 100;
			msg.obj = value;
			myHandler.sendMessage(msg);
		}
		
		void setDownCancel(){
			Message msg = new Message();
			msg.what = 103;
			myHandler.sendMessage(msg);
		}
		
		/**
		 * Opens the package installer for the downloaded file, but first deletes it and stops with
		 * a toast when isSignedLikeInstalledApp rejects it. After starting the installer the
		 * process ends: restartPackage on SDK 1 to 7, killProcess and System.exit on later ones.
		 */
		void update() {
			File apkFile = new File(Environment.getExternalStorageDirectory() + "/ddg/"
					+ VersionName);
			if (!isSignedLikeInstalledApp(apkFile)) {
				if (apkFile.exists() && apkFile.isFile()) {
					apkFile.delete();
				}
				Toast.makeText(_context, "安装包校验失败", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			startActivity(intent);

			if (Build.VERSION.SDK.equals("1") || Build.VERSION.SDK.equals("2") || Build.VERSION.SDK.equals("3") || Build.VERSION.SDK.equals("4") || Build.VERSION.SDK.equals("5") || Build.VERSION.SDK.equals("6") || Build.VERSION.SDK.equals("7")) {
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				am.restartPackage(getPackageName());
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());

				System.exit(0);
			}

		}
		
		/**
		 * Accepts the archive only when it parses, has at least one signature, declares this app's
		 * package name, and its signature array equals the installed app's element by element in
		 * the same order.
		 */
		private boolean isSignedLikeInstalledApp(File apkFile) {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			try {
				PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
				return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
		
		/**
		 * Downloads url with a blocking HttpClient GET on a new thread, writing 1 KB chunks to the
		 * ddg folder on external storage, reporting size and progress through myHandler and
		 * calling down() at the end.
		 */
		public void downFile(final String url) {

			pBar = new ProgressDialog(_context); // 进度条，在下载的时候实时更新进度，提高用户友好度
			pBar.setTitle("正在下载");
			pBar.setMessage("请稍候...");
			pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pBar.setCancelable(false);
			pBar.show();
			new Thread() {
				public void run() {
					// Name and extension come from the url's last path segment: a url ending in
					// /files/client.apk gives fileName client, fileEx apk and VersionName
					// client.apk.
					String fileEx = url.substring(url.lastIndexOf(".") + 1,url.length()).toLowerCase();
					String fileName = url.substring(url.lastIndexOf("/") + 1,url.lastIndexOf("."));
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response;
					try {
						response = client.execute(get);
						HttpEntity entity = response.getEntity();
						long length = entity.getContentLength();
						// A length of -1, meaning the size is unknown, is still sent as the bar
						// size, but progress is posted only while length is positive.
						setPbarSize((int)length);
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						if (is != null) {
	
							VersionName = fileName + "." + fileEx;
							File dir = new File(Environment.getExternalStorageDirectory() + "/ddg");
							if(!dir.exists()){
								dir.mkdirs();
							}
							File file = new File(Environment.getExternalStorageDirectory() + "/ddg/"+ VersionName);
	
							// Any earlier file with that name is deleted before writing.
							if (file.exists() && file.isFile()) {
								file.delete();
							}
							fileOutputStream = new FileOutputStream(file);
	
							byte[] buf = new byte[1024];
							int ch = -1;
							int count = 0;
							// mdowncancel is checked after each read; when set, both streams are
							// closed, 103 is posted and the partial file stays on disk.
							while ((ch = is.read(buf)) != -1) {
								if(mdowncancel == true)
								{
									fileOutputStream.close();
									is.close();
									setDownCancel();
									return;
								}
								fileOutputStream.write(buf, 0, ch);
								count += ch;
								if (length > 0) {
									updatePbar(count);
								}
							}
							is.close();
						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						down();
	
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		
		/**
		 * 生成以时间开头的15位编号
		 */
		private String getOutTradeNo() {
			// Ten digits of month, day, hour, minute and second, followed by a random int, cut to
			// 15 characters: with 123456789 as the int, the 19-character key keeps the time part
			// and the digits 12345.
			SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
			Date date = new Date();
			String key = format.format(date);
			Random r = new Random();
			key = key + r.nextInt();
			return key.substring(0, 15);
		}
		
		
	private void SetLeftText(){
		super.setLeftButtonText("我的订单", true);
	}
	
	/**
	 * Fetches messages for user me and app _app; success stores specialMsgVec and posts 701,
	 * failure posts 702 with the error text.
	 */
	private void getSystemMsg(final String me, final String _app){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Request_QueryMsg request = new Request_QueryMsg(Activity_Main.this, me, _app);
				ResultPacket resultPacket = request.DealProcess();
				if(!resultPacket.getIsError()){
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 701;
					specialMsgVec = request.specialMsgVec;
					handler.sendMessage(message);
				}else
				{
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 702;
					message.obj = resultPacket.getDescription();
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * onRefreshComplete is called at once, while the reload it started is still running on its
	 * thread.
	 */
	@Override
	public void onRefresh() {
		LoadSendingOrders();
		list_sendOrders.onRefreshComplete();
	}
	
	@Override
	public void onLoadMore() {
		LoadSendingOrders();
	}
	
	/**
	 * Opens Activity_GuangyigB for one shop type with the static location and city; taps within
	 * 1000 ms of the previous one are ignored.
	 */
	class GuangyiguangClick implements OnClickListener{
		String name;
		String tid;
		public GuangyiguangClick(String name,String tid){
			this.name = name;
			this.tid = tid;
		}
		@Override
		public void onClick(View arg0) {
			if(CommonUtils.isFastDoubleClick1000()){
				return;
			}else{
				Intent intent = new Intent();
				intent.setClass(Activity_Main.this, Activity_GuangyigB.class);
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
				intent.putExtra("city", city);
				intent.putExtra("name", name);
				intent.putExtra("tid", tid);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		}
	}
	
	/**
	 * Pull-to-refresh header listener that reloads orders; the footer listener below has an empty
	 * body.
	 */
	class MyOrderOnHeaderRefresh implements OnHeaderRefreshListener {
		
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			LoadSendingOrders();
		}
}
	class MyOrderOnFooterRefresh implements OnFooterRefreshListener {  
	
	   @Override  
	   public void onFooterRefresh(PullToRefreshView view) {  
	   }
	}  
	
}
