package com.evtetro.vch.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evtetro.vch.R;

/**
 * A message dialog with a title and up to two buttons. A button calls its listener with the dialog,
 * and the listener dismisses it; a button without a listener just dismisses it. The builder's
 * subclasses give the edit dialogs their own layouts.
 */
public class Dialog_Model extends Dialog {

	public Dialog_Model(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder {
		protected Context context;
		private String title;
		private String message;
		private boolean cancelable = true;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public String getMessage() {
			return message;
		}

		public Builder setCancelable(boolean value) {
			this.cancelable = value;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/** The layout this builder inflates. */
		protected int layout() {
			return R.layout.dialog_model;
		}

		/** Looks up the views of the builder's own layout. */
		protected void bind(View layout) {
		}

		public Dialog_Model create() {
			final Dialog_Model dialog = new Dialog_Model(context, R.style.MyDialog);
			dialog.setCancelable(cancelable);
			// inflated against the dialog's content frame, the layout keeps its own width
			ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
			View layout = LayoutInflater.from(context).inflate(layout(), content, false);
			TextView tvTitle = (TextView) layout.findViewById(R.id.title);
			if (tvTitle != null) {
				tvTitle.setText(title);
			}
			TextView tvMessage = (TextView) layout.findViewById(R.id.message);
			if (tvMessage != null) {
				tvMessage.setText(message);
				tvMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
			}
			button(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			button(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			bind(layout);
			dialog.addContentView(layout, layout.getLayoutParams());
			return dialog;
		}

		private void button(final Dialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (button == null) {
				return;
			}
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
