/*
 * Shows a full-screen gift popup where one tap claims a reward and, on success, shrinks the gift
 * image toward a target offset before closing. The click listener calls GetReward, which runs the
 * request on a worker thread and reports to the handler with code 200 or 999. Code 200 later posts
 * code 100, which dismisses the popup once the animation ends. Reward values pass between threads
 * through three instance fields that are set before the message is sent.
 */
package com.evtetro.vch.common;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.vch.R;
import com.evtetro.vch.model.UserInfo;
import com.evtetro.vch.net.Request_GetReward;

import java.util.HashMap;

/**
 * Gift popup that fetches a reward on tap, updates the cached user info, then animates the gift
 * toward (toX, toY) before closing. Outcome is reported by broadcasting "com.evtetro.ddg.gift" with
 * extra "error": 0 on back press, 1 on request failure.
 */
public class PopWindow_Gift {

	private Context _context;
	private JoyeeApplication application;
	
	private PopupWindow popupWindow;
	private RelativeLayout layout;
	private ImageView img_bg;
	private ImageView img_gift;

	/**
	 * Filled from the request on the worker thread and read by the handler only for code 200;
	 * before that message they mean nothing.
	 */
	private int jifen;
	private int score_p;
	private int star_p;
	
	private SoundPool soundPool;
	private HashMap<Integer, Integer> spMap;
	
	/**
	 * Pixel deltas from the gift image's starting position, used as the end point of the translate
	 * animation.
	 */
	private float toX;
	private float toY;
	private String notice;

	@SuppressWarnings("deprecation")
	public PopWindow_Gift(Context context, float toX, float toY, String notice) {
		this._context = context;
		this.toX = toX;
		this.toY = toY;
		this.notice = notice;
		this.application = JoyeeApplication.getInstance();
	
    	// The sound pool is built before any view exists, so the tap sound is registered before a
    	// click can reach playSound.
    	initSound();
    	
		initPopupWindows();
	}
	
