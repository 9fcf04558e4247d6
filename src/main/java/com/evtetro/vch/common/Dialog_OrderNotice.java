/*
 * Shows a full-screen transparent dialog that spotlights one target view at a time. An image is
 * centred over the target, four views drawn with tishi_2 cover the areas above, below, left and
 * right of it, and a text label sits just below it. Builder.create spotlights a single view with
 * the message. Builder.createViews spotlights the first view of a list; each tap on the image or
 * the surrounding layout moves the same image, cover views and label to the next entry, tracked by
 * the static controlIndex. In create's dialog, or once every entry has been shown, a tap sends
 * BUTTON_POSITIVE to the listener set by setTishiButton.
 */
package com.evtetro.vch.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetro.vch.R;
import com.evtetro.vch.utils.MarketUtils;

import java.util.List;

/**
 * 当前类注释:订单状态提示
 */
@SuppressLint("CutPasteId")
public class Dialog_OrderNotice extends Dialog {
	/**
	 * Index of the next entry in Builder.views to spotlight. Because it is static, every builder
	 * and dialog of this class shares it, and each createViews call sets it back to 1.
	 */
	static int controlIndex=1; 

	public Dialog_OrderNotice(Context context, int theme) {
		super(context, theme);
	}

	public Dialog_OrderNotice(Context context) {
		super(context);
	}

	/**
	 * Collects the target view or views, the screen size and the density, then builds the dialog.
	 * Targets must already be laid out, because their positions and sizes are read with
	 * getLocationOnScreen, getWidth and getHeight at build time and on each tap, and width and
	 * height are 0 before layout.
	 */
	public static class Builder {
		Context context;
		/**
		 * Set only by createViews; create builds its own local dialog and leaves this field
		 * untouched.
		 */
		public Dialog_OrderNotice dialog;
		private String message;
		LayoutInflater inflater;
		private boolean cancelable = true;
		DialogInterface.OnClickListener ButtonClickListener;
		View layout;
		View view1;
		View view2;
		View view3;
		View view4;
		ImageView imageView;
		View view;
		/**
		 * Tour targets in display order; views.get(i) is labelled with viewStrings.get(i).
		 */
		List<View> views;
		int ScreenWidth;
		int ScreenHeight;
		/**
		 * Integer pixel-per-dp factor, used only in the label's x offset; at density 2,
		 * createViews places the label at ScreenWidth/4 - 20.
		 */
		int density;
		AbsoluteLayout layout1;
		AbsoluteLayout layout2;
		List<String> viewStrings;
		// this dialog's own label
		TextView textView;
		

		/**
		 * Single-target form, for create. views and viewStrings stay null here, so createViews
		 * cannot be used with a builder made this way.
		 */
		public Builder(Context context, View view, String msg, int ScreenWidth,
				int ScreenHeight, int density) {

			this.context = context;
			this.view = view;
			this.message = msg;
			this.ScreenWidth = ScreenWidth;
			this.ScreenHeight = ScreenHeight;
			this.density = density;
		}

		/**
		 * Tour form, for createViews. The list must not be empty, since its first entry becomes
		 * the initial target, and strs needs an entry for every view, because entry i of strs is
		 * the label shown for view i.
		 */
		public Builder(Context context, List<View> view, String msg, int ScreenWidth,
				int ScreenHeight, int density, List<String> strs) {

			this.context = context;
			this.views = view;
			this.view = view.get(0);
			this.message = msg;
			this.ScreenWidth = ScreenWidth;
			this.ScreenHeight = ScreenHeight;
			this.density = density;
			viewStrings=strs;
		}

