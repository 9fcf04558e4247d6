/*
 * Lets the user choose how many plain and special items the match screen will deal, each from 1 to
 * 10, and remembers the choice in the "setting" preferences. A stored 0, which is also what is
 * read when nothing was saved, becomes 5 plain and 1 special. Confirming saves both counts and
 * starts Activity_Game_Match. It passes the total as "defaultCount", so that screen's special
 * count never exceeds its item count.
 */
package com.evtetro.vch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetro.vch.common.JoyeeApplication;

public class Activity_Game extends Activity_Base implements View.OnClickListener {

	private ImageView img_default_js, img_default_zj, img_special_js,
			img_special_zj;
	private Button btn_ok;
	private TextView tv_default, tv_special;
	private int defaultCount, specialCount;

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		JoyeeApplication.getInstance().addActivity(Activity_Game.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_game);

		LinearLayout container = (LinearLayout) findViewById(R.id.layout);
		SetContentLayout(container);

		super.onCreate(savedInstanceState);

		super.setLeftButtonText("分歧解决终端机", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);

		// The counts are read before initView but shown only after it, because the TextViews are
		// looked up there.
		sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
		defaultCount = sp.getInt("defaultCount", 0);
		specialCount = sp.getInt("specialCount", 0);

		initView();

		if (defaultCount != 0)
			tv_default.setText("" + defaultCount);
		else {
			defaultCount = 5;
			tv_default.setText("" + defaultCount);
		}

		if (specialCount != 0)
			tv_special.setText("" + specialCount);
		else {
			specialCount = 1;
			tv_special.setText("" + specialCount);
		}

	}

	private void initView() {
		img_default_js = (ImageView) findViewById(R.id.img_default_js);
		img_default_zj = (ImageView) findViewById(R.id.img_default_zj);
		img_special_js = (ImageView) findViewById(R.id.img_special_js);
		img_special_zj = (ImageView) findViewById(R.id.img_special_zj);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		tv_default = (TextView) findViewById(R.id.tv_default);
		tv_special = (TextView) findViewById(R.id.tv_special);

		img_default_js.setOnClickListener(this);
		img_default_zj.setOnClickListener(this);
		img_special_js.setOnClickListener(this);
		img_special_zj.setOnClickListener(this);

		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The _js images decrement and the _zj images increment. The bounds keep each count within
		// 1 to 10; for example, at 10 further increments are ignored.
		switch (v.getId()) {
		case R.id.img_default_js:

			if (defaultCount > 1) {
				defaultCount--;
				tv_default.setText("" + defaultCount);
			}

			break;
		case R.id.img_default_zj:
			if (defaultCount < 10) {
				defaultCount++;
				tv_default.setText("" + defaultCount);
			}

			break;
		case R.id.img_special_js:

			if (specialCount > 1) {
				specialCount--;
				tv_special.setText("" + specialCount);
			}
			break;
		case R.id.img_special_zj:

			if (specialCount < 10) {
				specialCount++;
				tv_special.setText("" + specialCount);
			}
			break;

		case R.id.btn_ok:

			editor = sp.edit();
			editor.putInt("defaultCount", defaultCount);
			editor.putInt("specialCount", specialCount);
			// commit writes synchronously, so the stored counts are in place before the next
			// screen starts.
			editor.commit();

			Intent intent = new Intent();
			intent.setClass(Activity_Game.this, Activity_Game_Match.class);

			// The extra named defaultCount carries the total: 5 plain plus 1 special sends 6 rows,
			// 1 of them special.
			intent.putExtra("defaultCount", defaultCount + specialCount);
			intent.putExtra("specialCount", specialCount);

			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void TopLeftButtonClick() {
		finish();
		super.TopLeftButtonClick();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;

		// Back closes this screen directly and reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