    private void initPopupWindows(){
		View popupWindow_view = LayoutInflater.from(_context).inflate(R.layout.popwindow_gift, null);
		popupWindow_view.setFocusable(true);
		popupWindow_view.setFocusableInTouchMode(true);
		layout = (RelativeLayout)popupWindow_view.findViewById(R.id.layout);
		img_bg = (ImageView)popupWindow_view.findViewById(R.id.img_bg);
		img_gift = (ImageView)popupWindow_view.findViewById(R.id.img_gift);
		
		TextView tv_msg = (TextView)popupWindow_view.findViewById(R.id.tv_msg);
		tv_msg.setText(notice);	
		
		// The popup is full-screen and focusable, so the back key reaches the key listener set
		// below.
		popupWindow = new PopupWindow(popupWindow_view, 
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
     	
     	
     	popupWindow_view.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode==KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
					Intent intent = new Intent();
					intent.setAction("com.evtetro.ddg.gift");     
					intent.putExtra("error", 0);	
					_context.sendBroadcast(intent);
				}
				// Returning false leaves the back event unconsumed, so it still passes on after
				// the popup closes.
				return false;
			}
		});

     	// A tap starts the request thread and takes no further taps until an error gives them back.
     	layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				layout.setClickable(false);
				playSound(1, 0);
				GetReward();				
			}
		});
     	
    }
    
    private void GetReward() {
		new Thread( new Runnable() {
			public void run() {
  				
    			// DealProcess returns its result directly, so it runs off the main thread; the
    			// auth comes from the cached user info.
    			Request_GetReward request = new Request_GetReward(_context, application.get_userInfo().auth);
  				ResultPacket resPacket = request.DealProcess();  				
  				if (!resPacket.getIsError()) {
  					Thread.currentThread().interrupt();
  					Message message = new Message();
  		    		message.what = 200;
  		    		// The values are stored before sendMessage, so the handler reads the new
  		    		// totals when it handles code 200.
  		    		score_p = request.score_p;
  		    		jifen = request.jifen;
  		    		star_p = request.star_p;
  		    		handler.sendMessage(message);
  				}
  				else {
  					Thread.currentThread().interrupt();
  					Message message = new Message();
  		    		message.what = 999;
  		    		handler.sendMessage(message);
  				}
  			}
  		}).start();
    }
    
    /**
     * The no-argument Handler binds to the constructing thread's looper, so the constructor must
     * run on the main thread for the view calls here.
     */
    private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				popupWindow.dismiss();
				super.handleMessage(msg);
				break;
			case 200:
				// Clearing the award flag and notice marks the reward as claimed, and the new
				// totals overwrite the cached user info.
				application.set_isHaveAward(false);
				application.set_award_notice("");
				UserInfo info = application.get_userInfo();
				info.score_p = score_p;
				info.jifen = jifen;
				info.star_p = star_p;
				application.set_userInfo(info);
			
				// Both animations run for 2000 ms, so the gift moves by (toX, toY) while shrinking
				// to nothing around its top-left corner; fill-after holds the end state until
				// dismissal.
				TranslateAnimation animation = new TranslateAnimation(0 , toX , 0 , toY);
		        animation.setDuration(2000);
		        animation.setRepeatCount(0);
		        animation.setFillAfter(true);
		        
		        Animation scaleAnimation=new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);  
		        scaleAnimation.setDuration(2000);  
		        scaleAnimation.setRepeatCount(0);  
		        
		        // Passing false lets each child keep its own interpolator instead of sharing one.
		        AnimationSet mAnimationSet = new AnimationSet(false);  
		        mAnimationSet.addAnimation(scaleAnimation);  
		        mAnimationSet.setFillAfter(true);  
		        mAnimationSet.addAnimation(animation);
		        
		        img_gift.startAnimation(mAnimationSet);  
		        mAnimationSet.setAnimationListener(new Animation.AnimationListener() { 
		            @Override  
		            public void onAnimationEnd(Animation arg0) {  
		            	// A short-lived thread posts code 100, so the popup is dismissed in a
		            	// later handler pass, after this callback returns.
		            	new Thread(new Runnable() {
							
							@Override
							public void run() {
								Thread.currentThread().interrupt();
		  						Message message = new Message();
		  			    		message.what = 100;
		  			    		handler.sendMessage(message);							
							}
						}).start();
		            }  
		            @Override  
		            public void onAnimationRepeat(Animation arg0) {  
		            }  
		            @Override  
		            public void onAnimationStart(Animation arg0) {  
		            	
		            }  
		        });   
		        
				super.handleMessage(msg);
				break;
			case 999:	
				// On failure clicks are restored, the popup closes and error 1 is broadcast; no
				// cached state changes on this path.
				layout.setClickable(true);
				popupWindow.dismiss();
				Intent intent = new Intent();
				intent.setAction("com.evtetro.ddg.gift");     
				intent.putExtra("error", 1);	
				_context.sendBroadcast(intent);
				super.handleMessage(msg);
				break;
			default:
				break;
			}
		}
	};

	
    public boolean isShowing(){
    	return popupWindow.isShowing();
    }
    
	public void showPopupWindow(View view) {
		
		// Works as a toggle, so a call made while the popup is showing closes it.
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			
			// Posting delays the background rotation until the popup's views are attached.
			layout.post(new Runnable() {
				
				@Override
				public void run() {					
					Animation animation_Rotate = AnimationUtils.loadAnimation(_context, R.anim.xuanzhuan);
					img_bg.startAnimation(animation_Rotate);
				}
			});

		}
		else {
			popupWindow.dismiss();
		}
	}
	
	
	public void initSound() {
    	// Allows up to 5 concurrent streams on the music stream; key 1 is the only one registered,
    	// so it is the only valid argument to playSound.
    	soundPool = new SoundPool(5  , 
    			AudioManager.STREAM_MUSIC, 0);
    	spMap = new HashMap<Integer, Integer>();    	
    	spMap.put(1, soundPool.load(_context, R.raw.lingqu, 1));
	}
	
	public void playSound(int sound, int number) {
        AudioManager am = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
        float audioMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Plays at the current music level as a fraction of its maximum, e.g. 6 of 15 gives 0.4 on
        // both channels; number is the loop count, so 0 plays once.
        float volumeRatio = volumeCurrent / audioMaxVolume;
        soundPool.play(spMap.get(sound), volumeRatio, volumeRatio, 1, number,
                1);
	}

	
}
