/*
 * Wraps each subclass screen in a shared frame: a top bar with a title, left and right buttons and
 * a left text label, a progress spinner, and a full-screen overlay used for a grow-and-shrink
 * transition into the scan screen. A subclass passes its content group and bar settings through
 * the setters and then calls onCreate, which inflates the frame, moves the content into it and
 * wires the views. Taps on the left button, the left text and the title all go to
 * TopLeftButtonClick, and taps on the right button go to TopRightButtonClick; subclasses override
 * both. While the overlay is visible every touch is dropped, and the application is told which
 * instance is in the foreground.
 */
package com.evtetro.vch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.utils.MarketUtils;

public class Activity_Base extends Activity{

	/**
	 * Application singleton, fetched at the start of onCreate; ShowAni and the resume and pause
	 * bookkeeping read it, so none of them may run before onCreate.
	 */
	protected JoyeeApplication mMyApp;
	/**
	 * Group the subclass wants shown under the bar; it must be set before onCreate, which adds it
	 * to layout_content.
	 */
	private ViewGroup _contentLayout;
	private String _navTitle="";

	/**
	 * These show flags and the drawable ids below are read only once, in onCreate; changing them
	 * afterwards has no effect, so use ShowLeftButtonSetBG or ShowRightButtonSetBG then.
	 */
	private Boolean _isShowLeftButton=false;
	private int _leftButtonBG=0;
	protected ImageButton leftButton;
	private Boolean _isShowRightButton=false;
	private int _rightButtonBG=0;
	protected ImageButton rightButton;
	/**
	 * These four view fields are looked up at the end of onCreate and are null before it, so
	 * SetProgressBarShow, ShowTopLayout and ShowAni depend on onCreate having run.
	 */
	protected RelativeLayout layout_top;
	protected ProgressBar progressBar1;
	protected ImageView img_zhegai;
	protected AbsoluteLayout layout_zhegai;

	public void SetContentLayout(ViewGroup contentLayout)
	{
		_contentLayout = contentLayout;
	}

	public void SetNavTitle(String titleName)
	{
		_navTitle = titleName;
	}

	public void SetIsShowLeftButton(Boolean leftButtonIsVisibleBool)
	{
		_isShowLeftButton = leftButtonIsVisibleBool;
	}

	public void SetLeftButtonBG(int leftButtonBG)
	{
		_leftButtonBG = leftButtonBG;
	}

	public void SetIsShowRightButton(Boolean rightButtonIsVisibleBool)
	{
		_isShowRightButton = rightButtonIsVisibleBool;
	}

	public void SetRightButtonBG(int rightButtonBG)
	{
		_rightButtonBG = rightButtonBG;
	}

	public void ShowRightButtonSetBG(Boolean rightButtonIsVisibleBool,int rightButtonBG)
	{
		// The drawable is set as the view background, while ShowLeftButtonSetBG sets its drawable
		// as the button image instead.
		rightButton= (ImageButton) this.findViewById(R.id.btn_Right);
		if(rightButtonIsVisibleBool)
		{
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(rightButtonBG);
		}
		else
		{
			// INVISIBLE keeps the button's space in the bar, unlike the GONE used for the left
			// text.
			rightButton.setVisibility(View.INVISIBLE);
		}

	}

