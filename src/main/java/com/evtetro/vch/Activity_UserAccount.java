/*
 * Shows the signed-in user's balance figures in a list header above a paged ledger, and opens
 * order details, recharge, withdrawal and card settings from it. Each network request runs on a
 * short-lived background thread that posts its result to handler by message code: 0 for a ledger
 * page, 10 for order details and 1 for any failure. The fields loadtype and pagenum form the
 * shared paging state. onRefresh, the broadcast receiver and a successful recharge reset to page 1
 * as a refresh, while onLoadMore advances the page. The handler reads loadtype to decide whether
 * to rebuild the adapter or append rows, and the withdrawal button stays unclickable until the
 * first ledger reply has filled userAccountInfo.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.customview.DragListView;
import com.evtetro.vch.model.OrderDec;
import com.evtetro.vch.model.OrderDecs;
import com.evtetro.vch.model.UserAccountInfo;
import com.evtetro.vch.net.Request_Orderdec;
import com.evtetro.vch.net.Request_UserAccount;
import com.evtetro.vch.utils.MarketUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as the DragListView's refresh and load-more listener and as the click listener for the
 * header buttons and the info icon.
 */
@SuppressLint("SimpleDateFormat")
public class Activity_UserAccount extends Activity_Base implements DragListView.OnRefreshLoadingMoreListener,
View.OnClickListener{

	JoyeeApplication application; 
	private TextView tv_totalMoney,tv_frozenMoney,tv_zhichu,tv_shouru;
	private TextView tv_zhgl,tv_tixian,tv_chongzhi;
	private ImageView img_info;
	
	private DragListView list_zhangdan;
	private View headeview;
	/**
	 * pagenum is 1-based and is sent with pagerow, the number of rows asked for per page; a reply
	 * shorter than pagerow is treated as the last page.
	 */
	private int pagenum = 1;
	private int pagerow = 10;
	private int loadtype = 1;//加载类型:1第一次初始化 2刷新 3加载更多 
	/**
	 * Set from the clicked entry's type just before its order details are fetched.
	 */
	private int turnType = 1;
	private AccountAdapter myAdapter;
	/**
	 * The same list object the adapter was built on, so rows added to it appear after
	 * notifyDataSetChanged.
	 */
	private List<UserAccountInfo> showList;
	/**
	 * The latest page-1 reply; the header labels and the withdrawal button both read it, and it
	 * stays null until the first load succeeds.
	 */
	private UserAccountInfo userAccountInfo;
	
	MyBroadcastReceiver myBroadcast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);
		application = JoyeeApplication.getInstance();	
		// requestWindowFeature has to come before setContentView, or Android throws once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_useraccount);
		LinearLayout layout_accout = (LinearLayout)findViewById(R.id.layout_accout);
		this.SetContentLayout(layout_accout);
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("我的账户", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		
		//注册广播
		myBroadcast = new MyBroadcastReceiver();
		// Both filters go to the one receiver object, so the single unregisterReceiver in
		// onDestroy removes both.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evtetro.ddg.chongzhi");
		registerReceiver(myBroadcast, intentFilter);//接受充值成功的广播
		IntentFilter intentFilter_tixian = new IntentFilter();
		intentFilter_tixian.addAction("com.evtetro.ddg.tixian");
		registerReceiver(myBroadcast, intentFilter_tixian);//接受提现成功的广播

		// setHeadView must run first because initView attaches listeners to the header TextViews
		// it looks up; GetUserAccount then starts the first load with loadtype 1 and page 1.
		setHeadView();
		initView();
		GetUserAccount();
	}

	private void setHeadView(){
		list_zhangdan = (DragListView)findViewById(R.id.list_zhangdan);
		// Inflated with no parent, so it becomes the list's leading row instead of part of the
		// activity layout.
		headeview = getLayoutInflater().inflate(R.layout.myaccount_header, null);
		tv_totalMoney = (TextView)headeview.findViewById(R.id.tv_totalMoney);
		tv_frozenMoney = (TextView)headeview.findViewById(R.id.tv_frozenMoney);
		tv_zhichu = (TextView)headeview.findViewById(R.id.tv_zhichu);
		tv_shouru = (TextView)headeview.findViewById(R.id.tv_shouru);
		tv_tixian = (TextView)headeview.findViewById(R.id.tv_tixian);
		tv_zhgl = (TextView)headeview.findViewById(R.id.tv_zhgl);
		tv_chongzhi = (TextView)headeview.findViewById(R.id.tv_chongzhi);
		
		list_zhangdan.addHeaderView(headeview, null, false);//第二个参数是item数据项,第三个参数是否可被点击
	}
	
	private void initView(){
		img_info = (ImageView)findViewById(R.id.img_info);
		
		tv_zhgl.setOnClickListener(this);
		tv_tixian.setOnClickListener(this);
		// This has to follow setOnClickListener, which makes the view clickable again; withdrawal
		// reads userAccountInfo, which is null until handler case 0 enables the button.
		tv_tixian.setClickable(false);//异步获取到数据后再判断
		img_info.setOnClickListener(this);
		tv_chongzhi.setOnClickListener(this);
		
		list_zhangdan.setOnRefreshListener(this);
		list_zhangdan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int preindex, long arg3) {
				// Two list rows come before the ledger rows, one of them the account header, so
				// position 2 maps to showList index 0.
				int index = preindex - 2;
				UserAccountInfo model = showList.get(index);
				// Only entries whose orderId is above 0 open details; type 1 sets turnType to 2,
				// type 3 sets it to 1, and any other type keeps the previous value.
				if(model.orderId > 0){
					if(model.type.equals("1")){
						turnType = 2;
					}else if(model.type.equals("3")){
						turnType = 1;
					}
					GetOrderInfo(String.valueOf(model.orderId));
				}
			}
		});
	}
	/**
	 * 获取用户账户明细数据
	 */
	private void GetUserAccount(){
		// A missing user or an empty auth shows the auth error and returns before any thread
		// starts; pagenum and loadtype keep whatever the caller already set.
		if(JoyeeApplication.getInstance().get_userInfo() == null){
			Toast.makeText(Activity_UserAccount.this, getResources().getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
			return;
		}
		if("".equals(JoyeeApplication.getInstance().get_userInfo().auth)){
			Toast.makeText(Activity_UserAccount.this, getResources().getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
			return;
		}
		
		SetProgressBar(true);
		
		// The request runs off the main thread, and its result returns through handler, which was
		// created with the activity on the main thread and so runs its callback there.
		new Thread(){	
			public void run(){
				Request_UserAccount request = new Request_UserAccount(Activity_UserAccount.this,application.get_userInfo().auth,pagenum,pagerow);
				ResultPacket packet = request.DealProcess();
				if(!packet.getIsError()){//网络请求成功
					Thread.currentThread().interrupt();//关掉线程
					Message msg = new Message();
					msg.what = 0;
					msg.obj = request.getAccinfo();
					handler.sendMessage(msg);
				}else{//请求失败，显示错误信息
					Thread.currentThread().interrupt();//关掉线程
					Message msg = new Message();
					msg.what = 1;
					// arg1 = 1 marks the failure as the ledger's, which makes case 1 also end the
					// list's refresh and load-more indicators.
					msg.arg1 = 1;
					msg.obj = packet.getDescription();
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	/** 
	 * 获取订单详情
	 */
	private void GetOrderInfo(final String orderId){
		if(JoyeeApplication.getInstance().get_userInfo() == null){
			Toast.makeText(Activity_UserAccount.this, getResources().getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
			return;
		}
		if("".equals(JoyeeApplication.getInstance().get_userInfo().auth)){
			Toast.makeText(Activity_UserAccount.this, getResources().getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
			return;
		}
		SetProgressBar(true);
		new Thread(new Runnable() {
			public void run() {
				Request_Orderdec request = new Request_Orderdec(Activity_UserAccount.this,application.get_userInfo().auth,orderId);
				ResultPacket packet = request.DealProcess();
				if(!packet.getIsError()){//网络请求成功
					Thread.currentThread().interrupt();//关掉线程
					Message msg = new Message();
					// Code 10 carries the OrderDecs reply; a failure here uses code 1 with arg1
					// left at 0, so the ledger's indicators and page number are not touched.
					msg.what = 10;
					msg.obj = request.getInfo();
					handler.sendMessage(msg);
				}else{//请求失败，显示错误信息
					Thread.currentThread().interrupt();//关掉线程
					Message msg = new Message();
					msg.what = 1;
					msg.obj = packet.getDescription();
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	
	
	@Override
	public void TopLeftButtonClick() {
		finish();
		super.TopLeftButtonClick();
	}
	@Override
	public void TopRightButtonClick() {
		// Uses request code 10, the same code as the header's recharge button, so onActivityResult
		// treats both paths alike.
		Intent intent = new Intent();
		intent.setClass(this, Activity_ChongZhi.class);
		this.startActivityForResult(intent, 10);
	}
	private void SetProgressBar(boolean show)
	{
		super.SetProgressBarShow(show);
	}
	
	/**
	 * Every view update after a request happens here, switched on msg.what.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0://获取数据成功!
				SetProgressBar(false);
				tv_tixian.setClickable(true);
				// A first load or a refresh replaces everything: the header values and a new
				// adapter over the returned rows.
				if(loadtype == 1 || loadtype == 2){
					userAccountInfo = (UserAccountInfo)msg.obj;
					// canUseMoney is computed and not used. A balance or frozen value that is not
					// numeric still throws NumberFormatException here.
					float canUseMoney = Float.parseFloat(userAccountInfo.info_balance) - Float.parseFloat(userAccountInfo.frozen);
					tv_totalMoney.setText(userAccountInfo.info_balance);
					tv_frozenMoney.setText(userAccountInfo.frozen);
					tv_zhichu.setText(userAccountInfo.cost);
					tv_shouru.setText(userAccountInfo.income);
					// An empty page still sets an adapter over the empty list, which clears any
					// old rows, and skips the load-more setup.
					if(userAccountInfo.list.size() <= 0){
						list_zhangdan.onRefreshComplete();
						myAdapter = new AccountAdapter(Activity_UserAccount.this,userAccountInfo.list);
						list_zhangdan.setAdapter(myAdapter);
						break;
					}
					showList = userAccountInfo.list;//第一次，需要赋值给中间变量
					// With pagerow 10, a reply of 7 rows is taken as the last page and load-more
					// is hidden; a reply of 10 rows leaves load-more on.
					if(userAccountInfo.list.size() < pagerow){//获取数据小于每页需要加载的数目,下拉加载更多
						list_zhangdan.onLoadMoreComplete(true);
						list_zhangdan.goneLoadMore(true);
					}else{
						list_zhangdan.visibleLoadMore(true);
						list_zhangdan.onLoadMoreComplete(false);
					}
					list_zhangdan.onRefreshComplete();
					myAdapter = new AccountAdapter(Activity_UserAccount.this,userAccountInfo.list);
					list_zhangdan.setAdapter(myAdapter);
				}else if(loadtype == 3){
					// For a further page, the header keeps showing the page-1 values held in
					// userAccountInfo; accountInfo supplies only its rows.
					UserAccountInfo accountInfo = (UserAccountInfo)msg.obj;
					float canUseMoney = Float.parseFloat(accountInfo.info_balance) - Float.parseFloat(accountInfo.frozen);
					tv_totalMoney.setText(userAccountInfo.info_balance);
					tv_frozenMoney.setText(userAccountInfo.frozen);
					tv_zhichu.setText(userAccountInfo.cost);
					tv_shouru.setText(userAccountInfo.income);
					List<UserAccountInfo> tempList = accountInfo.list;
					if(tempList.size() < pagerow){//获取数据小于每页需要加载的数目,下拉加载更多
						list_zhangdan.onLoadMoreComplete(true);
						list_zhangdan.goneLoadMore(true);
					}else{
						list_zhangdan.onLoadMoreComplete(false);
					}
					// Appends to the list held from page 1, which the adapter shows, so the list keeps
					// its scroll position.
					for (int i = 0; i < tempList.size(); i++) {
						showList.add(tempList.get(i));
					}
					myAdapter.notifyDataSetChanged();
				}
				break;
			case 1://请求失败，显示错误信息
				SetProgressBar(false);
				Dialog_Model.Builder builder = new Dialog_Model.Builder(Activity_UserAccount.this);
				builder.setTitle("提示");
				// For both request kinds, obj holds the packet's error description.
				builder.setMessage(msg.obj.toString());
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// Adding a dialog window for an activity that is finishing can throw, so the
				// dialog is shown only while the activity is live.
				if (!isFinishing())
					builder.create().show();
				if (msg.arg1 == 1) {
					// The ledger's own request: its indicators end, and a failed page is asked for again.
					list_zhangdan.onRefreshComplete();
					if (loadtype == 3) {
						// If loading page 3 fails, pagenum drops back to 2, so the next load-more
						// asks for page 3 again.
						pagenum = pagenum - 1;
						list_zhangdan.onLoadMoreComplete(false);
					}
				}
				break;
			case 10:
				SetProgressBar(false);
				OrderDecs decs = (OrderDecs)msg.obj;
				OrderDec order = decs.info;
				Intent intent = new Intent(Activity_UserAccount.this, Activity_JingPinGou.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", order);
				intent.putExtras(bundle);
				intent.putExtra("type", 3);
				intent.putExtra("useraccount", "true");
				// CLEAR_TOP with SINGLE_TOP means that if the detail activity is already in the
				// task, the activities above it are closed and that instance gets the intent
				// through onNewIntent instead of being recreated.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			default:
				break;
			}
			// Returning false also lets the Handler's own handleMessage run, and a plain Handler
			// does nothing there.
			return false;
		}
	});
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the account screen and consumes the key; every other key goes to the base
		// class.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			finish();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	public class AccountAdapter extends BaseAdapter{

		private Context _context;
		private LayoutInflater _mInflater;
		private List<UserAccountInfo> _list;
		/**
		 * Replaced on every getView call, so this starting instance is never read.
		 */
		private MyHolder holder = new MyHolder();
		public AccountAdapter(Context context,List<UserAccountInfo> list) {
			super();
			this._context = context;
			this._mInflater = LayoutInflater.from(_context);
			this._list = list;
		}
		
		@Override
		public int getCount() {
			return _list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row's UserAccountInfo; item clicks go to showList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserAccountInfo model = _list.get(position);
			// A recycled row keeps its holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = _mInflater.inflate(R.layout.item_account, null);
				holder = new MyHolder();
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
				holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}
			
			// If ctime fails to parse, begincal keeps the current time.
			Calendar begincal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 try {
				Date date = sdf.parse(model.ctime);
				begincal.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			} 
			Calendar endcal = Calendar.getInstance();
			endcal.setTime(new Date());
			long diff = MarketUtils.dateDiff("dd", begincal, endcal);
			// A difference of 0, 1 or 2 days gets the labels today, yesterday and the day before;
			// anything else shows the date.
			if(diff == 0){
				holder.tv_time.setText("今天");
			}else if(diff == 1){
				holder.tv_time.setText("昨天");
			}else if(diff == 2){
				holder.tv_time.setText("前天");
			}else{
				// Characters 5 to 9 of the yyyy-MM-dd HH:mm:ss form are the MM-dd part, so ctime
				// must be at least 10 characters long.
				holder.tv_time.setText(model.ctime.substring(5, 10));
			}
			holder.tv_money.setVisibility(View.VISIBLE);
			if(model.type.equals("1")){//收入
				holder.tv_money.setText("￥" + (model.from_balance + model.from_zfb + model.from_wx));
				holder.tv_money.setTextColor(Color.parseColor("#18a30d"));
				holder.img_head.setImageResource(R.drawable.income);
			}else if(model.type.equals("3")){//支出
				holder.tv_money.setText("-￥" + (model.from_balance + model.from_zfb + model.from_wx));
				holder.tv_money.setTextColor(getResources().getColor(R.color.red));
				holder.img_head.setImageResource(R.drawable.pay);
			}else if(model.type.equals("7")){//收入
				holder.tv_money.setText("￥" + (model.from_balance + model.from_zfb + model.from_wx));
				holder.tv_money.setTextColor(Color.parseColor("#18a30d"));
				holder.img_head.setImageResource(R.drawable.income);
			}else if(model.type.equals("6")){
				// Type 6 hides the amount; every row shows it again first. Types not listed keep
				// the amount and icon of the recycled row.
				holder.tv_money.setVisibility(View.INVISIBLE);
				holder.img_head.setImageResource(R.drawable.pay);
			}
			holder.tv_des.setText(model.subj);
			return convertView;
		}
		/**
		 * Holds the four row views, cached on each row through setTag.
		 */
		public class MyHolder {
			public TextView tv_time,tv_money,tv_des;
			public ImageView img_head;
		}
	}
	@Override
	public void onRefresh() {
		// A pull-down refresh goes back to page 1, and the handler rebuilds the adapter for
		// loadtype 2.
		loadtype = 2;
		pagenum = 1;
		GetUserAccount();
	}
	@Override
	public void onLoadMore() {
		loadtype = 3;
		// Asks for the next page; a failed request lowers pagenum again.
		pagenum = pagenum + 1;
		GetUserAccount();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {	
		case 10://从充值页面返回
			if (resultCode == RESULT_OK) {
				// The ledger reloads from page 1 only when recharge returns RESULT_OK with result
				// set to ok.
				String result = data.getExtras().getString("result");// 得到新Activity返回的值
				if ("ok".equals(result)) {
					loadtype = 2;
					pagenum = 1;
					GetUserAccount();
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This one call removes both the recharge and the withdrawal filters.
		this.unregisterReceiver(myBroadcast);
	}
public class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A receiver registered this way runs on the main thread, so it changes loadtype and
			// pagenum on the same thread that the handler reads them from.
			String action = intent.getAction();//获取action
			if(action.equals("com.evtetro.ddg.chongzhi")){//充值成功
				loadtype = 2;
				pagenum = 1;
				// A recharge or a withdrawal resets to page 1 as a refresh.
				GetUserAccount();
			}
			if(action.equals("com.evtetro.ddg.tixian")){//提现成功,重新获取数据
				loadtype = 2;
				pagenum = 1;
				GetUserAccount();
			}
		}
    	
    }
	@Override
	public void onClick(View v) {
	switch (v.getId()) {
		case R.id.tv_zhgl://账户管理
			Intent intent = new Intent();
			intent.setClass(this, Activity_CardSetting.class);
			startActivity(intent);
			break;
		case R.id.tv_tixian://提现
			// Withdrawal opens only for an account whose isbind is 1; any other value sends the
			// user to card settings.
			if(userAccountInfo.isbind == 1){
				Intent tx_intent = new Intent();
				tx_intent.setClass(this, Activity_TiXian.class);
				// The amount passed on is the balance less the frozen amount, so a balance of
				// 100.50 with 20.00 frozen gives 80.5.
				double temp = Double.parseDouble(userAccountInfo.info_balance) - Double.parseDouble(userAccountInfo.frozen);
				tx_intent.putExtra("balance", temp);
				tx_intent.putExtra("lv", userAccountInfo.lv);
				startActivity(tx_intent);
			}else{
				Intent intent2 = new Intent();
				intent2.setClass(this, Activity_CardSetting.class);
				startActivity(intent2);
			}
			break;
		case R.id.img_info://说明信息
			// The soft keyboard is closed before the popup, which is anchored to img_info.
			MarketUtils.closeInput(this);
			MarketUtils.ShowInformationPopWindow(this,this, img_info, "冻结金额说明", "冻结金额是指您账户中暂时不能动用的部分金额（暂时不能用于支付和提现），如抢单时冻结的临时保证金，如正在提现还未到账的金额等。");
			break;
		case R.id.tv_chongzhi://充值
			Intent intent_chongzhi = new Intent();
			intent_chongzhi.setClass(this, Activity_ChongZhi.class);
			this.startActivityForResult(intent_chongzhi, 10);
			break;
		default:
			break;
		}
	}
}