		public boolean isCancelable() {
			return cancelable;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * Must be set before the dialog can be tapped, because every click handler calls this
		 * listener directly, passing the dialog and BUTTON_POSITIVE.
		 */
		public Builder setTishiButton(DialogInterface.OnClickListener listener) {
			this.ButtonClickListener = listener;
			return this;
		}

		/**
		 * Builds a dialog for the single target in view, labelled with message. Each tap on the
		 * image or the layout reports BUTTON_POSITIVE to the listener, which decides what happens
		 * to the dialog.
		 */
		public Dialog_OrderNotice create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Declared final so the click listeners below can capture it.
			final Dialog_OrderNotice dialog = new Dialog_OrderNotice(context, R.style.Transparent);
			dialog.setCancelable(cancelable);
			// 获得dialog的布局
			View layout = inflater.inflate(R.layout.dialog_tishi, null);
			// 添加到dialog中
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			// 获取控件
			ImageView imageView = (ImageView) layout.findViewById(R.id.img);
			AbsoluteLayout layout2 = (AbsoluteLayout) layout
					.findViewById(R.id.layout);

			// 获取控件在当前位置
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// 获得控件高度
			int ViewHeight = view.getHeight();
			// 获得控件宽度
			int ViewWidth = view.getWidth();

			// Measuring with UNSPECIFIED specs gives the image its natural size, since it is not
			// laid out yet and its getWidth/getHeight would still be 0.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);

			// 获取图片高度和宽度
			imageView.measure(w, h);
			int ImageHeight = imageView.getMeasuredHeight();
			int ImageWidth = imageView.getMeasuredWidth();

			// 状态栏高度
			int StatusBarHeight = MarketUtils.getStatusBarHeight(context);

			// 确定图片位置的差
			int width = location[0] - ((ImageWidth - ViewWidth) / 2);
			// Centres the image over the target. With the target at x 100 and width 80, and the
			// image 120 wide, the width just computed is 100 - (120-80)/2 = 80. With the target at
			// y 300 and height 40, an image 60 tall and a 50 px status bar, height = 300 - 50 - 10
			// = 240; the status bar is subtracted to turn the screen y into a y within the
			// dialog's layout.
			int height = location[1] - StatusBarHeight
					- ((ImageHeight - ViewHeight) / 2);

			// 设置图片位置
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, width, height);
			imageView.setLayoutParams(params);

			// 获得layout控件
			AbsoluteLayout layout1 = (AbsoluteLayout) layout
					.findViewById(R.id.layout);

			// view1
			AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0);
			// Top cover, full width, from y 0 down to the image's top edge (240 in the example).
			// Together with view2 to view4 it leaves only the image's rectangle uncovered.
			View view1 = new View(context);
			view1.setBackgroundResource(R.drawable.tishi_2);
			view1.setLayoutParams(params1);
			layout1.addView(view1);

