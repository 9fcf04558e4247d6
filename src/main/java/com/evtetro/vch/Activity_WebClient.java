/*
 * Shows a web page whose address comes from the intent extra url, inside the base class's frame,
 * with JavaScript and zoom turned on. onCreate builds the frame and then passes the url to
 * showWebs, which loads it into home_webView and applies the settings; the back key and the
 * top-left button both close the activity.
 */
package com.evtetro.vch;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evtetro.vch.common.JoyeeApplication;

@SuppressLint("SetJavaScriptEnabled")
public class Activity_WebClient extends Activity_Base {
	LinearLayout layout;
	String url = "";
	LinearLayout.LayoutParams lp2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_webclient);
		layout = (LinearLayout) findViewById(R.id.web_layout);
		this.SetContentLayout(layout);
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("页面跳转", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		initView();
		 this.url = getIntent().getStringExtra("url");
		showWebs(url);
	}
	private void initView(){
		// Rebinds layout to another view; the base class has already received web_layout.
		layout = (LinearLayout)findViewById(R.id.layout);
	}

	private void showWebs(String url) {
		WebView web = (WebView) findViewById(R.id.home_webView);
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(url);
		web.setWebViewClient(new MyWebViewClient());

		WebSettings webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Lets page scripts call window.open without a user gesture.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		web.setWebViewClient(new WebViewClient());
		// 设置出现缩放工具
		 webSettings.setBuiltInZoomControls(true);
		// The built-in zoom controls have an effect only while zoom support is enabled.
		webSettings.setSupportZoom(true);
		webSettings.setSupportMultipleWindows(true);
		// 自适应屏幕
		webSettings.setUseWideViewPort(true);//开启页面适应Wide viewport
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
	}

	@Override
	public void TopLeftButtonClick() {
		finish();
		super.TopLeftButtonClick();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back closes the activity outright instead of stepping back through the WebView's page
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 本应用进行处理
			view.loadUrl(url);
			// Returning true tells the WebView that the app handled this navigation, after loading
			// the URL in the same view so links stay inside the app.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
	
		}
	}

}
