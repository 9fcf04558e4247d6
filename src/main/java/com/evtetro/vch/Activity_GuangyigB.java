/*
 * Shows a list of nearby shops as cards, laid out in one, two or three columns. onCreate reads the
 * intent extras and the saved column count, starts the loading animation and calls Queryinfos.
 * Queryinfos runs Request_ShopAround on a worker thread and posts either message 101 with the shop
 * list or 999 with an error text to guangyiguanghandler, which runs on the thread that created the
 * activity. The handler builds the cards into the column layouts. TopRightButtonClick cycles the
 * column count and resends the cached list under 101, which rebuilds the cards without a new
 * request; dataLoadingOver blocks that while a request is running.
 */
package com.evtetro.vch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.ImageLoader;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.config.ConfigEntity;
import com.evtetro.vch.customview.MyScrollView;
import com.evtetro.vch.model.ProductOrOwnerInfo;
import com.evtetro.vch.model.ShopOwnerInfo;
import com.evtetro.vch.model.ShopOwnerInfos;
import com.evtetro.vch.net.Request_ShopAround;

public class Activity_GuangyigB extends Activity_Base implements View.OnClickListener,MyScrollView.OnScrollListener {

    /**
     * tid is static, so every instance shares it and it holds the value from the latest onCreate;
     * Queryinfos passes it to the request.
     */
    private static String tid = ""; private static String key;
	private LinearLayout layout_shoptypemeifuwu;
	private ScrollView guanyiguangScrollView;
	private ImageLoader xImageLoader;
	private View view_loading;
	private String fj_city;
	private double fj_lat;
	private double fj_lon;
	private String name;
	private LinearLayout layout_shoptypelist_col2;
	private LinearLayout layout_shoptypelist_col1;
	private LinearLayout layout_shoptypelist_col3;
	private ShopOwnerInfos ownerInfos;
	private AnimationDrawable loadAnimation;
	protected int currentScroll;
	/**
	 * Increased once for each ACTION_MOVE the scroll view receives.
	 */
	int index = 0;
	/**
	 * Ranges over 1 to 3. It starts at 2, is replaced by the saved "count" preference in onCreate,
	 * and is cycled by TopRightButtonClick.
	 */
	int columnCount = 2;
	/**
	 * False from Queryinfos until the handler finishes a 101 or 999 message; TopRightButtonClick
	 * does nothing while it is false.
	 */
	private Boolean dataLoadingOver = true;

