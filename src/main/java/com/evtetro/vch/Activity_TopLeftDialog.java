/*
 * Shows a city picker list. Cities come from the application's cached vector or, when that is
 * null, from a config request on a background thread; on success it caches both the city and
 * payment vectors in the application and then renders the list. Picking a city stores it in
 * ConfigEntity.city, saves the config, returns it as the "city" extra with RESULT_OK and closes
 * the screen. A failed request posts nothing, so the list stays empty.
 */
package com.evtetro.vch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.config.ConfigEntity;
import com.evtetro.vch.config.MyConfig;
import com.evtetro.vch.model.CityInfo;
import com.evtetro.vch.model.PaymentInfo;
import com.evtetro.vch.net.Request_Config;

import java.util.Vector;

public class Activity_TopLeftDialog extends Activity {
	ListView city_list;
	CityAdapter cAdapter;
	ConfigEntity configEntity;
	/**
	 * Read by position in the adapter and the click listener; it is set either from the cache or
	 * by the worker thread.
	 */
	public Vector<CityInfo> CityInfoVec;
	RelativeLayout layout;
	private JoyeeApplication application;
	public Vector<PaymentInfo> paymentInfos;
	
	/**
	 * Code 1 binds or refreshes the list, and code 100 caches the fetched data and then posts code
	 * 1. Returning false lets the Handler's own handleMessage run as well.
	 */
	Handler handler=new Handler(new Handler.Callback() {
		
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The adapter is created once; later code-1 messages only refresh it from
				// CityInfoVec.
				if(cAdapter==null){
					cAdapter=new CityAdapter(Activity_TopLeftDialog.this);
					city_list.setAdapter(cAdapter);
				}else{
					cAdapter.notifyDataSetChanged();
				}
				// Reinstalled on every code-1 message, replacing the previous listener.
				city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// ConfigEntity.city is static, and the configEntity loaded in onCreate is
						// what gets saved.
						ConfigEntity.city=CityInfoVec.get(position).city_Name;
						MyConfig.SaveConfig(Activity_TopLeftDialog.this, configEntity);
						Intent resultIntent =new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("city", CityInfoVec.get(position).city_Name);
						resultIntent.putExtras(mBundle);
						// The result is set before finish so the caller receives it.
						setResult(RESULT_OK,resultIntent);
						finish();
					}
				});   
				break;
			case 100:
				// Cached so that the next opening takes the init branch that skips the request.
				application.setCityInfoVec(CityInfoVec);
				application.setPaymentVec(paymentInfos);
				handler.sendEmptyMessage(1);
				break;
			}
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(Activity_TopLeftDialog.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the soft keyboard hidden when the window opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		application= JoyeeApplication.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topleftdialog);
	   city_list=(ListView) findViewById(R.id.city_list);
	   // Loaded before init because the item click saves this object.
	   configEntity=MyConfig.LoadConfig(Activity_TopLeftDialog.this);
	   init();
	}
	private void init() {
		if(application.getCityInfoVec()==null){
			GetConfig();
		}else{
			CityInfoVec=application.getCityInfoVec();
			handler.sendEmptyMessage(1);
		}
	}
	public void GetConfig() {
		new Thread() {
			public void run() {
				Request_Config request_Config = new Request_Config(
						Activity_TopLeftDialog.this);
				ResultPacket resultPacket = request_Config.DealProcess();
				// On error no message is sent, so the list is never bound.
				if (!resultPacket.getIsError()) {
					this.interrupt();
					Message message = new Message();
					message.what = 100;
					// Both vectors are assigned before sendMessage so code 100 caches the fetched
					// values.
					paymentInfos=request_Config.getPaymentInfoVec();
					CityInfoVec=request_Config.getCityInfoVec();
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	private class CityAdapter extends BaseAdapter{
		private LayoutInflater mInflater;

		private CityAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		public int getCount() {
			// Returns 0 while no cities are loaded, so the list shows nothing instead of failing.
			return CityInfoVec == null ? 0 : CityInfoVec.size();
		}

		public Object getItem(int position) {
			return CityInfoVec == null ? null : CityInfoVec.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		/**
		 * One holder field shared across calls, reassigned on each getView from a new or recycled
		 * row.
		 */
		private CityHolder holder;
		public View getView(int position, View convertView, ViewGroup arg2) {
			if (null == convertView) {
				holder = new CityHolder();
				convertView = mInflater.inflate(R.layout.item_city, null);
				holder.city = (TextView) convertView.findViewById(R.id.city);
				convertView.setTag(holder);
			} else {
				holder = (CityHolder) convertView.getTag();
			}
			CityInfo info = CityInfoVec.get(position);
			holder.city.setText(info.city_Name);
			
			return convertView;
		}

		class CityHolder {
			TextView city;
		}

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
