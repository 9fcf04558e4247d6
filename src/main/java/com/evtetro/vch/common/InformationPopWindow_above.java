/*
 * Shows a full-screen popup with a title and a message, whose content panel pops in just above an
 * anchor view with a sound, and shrinks away on close. The constructor loads the sound and builds
 * the popup once. showPopupWindow shows it, or dismisses it at once if it is already up.
 * closePopupWindow, triggered by the back key or a background tap, runs the exit animation and
 * dismisses the popup at its end. All methods share the one popup, its views and the sound pool.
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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.vch.R;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class InformationPopWindow_above {
	
	private Context _context;
	private PopupWindow popupWindow;
	private String _title,_message;
	
	/**
	 * Allows up to 5 sounds at once; spMap maps key 1 to the id of the single sound loaded in
	 * InitSound.
	 */
	private SoundPool soundPool;
	private HashMap<Integer, Integer> spMap;
	private ImageView img_bg;
	private RelativeLayout layout_content;

	/**
	 * Measured after each show, once the panel has been laid out, and used to lift the panel above
	 * the anchor.
	 */
	private int layout_content_h;
	
	public InformationPopWindow_above(Context context, String title,String message) {
		_context = context;
		_title=title;
		_message=message;
		
		InitSound();
		initPopupWindows();
	}
	
	private void initPopupWindows() {
		View popupWindow_view = LayoutInflater.from(_context).inflate(
				R.layout.popwindow_info_above, null);
		popupWindow_view.setFocusable(true);
		popupWindow_view.setFocusableInTouchMode(true);
		
		TextView tv_title=(TextView) popupWindow_view.findViewById(R.id.tv_title);
		tv_title.setText(_title);
		
		TextView tv_msg=(TextView) popupWindow_view.findViewById(R.id.tv_msg);
		tv_msg.setText(_message);
		
		img_bg=(ImageView) popupWindow_view.findViewById(R.id.img_bg);
		layout_content=(RelativeLayout) popupWindow_view.findViewById(R.id.layout_content);
		 
		// A focusable popup receives key events, which the back-key listener below relies on.
		popupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow_view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closePopupWindow();
				}
				// Returning false leaves the back event unconsumed, so other handlers still see
				// it.
				return false;
			}
		});
		
		img_bg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				closePopupWindow();
			}
		});

	}

	public void InitSound() {
        //第一个参数：同时播放的流的最大数量。第二个参数：流的类型，一般为STREAM_MUSIC。第三个参数：采样率转换质量，当前没有效果，使用0作为默认值
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        spMap = new HashMap<Integer, Integer>();
        spMap.put(1, soundPool.load(_context, R.raw.s_bobo, 1));


    }
    /**
     * Plays at the ratio of the current music volume to the maximum, e.g. 6 of 15 gives 0.4 on
     * both channels; number is the loop count, so 0 plays the sound once.
     */
    public void playSound(int sound, int number) {
        AudioManager am = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);//获得AudioManager对象
        //返回当前AudioManager对象的最大音量值
        float audioMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //返回当前AudioManager对象的音量值
        float volumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        //为了使音量与当前手机音量相同
        float volumeRatio = volumeCurrent / audioMaxVolume;
        //参数依次为：声音ID、左声道音量、右声道音量、优先级、循环次数、速率
        soundPool.play(spMap.get(sound), volumeRatio,volumeRatio, 1, number, 1.0f);
    }
	
	public boolean isShowing() 
	{
		return popupWindow.isShowing();
	}
	
	/**
	 * The background fades over 500 ms while the panel grows to 1.3 times over 100 ms from its
	 * top-left corner, then shrinks to nothing over 200 ms, and only then is the popup dismissed.
	 */
	public void closePopupWindow() {
		AlphaAnimation animation_Alpha = new AlphaAnimation(1f, 0f);
		animation_Alpha.setDuration(500);
		animation_Alpha.setRepeatCount(0);
		animation_Alpha.setFillAfter(true);
		img_bg.startAnimation(animation_Alpha);

		ScaleAnimation animation_Scale = new ScaleAnimation(1.0f, 1.3f, 1.0f,	1.3f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation_Scale.setDuration(100);
		animation_Scale.setRepeatCount(0);
		animation_Scale.setFillAfter(true);
		layout_content.startAnimation(animation_Scale);
		animation_Scale.setAnimationListener(new ScaleAnimation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) 
			{
				ScaleAnimation animation_Scale1 = new ScaleAnimation(1.3f, 0f, 1.3f,	0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				animation_Scale1.setDuration(200);
				animation_Scale1.setRepeatCount(0);
				animation_Scale1.setFillAfter(true);
				layout_content.startAnimation(animation_Scale1);
				
				animation_Scale1.setAnimationListener(new ScaleAnimation.AnimationListener() {
					public void onAnimationStart(Animation animation) {}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationEnd(Animation animation) 
					{
						popupWindow.dismiss();
					}
				});
			}
		});
		
		
	}
	
	public void showPopupWindow(final View view) {
		// A second call while the popup is showing dismisses it right away, without the exit
		// animation.
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,0, 0);
			// Posting waits for the first layout pass, since the panel's height is still 0 just
			// after showAtLocation.
			layout_content.post(new Runnable(){
				public void run() {
					
					layout_content_h=layout_content.getHeight();
					
					AlphaAnimation animation_Alpha = new AlphaAnimation(0f, 1f);
					animation_Alpha.setDuration(500);
					animation_Alpha.setRepeatCount(0);
					animation_Alpha.setFillAfter(true);
					img_bg.setAnimation(animation_Alpha);
					
					int[] location = new int[2];
					view.getLocationOnScreen(location);
					
					// Place the content directly above the anchor view
					RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)layout_content.getLayoutParams();
					// The panel's left edge lines up with the anchor and its bottom meets the
					// anchor's top, e.g. an anchor at y 900 and a 200-pixel panel give a top
					// margin of 700.
					params.setMargins(location[0],location[1]-layout_content_h, 0, 0);
					layout_content.setLayoutParams(params);
					
			
			
					playSound(1, 0);
					
					// The panel scales from nothing to 1.3 times about its centre over 200 ms,
					// then the listener settles it back to full size over 100 ms for a bounce.
					ScaleAnimation animation_Scale = new ScaleAnimation(0.0f, 1.3f, 0.0f,1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animation_Scale.setDuration(200);
					animation_Scale.setRepeatCount(0);
					animation_Scale.setFillAfter(true);
					layout_content.setAnimation(animation_Scale);
					animation_Scale.setAnimationListener(new ScaleAnimation.AnimationListener() {
						public void onAnimationStart(Animation animation) {}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationEnd(Animation animation) 
						{
							ScaleAnimation animation_Scale1 = new ScaleAnimation(1.3f, 1.0f, 1.3f,	1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							animation_Scale1.setDuration(100);
							animation_Scale1.setRepeatCount(0);
							animation_Scale1.setFillAfter(true);
							layout_content.setAnimation(animation_Scale1);
						}
					});
						
					}
				});
			

		} else {
			popupWindow.dismiss();
		}
	
	}
}
