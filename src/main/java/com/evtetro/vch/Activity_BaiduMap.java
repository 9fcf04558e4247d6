/*
 * Lets the user pick or view a shop location on a Baidu map and returns the chosen point and
 * address to the caller. onCreate makes sure the shared map manager exists, then picks a starting
 * point from the intent. It uses a GPS fix when neither latitude nor city is given, a forward
 * geocode of the address when only the coordinates are missing, and otherwise a reverse geocode of
 * the given coordinates. Each address result lands in MyMKSearchListener, which recenters the map,
 * draws one marker and hands the address to the handler for the label.
 */
package com.evtetro.vch;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.MyPoiOverlay;

public class Activity_BaiduMap extends Activity_Base implements View.OnClickListener {
	JoyeeApplication app;
	MapView mMapView = null;
	MKSearch mSearch = null; 
	
	TextView searchkey_s;
	TextView but_ok;
	ImageView imag_return;
	
	private RelativeLayout layout_mapaction;
	
	//地址定位相关
	private static boolean isFirst =  true;
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	/**
	 * The first reverse-geocoded point after each onStart, kept as the target of the
	 * return-to-position button; it stays null until that result arrives.
	 */
	private GeoPoint pt;
	
	/**
	 * Input coordinates from the intent in degrees; 0 means not given, so an exact zero latitude
	 * is treated as missing.
	 */
	double lat = 0;
	double lon = 0;
	String city = "";
	String address = "";
	/**
	 * Latest reverse-geocode result shown in searchkey_s; the confirm button returns it and does
	 * nothing while it is null.
	 */
	MKAddrInfo res;
    /**
     * Runs label updates on the main thread; what 0 carries the MKAddrInfo posted by
     * onGetAddrResult.
     */
    Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
            case 0:
            	res = (MKAddrInfo) msg.obj;
        		searchkey_s.setText(res.strAddr +"");
                break;
            }
			return false;
		}
	});
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);
		app = (JoyeeApplication) this.getApplication();
		// The map manager lives on the application object, so it is created once and reused by
		// later instances; it is set up before the layout with the map view is inflated.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new JoyeeApplication.MyGeneralListener());
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_baidumap);
		LinearLayout _layout = (LinearLayout) this.findViewById(R.id.layout);		
		SetContentLayout(_layout);
		
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("标记店铺", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		
		//初始化控件
		initView();
		
		//初始化初数据
		try {
			// Missing extras give 0 for the coordinates and null for city and address, which the
			// branches below test for.
			lat = this.getIntent().getDoubleExtra("lat",0); 
			lon = this.getIntent().getDoubleExtra("lon",0); 
			city = this.getIntent().getStringExtra("city");
			address = this.getIntent().getStringExtra("address");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Example: lat 0 with a null city starts GPS; lat 0 and lon 0 with a city geocodes the
		// address; lat 31.2 and lon 121.5 become GeoPoint(31200000, 121500000) for a reverse
		// geocode.
		if(lat == 0 && (city == null || city.length() == 0)){
			//当GPS坐标以及城市都不存在时，则把地图移动到人当的位置
			createGps();
		}else if(lat == 0 && lon == 0){
			//当GPS坐标不存在时，则更加address匹配地址
			mSearch = new MKSearch();
			mSearch.init(app.mBMapManager,new MyMKSearchListener());
			mSearch.geocode(address, city);
			// Only a known address is being shown, so the title changes and the action bar holding
			// the confirm controls is hidden.
			super.setLeftButtonText("查看店铺位置", true);
			layout_mapaction.setVisibility(View.GONE);
		}else{
			//经纬度存在则执行以下语句
			mSearch = new MKSearch();
			mSearch.init(app.mBMapManager, new MyMKSearchListener());
			GeoPoint ptCenter = new GeoPoint((int)(lat * 1E6),(int)(lon * 1E6));// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
			mSearch.reverseGeocode(ptCenter);
		}	
		initMap();
	}

	private void initView(){
		but_ok = (TextView) findViewById(R.id.but_ok);
		but_ok.setOnClickListener(this);
		
		searchkey_s = (TextView) findViewById(R.id.searchkey_s);
		
		imag_return = (ImageView) findViewById(R.id.imag_return);
		imag_return.setOnClickListener(this);
		
		layout_mapaction = (RelativeLayout) findViewById(R.id.layout_mapaction);
	}
	
	private void initMap(){
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.getController().enableClick(true);
		mMapView.getController().setZoom(15);
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
	            // The new map center is looked up only on finger release, so one drag yields one
	            // request; returning false lets the map still handle the gesture itself.
	            case MotionEvent.ACTION_UP:			                
	            	GeoPoint pts = mMapView.getMapCenter();
					mSearch.reverseGeocode(pts);
	                break;
	            }
				return false;
			}
	    });

		// From here on, the touch listener, the return button and the location listener all use
		// this MKSearch instance.
		mSearch = new MKSearch();
		mSearch.init(app.mBMapManager, new MyMKSearchListener());
	}
	
	@Override
	public void onClick(View v) {
		Intent resultIntent = null;
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.but_ok:
			resultIntent = new Intent();
			bundle = new Bundle();
			// Confirming needs a non-blank label and a result; the point is sent back in degrees,
			// e.g. 31200000 microdegrees becomes 31.2.
			if (!"".equals(searchkey_s.getText().toString().trim())&& res != null) {
				bundle.putDouble("latitude", res.geoPt.getLatitudeE6() / 1e6);
				bundle.putDouble("longitude", res.geoPt.getLongitudeE6() / 1e6);
				bundle.putString("addr", res.strAddr);
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
			
			break;
		case R.id.imag_return:
			// Looking up pt again recenters the map on it and refreshes the label through the
			// address callback.
			if (pt != null) {
				mSearch.reverseGeocode(pt);
			}else{
				Toast.makeText(this, "返回当前位置失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**
	 * 创建gps定位
	 */
	private void createGps() {
		// Fixes arrive in MyLocationListener, which stops the client after the first fix it
		// handles.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		setLocationOption();
		mLocationClient.start();
	}
	
    /**
     * 返回Button事件处理（此处是执行返回按钮的事件重载）
     */
	@Override
    public void TopLeftButtonClick() {
		this.finish();
        super.TopLeftButtonClick();
    }
	
	@Override
	protected void onDestroy() {
		// The client may still wait for its first fix.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * Resets the static isFirst flag, so on each start the next fix triggers a lookup and the next
	 * reverse-geocode result becomes pt again; the flag is shared by every instance of this
	 * screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		isFirst = true;
	}

	/**
	 * 设置定位的相关参数
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开GPS。
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息。
		option.setAddrType("all");// 返回的定位结果包含地址信息。
		option.setCoorType("bd09ll");// 设置返回坐标的坐标类型。
		// 5000 ms between fixes; the listener stops the client while isFirst is set, so repeated
		// fixes matter only until then.
		option.setScanSpan(5000); //设置频率
		option.disableCache(true);// 禁止缓存定位数据
		option.setPoiNumber(5);// 设置POI最多返回多少
		option.setPoiDistance(1000);// POI查询距离
		option.setPoiExtraInfo(true);// 是否需要POI的电话和地址等详细信息
		mLocationClient.setLocOption(option);
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Converts the fix to microdegrees (degrees times 1E6) and reverse-geocodes it;
				// the resulting address callback then records pt and clears isFirst.
				if(isFirst){
					GeoPoint ptCenter = new GeoPoint((int)(location.getLatitude() * 1E6),(int)(location.getLongitude() * 1E6));// 用给定的经纬度构造一个GeoPoint，单位是微度  (度 * 1E6)
					mSearch.reverseGeocode(ptCenter);
					mLocationClient.stop();
					mSearch.reverseGeocode(ptCenter);
					mLocationClient.stop();
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	class MyMKSearchListener implements MKSearchListener {
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// Handles both geocode and reverse-geocode replies: every successful reply moves the
			// map and the marker, but only type 1 with an address updates pt and the label.
			if (error == 0 ) {
				mMapView.getController().animateTo(res.geoPt);
				// 1: 反地理编码结果
				if(res.type == 1 && res.strAddr != null ){
					if(isFirst){
						pt=res.geoPt;
						isFirst=false;
					}
					Message msg = new Message();
            		msg.obj = res;
            		msg.what = 0;
            		handler.sendMessage(msg);
				}
				ItemizedOverlay<OverlayItem> resgeo=new ItemizedOverlay<OverlayItem>(null,mMapView);
	            OverlayItem geoitem=new OverlayItem(res.geoPt,"",null);
				Drawable mark1 = getResources().getDrawable(R.drawable.dizhi);
	            mark1.setBounds(0, 0, mark1.getIntrinsicWidth(), mark1.getIntrinsicHeight());
	            geoitem.setMarker(mark1);
	            resgeo.addItem(geoitem);
                // Clearing first keeps a single marker on the map and replaces any earlier marker
                // or POI overlay.
                mMapView.getOverlays().clear();
                mMapView.getOverlays().add(resgeo);
                mMapView.refresh();
			}
		}
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			// Shows all POIs in one overlay and centers on the first one that has a point; a
			// failed search only shows a toast and logs.
			if (error == 0 && res != null ) {
				if(res.getCurrentNumPois() > 0){
					MyPoiOverlay poiOverlay = new MyPoiOverlay(Activity_BaiduMap.this, mMapView, mSearch);
	                poiOverlay.setData(res.getAllPoi());
	                mMapView.getOverlays().clear();
	                mMapView.getOverlays().add(poiOverlay);
	                mMapView.refresh();
	                for(MKPoiInfo info : res.getAllPoi())
	                {
	                	if(info.pt != null)
	                	{            		
	                		mMapView.getController().animateTo(info.pt);
	                		break;
	                	}	            	
	            	}
				}else{
					res.getCityListNum();
				}
			} else {
				Toast.makeText(Activity_BaiduMap.this,"您输入的信息未找到结果", Toast.LENGTH_SHORT).show();
				System.out.println("返回poi信息搜索的结果=抱歉，未找到结果==");
			}
		}
		
		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		}
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}
		
		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
			
		}
		
		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type,int error) {
		}		
	}
}
