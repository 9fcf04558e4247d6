/*
 * Builds a password-entry dialog with one text field and two buttons, sized to nearly the full
 * screen width. Callers register listeners on the Builder and call create(). The entered text is
 * then read through the public edit_pwd field, which points at the input of the last dialog
 * created.
 */
package com.evtetro.vch.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.evtetro.vch.R;

public class Dialog_TradePassword extends Dialog{
	public Dialog_TradePassword(Context context) {
		super(context);
	}

	public Dialog_TradePassword(Context context, int themeResId) {
		super(context, themeResId);
	}

	/**
	 * Keeps the listeners until create() wires them to the buttons; each create() call replaces
	 * the button and edit_pwd references with those of the new dialog.
	 */
	public static class Builder {
		private Context context;
		private boolean cancelable=true;
		DialogInterface.OnClickListener negativeButtonClickListener;
		DialogInterface.OnClickListener positiveButtonClickListener;
		private Button positiveButton, negativeButton;
		public EditText edit_pwd;

		/**
		 * The context is later cast to Activity in create(), so it must be an Activity.
		 */
		public Builder(Context context) {
			this.context = context;
		}


		public void setCancelable(boolean value) {
			this.cancelable=value;
		}
		/**
		 * Both setters return the Builder so calls can be chained before create().
		 */
		public Builder setPositiveButton(
				 DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(
				 DialogInterface.OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Dialog_TradePassword create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Dialog_TradePassword dialog = new Dialog_TradePassword(
					context,R.style.MyDialog);
			// Cancelability is read at create time, so setCancelable only takes effect if called
			// before create().
			dialog.setCancelable(cancelable);
			View layout = inflater.inflate(R.layout.dialog_tradepwd, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			Activity activity=(Activity) context;
			WindowManager windowManager =activity.getWindowManager();
			@SuppressWarnings("deprecation")
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// The width is the display width minus 30 pixels, e.g. 1080 becomes 1050; the height
			// stays at what the layout wraps to.
			lp.width = display.getWidth()-30;
			edit_pwd=(EditText) layout.findViewById(R.id.et_pwd);

			positiveButton = ((Button) layout.findViewById(R.id.positiveButton));
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
			negativeButton = ((Button) layout.findViewById(R.id.negativeButton));
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Both buttons report BUTTON_POSITIVE, so the negative listener is told apart
					// only by where it was registered.
					negativeButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
