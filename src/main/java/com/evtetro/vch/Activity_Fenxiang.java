/*
 * Reads the title and content extras once and shows the content. A tap on any listened view other
 * than btn_Cancel builds an ACTION_SEND plain-text intent and opens the system chooser titled with
 * the title.
 */
package com.evtetro.vch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Share: hands the "title" and "content" extras to any app that takes text (img_more), through
 * Android's send chooser.
 */
public class Activity_Fenxiang extends Activity implements View.OnClickListener {

	private String title;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fenxiang);
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		((TextView) findViewById(R.id.tv_content)).setText(content);
		findViewById(R.id.img_more).setOnClickListener(this);
		findViewById(R.id.btn_Cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button is checked by id, so every other view given this listener, here
		// img_more, shares.
		if (v.getId() == R.id.btn_Cancel) {
			finish();
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, content);
		startActivity(Intent.createChooser(send, title));
		// Finishing right after startActivity closes this screen while the chooser runs as its own
		// activity.
		finish();
	}
}
