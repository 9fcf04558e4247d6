/*
 * Shows a column of tappable rows, one per item, and marks a randomly chosen set of them as
 * special. Tapping a row slides its image out, and a sound plays only if the row is special.
 * onCreate must run initParam before initData, and initData before initView, because the random
 * picks need the counts and the rows need the picks. Each row gets an equal share of the screen
 * height below the title area. The SoundPool loaded in initSound is released in onDestroy.
 */
package com.evtetro.vch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.utils.MarketUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class Activity_Game_Match extends Activity_Base {

	private Context _context;
	@SuppressWarnings("unused")
	private int screenWidth, screenHeight;

	private int defaultCount, specialCount;

	private SoundPool soundPool;// 声音池
	private HashMap<Integer, Integer> spMap;// 声音池中声音ID与自定义音频ID的Map
	private LinearLayout container;

	private HashMap<Integer, Integer> specialHM;// 特殊赋值

	@Override
	public void onCreate(Bundle savedInstanceState) {

		JoyeeApplication.getInstance().addActivity(Activity_Game_Match.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_game_match);

		container = (LinearLayout) findViewById(R.id.layout);
		SetContentLayout(container);

		super.onCreate(savedInstanceState);

		super.setLeftButtonText("分歧解决终端机", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);

		// _context is set before initSound, which loads the sound through it.
		_context = this;
		// 获取分辨率
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		screenWidth = mDisplayMetrics.widthPixels;
		screenHeight = mDisplayMetrics.heightPixels;

		initParam();
		initData();
		initSound();
		initView();

	}

	/**
	 * 初始化参数
	 */
	private void initParam() {

		// Here defaultCount is the total number of rows, plain and special together.
		defaultCount = getIntent().getIntExtra("defaultCount", 0);
		specialCount = getIntent().getIntExtra("specialCount", 0);
	}

	/**
	 * 初始化声音池工具
	 */
	public void initSound() {
		// 第一个参数：同一时间播放的声音数量
		// 第二个参数：声音的类型
		// 第三个参数：声音的品质
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		// 实例化
		spMap = new HashMap<Integer, Integer>();
		
		// 把声音资源添加到声音池种
		spMap.put(1, soundPool.load(_context, R.raw.aha, 1));
	}

	/**
	 * 播放声音
	 * 
	 * @param sound
	 *            播放的声音ID
	 * @param number
	 *            播放声音的次数 0表示播放1次,-1表示循环播放
	 */
	public void playSound(int sound, int number) {

		// 记载当前value的音频大小
		AudioManager am = (AudioManager) _context
				.getSystemService(Context.AUDIO_SERVICE);
		// Plays at the music stream's current relative volume; for example, level 7 of a maximum
		// of 15 gives 0.47 on both channels. The sound key must be one loaded in initSound, and
		// only 1 is.
		float audioMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		float volumeRatio = volumeCurrent / audioMaxVolume;

		soundPool.play(spMap.get(sound), volumeRatio, // 左声道音量
				volumeRatio, // 右声道音量
				1, // 优先级，0为最低
				number, // 播放次数，0为一次，-1为循环
				1); // 回放速度 0.5-2.0之间。 1 为正常速度
	}

	/**
	 * 初始化数据：随机挑选特殊位置
	 */
	private void initData() {

		// Keys are row indices from 0 to defaultCount-1; each value equals its key, and only key
		// membership is checked.
		specialHM = new HashMap<Integer, Integer>();

		for (int i = 0; i < specialCount; i++) {

			// Math.random() is in [0,1), so for 6 rows the cast yields 0 to 5. The retry below
			// ends only while a free index remains, so specialCount must not exceed defaultCount;
			// Activity_Game ensures this by sending the total.
			int index = (int) (Math.random() * defaultCount);
			// Repeats are detected by the map.
			while (specialHM.containsKey(index)) {
				index = (int) (Math.random() * defaultCount);
			}

			specialHM.put(index, index);
		}

	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		int tempH;

		// Row height is the screen height minus 60dp and the status bar, split evenly. For
		// example, if these are 1920, 180 and 72 px, six rows get 278 px each.
		tempH = (int) ((screenHeight - MarketUtils.dip2px(this, 60) - MarketUtils
				.getStatusBarHeight(this)) / defaultCount);

		for (int i = 0; i < defaultCount; i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_game_match, null);

			LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, tempH);

			layout.setLayoutParams(params);

			final ImageView img_match = (ImageView) view
					.findViewById(R.id.img_match);

			// The tag records whether the row is special and is checked when its animation ends.
			if (specialHM.containsKey(i)) {
				img_match.setImageResource(R.drawable.hc_special);
				img_match.setTag("1");
			} else {
				img_match.setImageResource(R.drawable.hc_default);
				img_match.setTag("0");
			}

			LinearLayout.LayoutParams params_img = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			final int x;

			// The plain image is decoded from its raw file to read its pixel width; special rows
			// use the same width.
			InputStream in = this.getResources().openRawResource(
					R.drawable.hc_default);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			x = bitmap.getWidth();
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Shifts the image left by two thirds of its width (300 px gives -200), so most of it
			// starts hidden.
			params_img.setMargins(-x * 2 / 3, 0, 0, 0);

			img_match.setLayoutParams(params_img);

			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each row reacts to one tap only.
					layout.setClickable(false);

					// Slides right by two thirds of the width plus 20 px (220 for a 300 px image);
					// fill-after keeps the image at its end position.
					TranslateAnimation animation = new TranslateAnimation(0, x
							* 2 / 3 + 20, 0, 0);
					animation.setDuration(500);// 设置动画持续时间
					animation.setRepeatCount(0);// 设置重复次数
					animation.setFillAfter(true);
					img_match.startAnimation(animation);

					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {

						}

						@Override
						public void onAnimationRepeat(Animation arg0) {

						}

						@Override
						public void onAnimationEnd(Animation arg0) {

							// The sound plays once, after the slide finishes, and only for special
							// rows.
							if (img_match.getTag().toString().equals("1")) {
								playSound(1, 0);
							}

						}
					});

				}
			});

			container.addView(view);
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

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Frees the loaded sounds; no playback is possible after this.
		soundPool.release();
		super.onDestroy();
	}

}