	public void ShowLeftButtonSetBG(Boolean leftButtonIsVisibleBool,int leftButtonBG)
	{
		leftButton= (ImageButton) this.findViewById(R.id.btn_Left);
		if(leftButtonIsVisibleBool)
		{
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setImageResource(leftButtonBG);
		}
		else
		{
			leftButton.setVisibility(View.INVISIBLE);
		}
	}
	TextView text_Left;
	ImageView img_left;
	/**
	 * Shows or removes the left label and its icon together; GONE takes them out of the layout.
	 * Each call sets a new click listener on the label that replaces the earlier one and routes to
	 * TopLeftButtonClick.
	 */
	public void setLeftButtonText(String text,boolean isshow){
		text_Left=(TextView) findViewById(R.id.text_left);
		img_left=(ImageView)findViewById(R.id.img_left);
		if(isshow){
			text_Left.setVisibility(View.VISIBLE);
			img_left.setVisibility(View.VISIBLE);
		}else{
			text_Left.setVisibility(View.GONE);
			img_left.setVisibility(View.GONE);
		}
		text_Left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TopLeftButtonClick();
			}
		});

		text_Left.setText(text);
	}
	/**
	 * Same as the two-argument form, but it also sets the icon drawable, even when isshow is
	 * false.
	 */
	public void setLeftButtonText(String text,boolean isshow,int leftButtonBG){
		text_Left=(TextView) findViewById(R.id.text_left);
		img_left=(ImageView)findViewById(R.id.img_left);
		if(isshow){
			text_Left.setVisibility(View.VISIBLE);
			img_left.setVisibility(View.VISIBLE);
		}else{
			text_Left.setVisibility(View.GONE);
			img_left.setVisibility(View.GONE);
		}
		text_Left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TopLeftButtonClick();
			}
		});


		img_left.setImageResource(leftButtonBG);
		text_Left.setText(text);
	}

	public void SetTitle(String titleName){
		TextView txt_title = (TextView) this.findViewById(R.id.txt_title);
		// setTextSize(float) takes scaled pixels, so the title is 23sp and follows the user's font
		// scale.
		txt_title.setTextSize(23);	
		txt_title.setText(titleName);
	}
	public void SetTitle(String titleName,Boolean isBig){
		TextView txt_title = (TextView) this.findViewById(R.id.txt_title);
		txt_title.setTextSize(23);	
		txt_title.setText(titleName);
	}


	/**
	 * Needs progressBar1 from onCreate; GONE frees the spinner's space rather than leaving a gap.
	 */
	public void SetProgressBarShow(boolean bool){
		if(bool){
			progressBar1.setVisibility(View.VISIBLE);
		}else{
			progressBar1.setVisibility(View.GONE);
		}

	}

	public void ShowTopLayout(boolean bool){
		if(bool)
		{
			layout_top.setVisibility(View.VISIBLE);
		}
		else
		{
			layout_top.setVisibility(View.GONE);
		}
	}
	/**
	 * Points to the most recent instance that ran onCreate or onRestart, and is null until one
	 * has.
	 */
	private static Activity_Base activity_Base=null;//静态实例
	public static Activity_Base getInstance()
	{return activity_Base;}

	/**
	 * When bool is true, the overlay image grows from a point near (x, y) to cover the screen and
	 * then the scan screen opens; when bool is false, the image shrinks back and the overlay is
	 * hidden. Both run for 500 ms, scale about the image centre and keep the final scale through
	 * setFillAfter.
	 */
	public void ShowAni(boolean bool, final int x, final int y) {
			if(!bool){
				// Scale 25 to 0: the 80 px image starts 2000 px across and collapses to nothing.
				ScaleAnimation scaleAnimation=new ScaleAnimation(25f, 0f, 25f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(500);
				scaleAnimation.setRepeatCount(0);
				scaleAnimation.setFillAfter(true);
				img_zhegai.startAnimation(scaleAnimation);
				scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// Clears the black backdrop that the grow branch left, so the screen
						// behind shows while the image shrinks.
						layout_zhegai.setBackgroundColor(getResources().getColor(R.color.transparent));
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {


						// Hiding the overlay here re-enables touches through dispatchTouchEvent.
						layout_zhegai.setVisibility(View.GONE);
					}
				});
			}else{

				// Made visible first so touches are blocked for the whole animation.
				layout_zhegai.setVisibility(View.VISIBLE);
				// Places an 80x80 image with its top-left corner at x and at y minus the main
				// activity's status bar height. For example, y 300 with a 60 px bar puts the top
				// at 240, and the image centre lands 40 px right of and below that corner.
				AbsoluteLayout.LayoutParams linearParams = new AbsoluteLayout.LayoutParams(80,80,x,y-MarketUtils.getStatusBarHeight(mMyApp.getmainActivity()));
				img_zhegai.setLayoutParams(linearParams);
				ScaleAnimation scaleAnimation=new ScaleAnimation(0f, 25f, 0f, 25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(500);
				scaleAnimation.setRepeatCount(0);
				scaleAnimation.setFillAfter(true);
				img_zhegai.startAnimation(scaleAnimation);
				scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Blackens the backdrop once the image fills the screen, then starts
						// Activity_ScanCode with the same x and y as extras. The intent is
						// addressed using the main activity as its context but is started from
						// this one.
						layout_zhegai.setBackgroundColor(getResources().getColor(R.color.black));
						Intent intent_scan=new Intent();
						Activity_Main temp=mMyApp.getmainActivity();

						intent_scan.setClass(temp,Activity_ScanCode.class);
						intent_scan.putExtra("x",x);
						intent_scan.putExtra("y",y);
						startActivity(intent_scan);
					}
				});
			}
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Returning false without calling super means no view receives the event, so the whole
		// screen ignores taps while the overlay is up.
		if(layout_zhegai.getVisibility()==View.VISIBLE){
			return false;
		}else{
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fetched first because the rest of the class reads mMyApp.
		mMyApp = JoyeeApplication.getInstance();

		getWindow().setSoftInputMode(      //软键盘不弹出
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Replaces any layout the subclass set before calling here; the stored content group is
		// then added into layout_content, which is why SetContentLayout must come first.
		setContentView(R.layout.activity_base);
		LinearLayout ly_Content=(LinearLayout)findViewById(R.id.layout_content);
		ly_Content.addView(_contentLayout);
		super.onCreate(savedInstanceState);
		// Records this instance as the one getInstance returns.
		activity_Base=this;

		//设置标题
		TextView txt_title = (TextView) this.findViewById(R.id.txt_title);
		txt_title.setText(_navTitle);
		// Tapping the title acts like the left button.
		txt_title.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				TopLeftButtonClick();

			}

		});

		leftButton= (ImageButton) this.findViewById(R.id.btn_Left);
		// Without the flag, the button keeps the visibility given in the layout resource; here the
		// drawable is used as a background.
		if(_isShowLeftButton)
		{
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setBackgroundResource(_leftButtonBG);
		}
		rightButton= (ImageButton) this.findViewById(R.id.btn_Right);
		if(_isShowRightButton)
		{
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(_rightButtonBG);
		}
		text_Left=(TextView) findViewById(R.id.text_left);
		img_left=(ImageView)findViewById(R.id.img_left);
		leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				TopLeftButtonClick();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				TopRightButtonClick();
			}
		});
		progressBar1=(ProgressBar) findViewById(R.id.progressBar1);
		layout_top=(RelativeLayout) findViewById(R.id.layout_top);
		layout_zhegai=(AbsoluteLayout) findViewById(R.id.layout_zhegai);
		img_zhegai=(ImageView) findViewById(R.id.img_zhegai);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Marks this as the application's current activity each time it comes to the front.
		mMyApp.setCurrentActivity(this);

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		activity_Base=this;
	}
	@Override
	protected void onPause() {
		// Cleared on pause as well as on destroy, so a paused instance stops being the current
		// one.
		clearReferences();
		super.onPause();
	}


	@Override
	protected void onDestroy() {
		clearReferences();
		super.onDestroy();
	}
	@Override
	protected void onStop(){
		super.onStop();
	}
	private void clearReferences() {
		// Clears only if the application still points at this instance, so a newer screen that
		// already registered in its onResume is left in place.
		Activity_Base currActivity = mMyApp.getCurrentActivity();
		if (currActivity != null && currActivity.equals(this))
			mMyApp.setCurrentActivity(null);
	}


	/**
	 * Hook for taps on the left button, the left text and the title; it is empty here and
	 * subclasses override it.
	 */
	public void TopLeftButtonClick() {
	}

	/**
	 * Hook for the right button; it is empty here.
	 */
	public void TopRightButtonClick() {
	}
}
