/*
 * Shows a web page under the shared top bar, with a back label that closes the screen. The address
 * is the postUrl3 string resource followed by the url extra, or by lisence.htm when that extra is
 * missing or empty.
 */
package com.evtetro.vch;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.evtetro.vch.common.JoyeeApplication;

public class Activity_Bkxieyi extends Activity_Base {
	private WebView webView;
	RelativeLayout layout_applay_bangke;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.activity_bkxieyi);
		layout_applay_bangke = (RelativeLayout) findViewById(R.id.bkxy);
		
		super.SetContentLayout(layout_applay_bangke);
		super.onCreate(savedInstanceState);
		super.setLeftButtonText(getResources().getString(R.string.apply_bangkexieyi), true);
		super.ShowLeftButtonSetBG(true,R.drawable.btn_top_left_2);
		
		Intent intent = getIntent();
		final String urlString = intent.getStringExtra("url");
		
		webView = (WebView) findViewById(R.id.webView1);
		try {
			if (urlString==null||urlString.length()==0) {
				webView.loadUrl(getResources().getString(R.string.postUrl3)+
						"lisence.htm");
			}else{
				webView.loadUrl(getResources().getString(R.string.postUrl3)+
						urlString);
			}
		} catch (Exception e) {
		}
	
	}

	/* (non-Javadoc)
	 * @see com.evtetro.vch.Activity_Base#TopLeftButtonClick()
	 */
	@Override
	public void TopLeftButtonClick() {
		// Closing the screen is the whole action; the base hook does nothing.
		finish();
		super.TopLeftButtonClick();
	}
}
