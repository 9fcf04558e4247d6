/*
 * Shows the about screen: the client version name, a debug marker, and one name/value row per
 * service entry held by the application object. onCreate sets up the title bar, reads the version
 * and the postUrl3 string resource, then calls initView before setView, because setView fills the
 * layout that initView looks up.
 */
package com.evtetro.vch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.model.ServiceInfo;
import com.evtetro.vch.utils.MarketUtils;

import java.util.Vector;

public class Activity_About extends Activity_Base {

	private LinearLayout layout_service;
	private JoyeeApplication application;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_about);
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.layout);
		this.SetContentLayout(layout);
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("关于我们", true);
		super.ShowLeftButtonSetBG(true,R.drawable.btn_top_left_2);
		application = JoyeeApplication.getInstance();
		
		initView();
		
		TextView tv_version = (TextView) this.findViewById(R.id.tv_version);
		String versionString = MarketUtils.GetClientVersionName(this);
		tv_version.setText(versionString);
		
		TextView tv_isdebug = (TextView) this.findViewById(R.id.tv_isdebug);
		String postUrl = this.getResources().getString(R.string.postUrl3);
		// The marker is shown only when the postUrl3 resource contains "cn"; otherwise it is set
		// to GONE so it takes no space in the layout.
		if (postUrl.contains("cn")) {
			tv_isdebug.setVisibility(View.VISIBLE);
		}else {
			tv_isdebug.setVisibility(View.GONE);
		}
		
		setView();
	}
	
	private void initView(){
		layout_service = (LinearLayout) findViewById(R.id.layout_service);
	}
	
	private void setView(){
		
		// Clears old rows first so repeated calls don't stack duplicates; a null or empty service
		// vector leaves the section empty. Each entry inflates one item_about row, e.g. name "A"
		// with val "1" shows "A:" and "1".
		layout_service.removeAllViewsInLayout();
		Vector<ServiceInfo> vec = application.get_serviceInfoVec();
		if (vec != null && vec.size() >0) {
			
			for (int i = 0; i < vec.size(); i++) {
				ServiceInfo Si = vec.get(i);
				
				View view = LayoutInflater.from(this).inflate(R.layout.item_about, null);
				
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
				
				tv_name.setText(Si.name+":");
				tv_value.setText(Si.val);
				
				layout_service.addView(view);
			}
		}else {
			return;
		}
	}

	@Override
	public void TopLeftButtonClick() {
		this.finish();
		super.TopLeftButtonClick();
	}
	

}
