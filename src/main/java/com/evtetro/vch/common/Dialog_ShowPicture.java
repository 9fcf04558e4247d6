/*
 * Shows a full-screen product dialog with a title, a price, a count, a scrollable description and
 * a remotely loaded picture, plus cancel, add and delete buttons. Callers build a Builder with the
 * product data, register listeners through the chainable setters, then call create(). create()
 * inflates the layout, fills the views, starts the picture download and wires each button to its
 * listener. After create(), the public count, tv_count and img_del fields still point at the views
 * of the last dialog that Builder made.
 */
package com.evtetro.vch.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.vch.R;

public class Dialog_ShowPicture extends Dialog{
	public Dialog_ShowPicture(Context context) {
		super(context);
	}

	public Dialog_ShowPicture(Context context, int themeResId) {
		super(context, themeResId);
	}
	/**
	 * Holds the product data and the button listeners until create() reads them, so setters must
	 * be called before create().
	 */
	public static class Builder {
		private Context context;
		private Activity activity;
		private String title,price,des,picUrl;
		/**
		 * Quantity written into tv_count; when it is 0 at create time, both the count text and the
		 * delete button are hidden.
		 */
		public int count;
		private boolean cancelable=true;
		DialogInterface.OnClickListener cancelButtonClickListener;
		DialogInterface.OnClickListener addButtonClickListener;
		DialogInterface.OnClickListener delButtonClickListener;
		private ImageButton img_cancel,img_add;
		public ImageButton img_del;
		public TextView tv_count;
		/**
		 * Created on the first create() call and reused by later calls on the same Builder.
		 */
		private ImageDownloader mDownloader;
		
		/**
		 * The context is cast to Activity inside create(), so it must be an Activity; the separate
		 * activity argument is only handed to the image downloader.
		 */
		public Builder(Context context,Activity activity,String title,String price,int count,String des,String picUrl) {
			this.context = context;
			this.activity=activity;
			this.title=title;
			this.price=price;
			this.count=count;
			this.des=des;
			this.picUrl=picUrl;
		}

		/**
		 * Read only inside create(), and unlike the other setters it returns void, so it cannot be
		 * chained.
		 */
		public void setCancelable(boolean value) {
			this.cancelable=value;
		}

		public Builder setCancelButton(
				 DialogInterface.OnClickListener listener) {
			this.cancelButtonClickListener = listener;
			return this;
		}
		public Builder setAddButton(
				 DialogInterface.OnClickListener listener) {
			this.addButtonClickListener = listener;
			return this;
		}
		public Builder setDelButton(
				 DialogInterface.OnClickListener listener) {
			this.delButtonClickListener = listener;
			return this;
		}
		


		public Dialog_ShowPicture create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Dialog_ShowPicture dialog = new Dialog_ShowPicture(
					context,R.style.MyDialog);
			dialog.setCancelable(cancelable);
			View layout = inflater.inflate(R.layout.dialog_showpicture, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			// The window size comes from the Activity's default display; the attributes object
			// taken from the dialog window is given the full display width and height.
			Activity activity=(Activity) context;
			WindowManager windowManager =activity.getWindowManager();
			@SuppressWarnings("deprecation")
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = display.getWidth();
			lp.height = display.getHeight();
			RelativeLayout layout_content=(RelativeLayout) layout.findViewById(R.id.layout_content);
			// Consume clicks on the content so they don't reach the background
		    layout_content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					return ;
				}
			});
			
			TextView tv_title=(TextView) layout.findViewById(R.id.tv_title);
			TextView tv_price=(TextView) layout.findViewById(R.id.tv_price);
			tv_count=(TextView) layout.findViewById(R.id.tv_count);
			TextView tv_des=(TextView) layout.findViewById(R.id.tv_des);
			img_cancel=(ImageButton) layout.findViewById(R.id.img_cancel);
			img_add=(ImageButton) layout.findViewById(R.id.img_add);
			img_del=(ImageButton) layout.findViewById(R.id.img_del);
			
			ImageView img_bg=(ImageView) layout.findViewById(R.id.img_bg);
			// Tapping the background image dismisses the dialog, while taps on the content panel
			// are swallowed by the listener above.
			img_bg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			tv_title.setText(title);
			// The price is prefixed with the currency sign, and the count is turned into a string
			// first because setText(int) would treat the number as a string resource id.
			tv_price.setText("￥"+price);
			tv_count.setText(count+"");
			tv_des.setText(des);
			// Lets a long description scroll inside its own TextView instead of growing the
			// dialog.
			tv_des.setMovementMethod(ScrollingMovementMethod.getInstance());
			if(count==0){
				tv_count.setVisibility(View.INVISIBLE);
				img_del.setVisibility(View.INVISIBLE);
			}
			
			final ImageView img_pic=(ImageView) layout.findViewById(R.id.img_pic);
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			// The view's tag holds the picture URL while the download runs and is reset to an
			// empty string once the bitmap is set.
			img_pic.setTag(picUrl);
			mDownloader.imageDownload(picUrl, img_pic, "/evtetro/ddg/picture/",0, 0, false,this.activity, new OnImageDownload() {
						@Override
						public void onDownloadSucc(Bitmap bitmap,String c_url,ImageView mimageView) {
							if(img_pic!=null)
							{
								img_pic.setImageBitmap(bitmap);
								img_pic.setTag("");
							}

						}
					});

			img_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// All three buttons report BUTTON_POSITIVE, so a listener can only tell which
					// button fired by the setter it was registered with.
					cancelButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
			img_add.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					addButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
			img_del.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					delButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
