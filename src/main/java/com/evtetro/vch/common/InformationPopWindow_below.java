/*
 * Shows a full-screen popup with a title and a message, whose content panel sits just below a
 * given anchor view, and plays a short sound and pop-in animations when it appears. The
 * constructor loads the sound into a SoundPool and inflates the layout once. showPopupWindow then
 * toggles the popup, and closePopupWindow plays fade and shrink animations and dismisses the
 * window only when the last one ends. layout_bg is the backdrop, which fades and closes the popup
 * on tap; layout_content is the panel that scales. Both are set in initPopupWindows, which the
 * constructor runs before show or close can be called.
 */
package com.evtetro.vch.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.vch.R;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class InformationPopWindow_below {

	/**
	 * Created once in initPopupWindows and reused for every show and close, so the same title and
	 * message appear each time.
	 */
	private PopupWindow popupWindow;
	private RelativeLayout layout_bg;
	private RelativeLayout layout_content;
	private Context _context;
	private String _title;
	private String _message;
	private SoundPool soundPool;
	/**
	 * Maps the sound number passed to playSound to the ID that SoundPool.load returned; only key 1
	 * is filled.
	 */
	private HashMap<Integer, Integer> spMap;

	public InformationPopWindow_below(Context con, String title, String message) {
		_context = con;
		_title = title;
		_message = message;
		// Both setup steps read _context, so it is assigned first.
		InitSound();
		initPopupWindows();
	}

	public void InitSound() {
		// 生成一个SoundPool对象，指定播放多个音频的共享
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		// 创建HashMap对象
		spMap = new HashMap<Integer, Integer>();
		// 生成需要播放的音频流id
		spMap.put(1, soundPool.load(_context, R.raw.s_bobo, 1));
	}

	/**
	 * 
	 * @param sound
	 *            第几个叮咚声音
	 * @param number
	 *            播放次数 0为声音一次，-1为循环
	 */
	public void playSound(int sound, int number) {
		// Only sound 1 is registered in spMap, so any other number makes get return null, which
		// fails when unboxed for play.
		AudioManager am = (AudioManager) _context
				.getSystemService(Context.AUDIO_SERVICE);
		// 返回当前AudioManager对象的最大音量值
		float audioMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 返回当前AudioManager对象的音量值
		float volumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Plays at the music stream's current level as a fraction of its maximum: volume 6 of 15
		// gives 0.4 on both channels.
		float volumeRatio = volumeCurrent / audioMaxVolume;
		// 参数：1、需要播放的音频资源的ID 2、左声道音量 3、右声道音量 4、优先级，0为最低 5、重复次数，-1为可无限循环
		// 6、回放速度，0.5~2.0之间。1为正常速度
		soundPool.play(spMap.get(sound), volumeRatio, volumeRatio, 1, number,
				1);
	}

	private void initPopupWindows() {
		// 获取自定义布局文件的视图
		View popupWindow_view = LayoutInflater.from(_context).inflate(
				R.layout.popwindow_info_below, null);
		// Focus on the root view is what lets the key listener below receive the back key while
		// the popup is up.
		popupWindow_view.setFocusable(true);
		popupWindow_view.setFocusableInTouchMode(true);

		TextView tv_title = (TextView) popupWindow_view
				.findViewById(R.id.tv_title);
		tv_title.setText(_title);

		TextView tv_msg = (TextView) popupWindow_view.findViewById(R.id.tv_msg);
		tv_msg.setText(_message);

		layout_bg = (RelativeLayout) popupWindow_view
				.findViewById(R.id.layout_bg);
		layout_content = (RelativeLayout) popupWindow_view
				.findViewById(R.id.layout_content);

		
		// Fills the whole window so layout_bg can cover the screen as a tap-to-close backdrop; the
		// true flag makes the popup focusable so it takes key events.
		popupWindow = new PopupWindow(popupWindow_view, android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow_view.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back starts the animated close; returning false leaves the event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closePopupWindow();
                } 
				return false;
			}
		});
		
		// Taps on the backdrop close the popup with the same animation as the back key.
		layout_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closePopupWindow();
			}
		});
		
	}
	
	public boolean isShowing() {
		return popupWindow.isShowing();
	}
	
	/**
	 * Two animations start together: the backdrop fades out over 500 ms while the panel grows to
	 * 1.3 times in 100 ms. The growth's end listener then shrinks the panel from 1.3 to 0 in 200
	 * ms, and that listener dismisses the window about 300 ms after the call.
	 */
	public void closePopupWindow() {
		AlphaAnimation animation_Alpha = new AlphaAnimation(1, 0);
		animation_Alpha.setDuration(500);
		animation_Alpha.setRepeatCount(0);
		// fillAfter keeps the backdrop fully transparent once the fade ends, so it does not snap
		// back before dismissal.
		animation_Alpha.setFillAfter(true);
		layout_bg.startAnimation(animation_Alpha);
		
		ScaleAnimation animation_Scale = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animation_Scale.setDuration(100);
		animation_Scale.setRepeatCount(0);
		animation_Scale.setFillAfter(true);
		layout_content.startAnimation(animation_Scale);
		animation_Scale.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				
				ScaleAnimation animation_Scale = new ScaleAnimation(1.3f, 0f, 1.3f, 0f,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				animation_Scale.setDuration(200);
				animation_Scale.setRepeatCount(0);
				animation_Scale.setFillAfter(true);
				layout_content.startAnimation(animation_Scale);
				animation_Scale.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Dismissal waits for the shrink to end so the whole shrink is seen before
						// the window goes.
						popupWindow.dismiss();
					}
				});
				
			}
		});
	}

	// 显示popWindow
	public void showPopupWindow(View parent) {

		// Toggles: a call while the popup is showing dismisses it at once, with no close animation
		// and no sound.
		if (!popupWindow.isShowing()) {
			// Shown at the window origin with no gravity; the panel's margins, set below, give its
			// real position.
			popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
			AlphaAnimation animation_Alpha = new AlphaAnimation(0, 1);
			animation_Alpha.setDuration(500);
			animation_Alpha.setRepeatCount(0);
			animation_Alpha.setFillAfter(true);
			// setAnimation, unlike startAnimation, attaches the fade to run when the backdrop is
			// next drawn, which happens right after showing.
			layout_bg.setAnimation(animation_Alpha);

			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			// Measures the panel at its natural size before its layout params are changed.
			layout_content.measure(w, h);
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout_content
					.getLayoutParams();
			// Puts the panel's top-left at the anchor's left edge, just under its bottom: an
			// anchor at screen (40, 300) with height 60 gives margins left 40, top 360.
			params.setMargins(location[0], location[1] + parent.getHeight(), 0, 0);
			layout_content.setLayoutParams(params);

			// Sound 1 is the only one loaded; 0 repeats means it plays once.
			playSound(1, 0);

			// Pop-in in two steps: the panel grows from nothing to 1.3 times in 200 ms, then the
			// end listener settles it back to 1 in 100 ms, giving a short overshoot.
			ScaleAnimation animation_Scale = new ScaleAnimation(0f, 1.3f, 0f,
					1.3f, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0);
			animation_Scale.setDuration(200);
			animation_Scale.setRepeatCount(0);
			animation_Scale.setFillAfter(true);
			layout_content.setAnimation(animation_Scale);
			animation_Scale.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					
					ScaleAnimation animation_Scale = new ScaleAnimation(1.3f, 1f, 1.3f,
							1f, Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0);
					animation_Scale.setDuration(100);
					animation_Scale.setRepeatCount(0);
					animation_Scale.setFillAfter(true);
					layout_content.setAnimation(animation_Scale);
				}
			});
			
		} else {
			popupWindow.dismiss();
		}
	}

}