	/**
	 * Returning false lets the Handler's own handleMessage run after this callback.
	 */
	private Handler guangyiguanghandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				view_loading.setVisibility(View.GONE);
				loadAnimation.stop();
				layout_shoptypelist_col1.removeAllViewsInLayout();
				layout_shoptypelist_col2.removeAllViewsInLayout();
				layout_shoptypelist_col3.removeAllViewsInLayout();
				// When the message comes from TopRightButtonClick, this is the same list object
				// being laid out again.
				ownerInfos = (ShopOwnerInfos) msg.obj;
				try {
					// A null or empty list shows layout_shoptypemeifuwu instead of cards.
					if (ownerInfos != null && ownerInfos.list.size()>0) {
						for (int i = 0; i < ownerInfos.list.size(); i++) {
							View view;
							if (columnCount == 1) {
								view = LayoutInflater.from(Activity_GuangyigB.this).inflate(R.layout.item_myserve_onecol, null);
							} else {
								view = LayoutInflater.from(Activity_GuangyigB.this).inflate(R.layout.item_myserve, null);
							}
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
							lp.setMargins(0, 0, 0, 10);
							view.setLayoutParams(lp);
							
							ShopOwnerInfo model = ownerInfos.list.get(i);
							String picUrl = ConfigEntity.url + model.logo;
							TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
							TextView tv_juli = (TextView) view.findViewById(R.id.tv_juli);
							TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
							// The tag carries only uid, copied from model.cid; ProductOrOwnClick
							// reads it when the card is tapped.
							final ProductOrOwnerInfo orinfo = new ProductOrOwnerInfo();
							orinfo.id = "";
							orinfo.uid = model.cid;
							view.setTag(orinfo);
							view.setOnClickListener(new ProductOrOwnClick());
							ImageView img_pic = (ImageView) view.findViewById(R.id.img_pic);
							img_pic.setTag(picUrl);
							
							// com_name is used unless it is exactly the empty string, in which
							// case name is shown.
							if ("".equals(model.com_name)) {
								tv_name.setText(model.name);
							} else {
								tv_name.setText(model.com_name);
							}
							tv_desc.setText(model.sign);
							// The shop's c_x and c_y go in as the first pair and the viewer's
							// location as the second; only the distance band matters.
							tv_juli.setText(workOutSpace(model.c_x, model.c_y,String.valueOf(fj_lat),String.valueOf(fj_lon)));
							tv_juli.setTextColor(Color.parseColor("#828282"));
							TextView tv_peisong = (TextView) view.findViewById(R.id.tv_peisong);
							// Exact double comparisons pick the text. 0.01 and 0.00 each get a
							// fixed label; any other value shows cost_price and free_price inside
							// the message.
							if(model.free_price == 0.01){
								tv_peisong.setText("免送货费");
							}
							else if(model.free_price == 0.00) {
								tv_peisong.setText("根据距离收取");
							}
							else{
								tv_peisong.setText("送货费"+model.cost_price + "元,满" + model.free_price + "元免");
							}
							
							// A remote logo is loaded only when both the base url and the logo are
							// non-empty; otherwise the default drawable is shown. The loader is
							// created with the first card's url and then reused for all later
							// cards.
							if (!"".equals(ConfigEntity.url) && !"".equals(model.logo)) {
								if (xImageLoader == null) {
									xImageLoader = new ImageLoader(Activity_GuangyigB.this,picUrl,true,2);
								}
								if(columnCount == 1){
									xImageLoader.DisplayImage(picUrl, img_pic,false);
								}
								else{
								   xImageLoader.DisplayImage(picUrl, img_pic,true);
								}
							} else {
								img_pic.setImageResource(R.drawable.mr);
							}
							
							 // One column puts every card in col1 and hides the other two.
							 if(columnCount == 1 ){
								layout_shoptypelist_col1.addView(view);
								LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
								lp1.setMargins(0,0,0, 0);
								layout_shoptypelist_col1.setLayoutParams(lp1);
								layout_shoptypelist_col1.setPadding(0,0,0, 0);
								layout_shoptypelist_col1.setVisibility(View.VISIBLE);
								layout_shoptypelist_col2.setVisibility(View.GONE);
								layout_shoptypelist_col3.setVisibility(View.GONE);
								}
								// Two columns use col1 and col3 and hide col2. Even indexes go to
								// col1 and odd ones to col3, so with 5 cards col1 gets 0, 2, 4 and
								// col3 gets 1, 3. After the last card, each used column gets a
								// footer.
								if( columnCount == 2){
								LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1);
								final float scale=getResources().getDisplayMetrics().density;
								layout_shoptypelist_col1.setLayoutParams(lp1);
								// scale is cast to int before multiplying, so a density of 2.75
								// gives a left padding of 2*10 = 20 px.
								layout_shoptypelist_col1.setPadding((int)scale*10,0,(int)scale*2,40);
								layout_shoptypelist_col1.setVisibility(View.VISIBLE);
								layout_shoptypelist_col2.setVisibility(View.GONE);
								layout_shoptypelist_col3.setVisibility(View.VISIBLE);	
								if ( i % 2 == 0 ){
								layout_shoptypelist_col1.addView(view);
								}
								else if ( i % 2 == 1 ){
								layout_shoptypelist_col3.addView(view);
								}
								if(i == ownerInfos.list.size() - 1){
								View view3 = LayoutInflater.from(Activity_GuangyigB.this).inflate(R.layout.product_item_footer, null);
							    layout_shoptypelist_col3.addView(view3);
								View view1 = LayoutInflater.from(Activity_GuangyigB.this).inflate(R.layout.product_item_footer, null);
							    layout_shoptypelist_col1.addView(view1);
								}
								}
								// Three columns deal cards round-robin, so with 7 cards col1 gets
								// 0, 3, 6, col2 gets 1, 4 and col3 gets 2, 5; each column then
								// gets a footer.
								if( columnCount == 3){
								LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1);
								final float scale=getResources().getDisplayMetrics().density;
								layout_shoptypelist_col1.setLayoutParams(lp1);
								layout_shoptypelist_col1.setPadding((int)scale*10,0,(int)scale*2,20);
								layout_shoptypelist_col1.setVisibility(View.VISIBLE);
								layout_shoptypelist_col2.setVisibility(View.VISIBLE);
								layout_shoptypelist_col3.setVisibility(View.VISIBLE);	
								if ( i % 3 == 0 ){
								layout_shoptypelist_col1.addView(view);
								}
								else if ( i % 3 == 1 ){
								layout_shoptypelist_col2.addView(view);
								}
								else if ( i % 3 == 2 ){
								layout_shoptypelist_col3.addView(view);
								}
								if(i == ownerInfos.list.size() - 1){
								View view3 = LayoutInflater.from(Activity_GuangyigB.this).inflate(R.layout.product_item_footer, null);
							    layout_shoptypelist_col3.addView(view3);
								View view1 = LayoutInflater.from(Activity_GuangyigB.this).inflate(R.layout.product_item_footer, null);
							    layout_shoptypelist_col1.addView(view1);
								View view2 = LayoutInflater.from(Activity_GuangyigB.this).inflate(R.layout.product_item_footer, null);
							    layout_shoptypelist_col2.addView(view2);
								}
								}
								// Runs once per card, so the layout_shoptypemeifuwu view stays
								// hidden whenever at least one card was built.
								layout_shoptypemeifuwu.setVisibility(View.GONE);
						}
					} else {
						layout_shoptypemeifuwu.setVisibility(View.VISIBLE);
					}
					// Reached only when the loop finishes; an exception skips it, and the flag
					// keeps its earlier value.
					dataLoadingOver = true;
				} catch (Exception e) {
					e.printStackTrace();
				}	
				break;
			// Error path: the text is the packet description from Queryinfos. isFinishing keeps
			// the dialog from being shown on an activity that is closing.
			case 999:
				view_loading.setVisibility(View.GONE);
				loadAnimation.stop();

				Dialog_Model.Builder builder = new Dialog_Model.Builder(Activity_GuangyigB.this);
				builder.setTitle("提示");
				builder.setCancelable(false);
				builder.setMessage(msg.obj.toString());
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) {
						dialog.dismiss();
					}
				});
				if (!isFinishing())
					builder.create().show();
				dataLoadingOver = true;
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_guangyig_b);
		RelativeLayout container = (RelativeLayout) findViewById(R.id.layout_gygb);
		SetContentLayout(container);
		
		super.SetIsShowRightButton(true);
		super.SetRightButtonBG(R.drawable.btn_colchange);
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("加载中", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		iniView();
		// Missing lat or lon extras default to 0, which makes Queryinfos fall back to the saved
		// location.
		fj_city = this.getIntent().getStringExtra("city");
		fj_lat = this.getIntent().getDoubleExtra("lat", 0);
		fj_lon = this.getIntent().getDoubleExtra("lon", 0);
		name = this.getIntent().getStringExtra("name");
		Activity_GuangyigB.tid = this.getIntent().getStringExtra("tid");
		super.setLeftButtonText(name, true);
		// This is the same preference file and key that TopRightButtonClick writes, so the chosen
		// layout carries over to later launches.
		SharedPreferences sp = getSharedPreferences("colcount", Context.MODE_PRIVATE);
		columnCount = sp.getInt("count",2);
		// The loader stays visible and animating until the handler handles a 101 or 999 message.
		view_loading.setVisibility(View.VISIBLE);
		loadAnimation.start();
		Queryinfos();
	}
	private void iniView() {
		layout_shoptypelist_col1 = (LinearLayout) findViewById(R.id.layout_shoptypelistcol1);
		layout_shoptypelist_col2 = (LinearLayout) findViewById(R.id.layout_shoptypelistcol2);
		layout_shoptypelist_col3 = (LinearLayout) findViewById(R.id.layout_shoptypelistcol3);
		layout_shoptypemeifuwu = (LinearLayout) findViewById(R.id.layout_shoptypemeifuwu);
		guanyiguangScrollView = (ScrollView) findViewById(R.id.scrollview);
		view_loading = findViewById(R.id.view_loading);
		// The animation is read back from the background and set to loop, so it runs until stop is
		// called.
		view_loading.setBackgroundResource(R.anim.loadinganimation);
		loadAnimation = (AnimationDrawable) view_loading.getBackground();
		loadAnimation.setOneShot(false);
		// The listener returns false, so counting moves does not stop the scroll view from
		// scrolling.
		guanyiguangScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					index += 1;
					break;

				default:
					break;
				}
				return false;
			}
		});
	}
	@Override
	public void onScroll(int scrollY) {

	}
	//请求数据
		private void Queryinfos() {
			// This runs on the UI thread because it touches views; only the request itself goes to
			// the worker thread.
			dataLoadingOver = false;
			layout_shoptypelist_col1.removeAllViewsInLayout();
			layout_shoptypelist_col2.removeAllViewsInLayout();
			layout_shoptypelist_col3.removeAllViewsInLayout();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// If either coordinate is exactly 0, all three location fields are reloaded
					// from the "location" preferences, with a fixed city name used when none is
					// saved. The worker writes these fields, and the UI thread reads them later in
					// the handler.
					if(fj_lat==0||fj_lon==0){
						SharedPreferences Locationsp = getSharedPreferences("location", Context.MODE_PRIVATE);  
						fj_lat = Locationsp.getFloat("splat", (float) 0.0);  
						fj_city = Locationsp.getString("spcity", "北京");   
						fj_lon = Locationsp.getFloat("splon", (float) 0.0);  
					}
					Request_ShopAround request = new Request_ShopAround(Activity_GuangyigB.this,String.valueOf(fj_lat),String.valueOf(fj_lon),fj_city,tid,key);
	             // DealProcess blocks the worker thread until the request returns.
	             ResultPacket packet = request.DealProcess();
			
					if (packet.getIsError()) {
						// This only sets the worker's own interrupt flag; the message is still
						// sent, and run returns right after.
						Thread.currentThread().interrupt();
						Message msg = new Message();
						msg.what = 999;
						msg.obj = packet.getDescription();
						guangyiguanghandler.sendMessage(msg);
					} else {
						Thread.currentThread().interrupt();
						Message msg = new Message();
						msg.what = 101;
						// request.infos becomes ownerInfos in the handler.
						msg.obj = request.infos;
						guangyiguanghandler.sendMessage(msg);
					}
				}
			}).start();
		}
		/**
		 * Degrees are scaled by 1E6 to integer microdegrees for GeoPoint, and DistanceUtil returns
		 * metres. Up to 500 m shows the 500 m label and up to 1000 m the 1 km label. Anything
		 * beyond shows whole kilometres, truncated, so 2750 m gives 2. A parse failure returns the
		 * default 1 km label.
		 */
		private String workOutSpace(String  myLat, String  myLon,String  yourLat, String yourLon) {
			String mSpaces="1公里";
			try {
				int myLat1=(int)(Double.parseDouble(myLat)*1E6);
				int  myLon1=(int)(Double.parseDouble(myLon)*1E6);
				GeoPoint  pt1 = new GeoPoint(myLat1,myLon1);
				    int yourLat1=(int)(Double.parseDouble(yourLat)*1E6);
				    int yourLon1=(int)(Double.parseDouble(yourLon)*1E6);
					GeoPoint pt2 = new GeoPoint(yourLat1,yourLon1);
					double iLes = DistanceUtil.getDistance(pt1, pt2);
					if (iLes<=500) {
						mSpaces="500米";
					}else if (iLes<=1000) {
						mSpaces="1公里";
					}else if (iLes>1000) {
						mSpaces="距离"+(int)(iLes/1000)+"公里";
					} 
				} catch (Exception e) {
				}
			return mSpaces;
		}
	private void SetProgressBar(boolean isProgress) {
		super.SetProgressBarShow(isProgress);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}
	// 返回
	@Override
	public void TopLeftButtonClick() {
		// finish is called before the base class handles the same click.
		finish();
		super.TopLeftButtonClick();
	}
	@Override
	public void TopRightButtonClick() {
		// Cycles 1→2→3→1: after 3 the increment gives 4, which resets to 1. commit saves the value
		// synchronously before the cached list is resent under 101 to rebuild the cards; a null
		// cache ends in the empty-list panel.
		if(dataLoadingOver){
			columnCount++;
			if(columnCount>3){				
			columnCount=1;
			}
			SharedPreferences sp = getSharedPreferences("colcount", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("count", columnCount);
			editor.commit();
			Message msg = new Message();
			msg.what = 101;
			msg.obj = ownerInfos;
			guangyiguanghandler.sendMessage(msg);
		}
	}
	// 商家点击
		class ProductOrOwnClick implements View.OnClickListener {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(Activity_GuangyigB.this, Activity_JingPingGouProduct_1.class);
				ProductOrOwnerInfo info = (ProductOrOwnerInfo) view.getTag();
				if (info == null) {
					info = new ProductOrOwnerInfo();
				}
				intent.putExtra("uid", String.valueOf(info.uid));
				startActivity(intent);
			}
		}
}