			// view2
			AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.MATCH_PARENT,
					AbsoluteLayout.LayoutParams.FILL_PARENT, 0, height
							+ ImageHeight);
			// Bottom cover, starting at the image's bottom edge (240 + 60 = 300) and filling the
			// rest of the layout.
			View view2 = new View(context);
			view2.setBackgroundResource(R.drawable.tishi_2);
			view2.setLayoutParams(params2);
			layout1.addView(view2);

			// view3
			AbsoluteLayout.LayoutParams params3 = new AbsoluteLayout.LayoutParams(
					width, ImageHeight, 0, height);
			// Left cover, as tall as the image, on the image's row, and as wide as the image's x
			// offset (80 in the example).
			View view3 = new View(context);
			view3.setBackgroundResource(R.drawable.tishi_2);
			view3.setLayoutParams(params3);
			layout1.addView(view3);

			// view4
			AbsoluteLayout.LayoutParams params4 = new AbsoluteLayout.LayoutParams(
					ScreenWidth - width - ImageWidth, ImageHeight, width
							+ ImageWidth, height);
			// Right cover, from the image's right edge (80 + 120 = 200) to the screen edge; on a
			// 720 px screen it is 720 - 80 - 120 = 520 wide.
			View view4 = new View(context);
			view4.setBackgroundResource(R.drawable.tishi_2);
			view4.setLayoutParams(params4);
			layout1.addView(view4);

			// 文本提示
			textView = new TextView(context);
			textView.setBackgroundResource(R.drawable.groupback);
			textView.setText(message);
			// 设置字体大小
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

			// The label is half the screen wide and sits just below the image at x = ScreenWidth -
			// 220 * density. A 720 px screen at density 2 gives x 280, so the label runs to 640.
			AbsoluteLayout.LayoutParams params5 = new AbsoluteLayout.LayoutParams(
					ScreenWidth / 2,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					ScreenWidth - (density * 200) - (density * 20), height
							+ ImageHeight);
			textView.setLayoutParams(params5);
			layout1.addView(textView);

			// 点击事件
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			// layout2 is the same view as layout1, since both come from R.id.layout. A tap on it
			// that no child consumes, including taps on the cover views and the label, which have
			// no listeners, also reports BUTTON_POSITIVE.
			layout2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});

			dialog.setContentView(layout);
			return dialog;
		}
		
		/**
		 * Builds the tour dialog, showing views.get(0) with viewStrings.get(0). The image, cover
		 * views, label and layout are kept in builder fields so the click handlers can move them,
		 * and the dialog is stored in the public dialog field.
		 */
		public Dialog_OrderNotice createViews() {
			    inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			    // Replaces any dialog stored by an earlier createViews call on this builder.
			    dialog = new Dialog_OrderNotice(context, R.style.Transparent);
			    dialog.setCancelable(cancelable);
			    // each tour starts at its second target, the first being shown here
			    controlIndex = 1;
				// 获得dialog的布局
				layout = inflater.inflate(R.layout.dialog_tishi, null);
				// 添加到dialog中
				dialog.addContentView(layout, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

				// 获取控件
			    imageView = (ImageView) layout.findViewById(R.id.img);
			    layout2 = (AbsoluteLayout) layout.findViewById(R.id.layout);

				// 获取控件在当前位置
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				// 获得控件高度
				int ViewHeight = view.getHeight();
				// 获得控件宽度
				int ViewWidth = view.getWidth();

				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);

				// 获取图片高度和宽度
				imageView.measure(w, h);
				int ImageHeight = imageView.getMeasuredHeight();
				int ImageWidth = imageView.getMeasuredWidth();

				// 状态栏高度
				int StatusBarHeight = MarketUtils.getStatusBarHeight(context);

				// 确定图片位置的差
				int width = location[0] - ((ImageWidth - ViewWidth) / 2);
				int height = location[1] - StatusBarHeight
						- ((ImageHeight - ViewHeight) / 2);

				// 设置图片位置
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, width, height);
				imageView.setLayoutParams(params);

				// 获得layout控件
				layout1 = (AbsoluteLayout) layout.findViewById(R.id.layout);

				// view1
				AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0);
				view1 = new View(context);
				view1.setBackgroundResource(R.drawable.tishi_2);
				view1.setLayoutParams(params1);
				layout1.addView(view1);

				// view2
				AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.MATCH_PARENT,
						AbsoluteLayout.LayoutParams.FILL_PARENT, 0, height
								+ ImageHeight);
				view2 = new View(context);
				view2.setBackgroundResource(R.drawable.tishi_2);
				view2.setLayoutParams(params2);
				layout1.addView(view2);

				// view3
				AbsoluteLayout.LayoutParams params3 = new AbsoluteLayout.LayoutParams(
						width, ImageHeight, 0, height);
				view3 = new View(context);
				view3.setBackgroundResource(R.drawable.tishi_2);
				view3.setLayoutParams(params3);
				layout1.addView(view3);

				// view4
				AbsoluteLayout.LayoutParams params4 = new AbsoluteLayout.LayoutParams(
						ScreenWidth - width - ImageWidth, ImageHeight, width
								+ ImageWidth, height);
				view4 = new View(context);
				view4.setBackgroundResource(R.drawable.tishi_2);
				view4.setLayoutParams(params4);
				layout1.addView(view4);

				// 文本提示
				textView = new TextView(context);
				textView.setBackgroundResource(R.drawable.groupback);
				// The first label comes from viewStrings rather than message, which createViews
				// never reads.
				textView.setText(viewStrings.get(0));
				// 设置字体大小
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

				// Unlike in create, the label here sits near the middle: x = ScreenWidth/4 -
				// 10*density with width ScreenWidth/2. On a 720 px screen at density 2 that is 180
				// - 20 = 160, so it spans 160 to 520.
				AbsoluteLayout.LayoutParams params5 = new AbsoluteLayout.LayoutParams(
						ScreenWidth / 2,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						ScreenWidth / 4 - density*10, height
								+ ImageHeight);
				textView.setLayoutParams(params5);
				layout1.addView(textView);
				
				// 点击事件
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//最后一个点击关闭对话框
						if(views.size()<=controlIndex){
							// controlIndex has passed the last entry. With three views, the first
							// tap shows views[1], the second shows views[2], and the third lands
							// here. This code only notifies the listener and does not dismiss the
							// dialog itself.
							ButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}else{
							imageView = (ImageView) layout.findViewById(R.id.img);
							layout2 = (AbsoluteLayout) layout
							.findViewById(R.id.layout);

							// Reuses the existing image, cover views and label rather than adding
							// new ones, and repeats the centring and cover arithmetic for the new
							// target, measured at tap time.
							view = views.get(controlIndex);
							// 获取控件在当前位置
							int[] location = new int[2];
							view.getLocationOnScreen(location);
							// 获得控件高度
							int ViewHeight = view.getHeight();
							// 获得控件宽度
							int ViewWidth = view.getWidth();

							int w = View.MeasureSpec.makeMeasureSpec(0,
									View.MeasureSpec.UNSPECIFIED);
							int h = View.MeasureSpec.makeMeasureSpec(0,
									View.MeasureSpec.UNSPECIFIED);

							// 获取图片高度和宽度
							imageView.measure(w, h);
							int ImageHeight = imageView.getMeasuredHeight();
							int ImageWidth = imageView.getMeasuredWidth();
							
							// 状态栏高度
							int StatusBarHeight = MarketUtils.getStatusBarHeight(context);

							// 确定图片位置的差
							int width = location[0] - ((ImageWidth - ViewWidth) / 2);
							int height = location[1] - StatusBarHeight
									- ((ImageHeight - ViewHeight) / 2);

							// 设置图片位置
							AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
									AbsoluteLayout.LayoutParams.WRAP_CONTENT,
									AbsoluteLayout.LayoutParams.WRAP_CONTENT, width, height);
							imageView.setLayoutParams(params);

							// 获得layout控件
							layout1 = (AbsoluteLayout) layout.findViewById(R.id.layout);

							// view1
							AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(
									AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0);
							view1.setBackgroundResource(R.drawable.tishi_2);
							view1.setLayoutParams(params1);							

							// view2
							AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(
									AbsoluteLayout.LayoutParams.MATCH_PARENT,
									AbsoluteLayout.LayoutParams.FILL_PARENT, 0, height
											+ ImageHeight);
							view2.setBackgroundResource(R.drawable.tishi_2);
							view2.setLayoutParams(params2);	

							// view3
							AbsoluteLayout.LayoutParams params3 = new AbsoluteLayout.LayoutParams(
									width, ImageHeight, 0, height);
							view3.setBackgroundResource(R.drawable.tishi_2);
							view3.setLayoutParams(params3);		

							// view4
							AbsoluteLayout.LayoutParams params4 = new AbsoluteLayout.LayoutParams(
									ScreenWidth - width - ImageWidth, ImageHeight, width
											+ ImageWidth, height);
							view4.setBackgroundResource(R.drawable.tishi_2);
							view4.setLayoutParams(params4);	

							// 文本提示
							textView.setBackgroundResource(R.drawable.groupback);
							textView.setText(viewStrings.get(controlIndex));
							AbsoluteLayout.LayoutParams params5 = new AbsoluteLayout.LayoutParams(
						ScreenWidth / 2,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						ScreenWidth / 4 - density*10, height
								+ ImageHeight);
							textView.setLayoutParams(params5);
							// Incremented only after the new target is shown, so controlIndex
							// names the next entry rather than the one now on screen.
							controlIndex=controlIndex+1;
						}
					}
				});
				// Performs the same step as the image handler, so a tap on the image or anywhere
				// else in the layout advances the tour equally; both handlers share controlIndex
				// and the builder fields.
				layout2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//点击空白处：已到最后一个则关闭对话框，否则显示下一个
						if(views.size()<=controlIndex){
							ButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}else{

							// The new target's on-screen position is read now, so it reflects
							// where the view sits when the tap happens rather than when the dialog
							// was built.
							view = views.get(controlIndex);
							// 获取控件在当前位置
							int[] location = new int[2];
							view.getLocationOnScreen(location);
							// 获得控件高度
							int ViewHeight = view.getHeight();
							// 获得控件宽度
							int ViewWidth = view.getWidth();

							int w = View.MeasureSpec.makeMeasureSpec(0,
									View.MeasureSpec.UNSPECIFIED);
							int h = View.MeasureSpec.makeMeasureSpec(0,
									View.MeasureSpec.UNSPECIFIED);

							// 获取图片高度和宽度
							imageView.measure(w, h);
							int ImageHeight = imageView.getMeasuredHeight();
							int ImageWidth = imageView.getMeasuredWidth();
							
							// 状态栏高度
							int StatusBarHeight = MarketUtils.getStatusBarHeight(context);

							// 确定图片位置的差
							int width = location[0] - ((ImageWidth - ViewWidth) / 2);
							int height = location[1] - StatusBarHeight
									- ((ImageHeight - ViewHeight) / 2);

							// 设置图片位置
							AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
									AbsoluteLayout.LayoutParams.WRAP_CONTENT,
									AbsoluteLayout.LayoutParams.WRAP_CONTENT, width, height);
							imageView.setLayoutParams(params);

							// 获得layout控件
							layout1 = (AbsoluteLayout) layout.findViewById(R.id.layout);

							// view1
							AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(
									AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0);
							view1.setBackgroundResource(R.drawable.tishi_2);
							view1.setLayoutParams(params1);							

							// view2
							AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(
									AbsoluteLayout.LayoutParams.MATCH_PARENT,
									AbsoluteLayout.LayoutParams.FILL_PARENT, 0, height
											+ ImageHeight);
							view2.setBackgroundResource(R.drawable.tishi_2);
							view2.setLayoutParams(params2);	

							// view3
							AbsoluteLayout.LayoutParams params3 = new AbsoluteLayout.LayoutParams(
									width, ImageHeight, 0, height);
							view3.setBackgroundResource(R.drawable.tishi_2);
							view3.setLayoutParams(params3);		

							// view4
							AbsoluteLayout.LayoutParams params4 = new AbsoluteLayout.LayoutParams(
									ScreenWidth - width - ImageWidth, ImageHeight, width
											+ ImageWidth, height);
							view4.setBackgroundResource(R.drawable.tishi_2);
							view4.setLayoutParams(params4);	

							// 文本提示
							textView.setBackgroundResource(R.drawable.groupback);
							textView.setText(viewStrings.get(controlIndex));
							AbsoluteLayout.LayoutParams params5 = new AbsoluteLayout.LayoutParams(
						ScreenWidth / 2,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						ScreenWidth / 4 - density*10, height
								+ ImageHeight);
							textView.setLayoutParams(params5);
							controlIndex=controlIndex+1;
						}
					}
				});	
				
			// The dialog is returned without being shown; the caller shows it.
			dialog.setContentView(layout);
			return dialog;
		}

	}
}
