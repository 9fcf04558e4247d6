/*
 * The Builder stores one listener per button and wires both in bind. create keeps the built dialog
 * in a field so the click handlers can pass it to the listeners.
 */
package com.evtetro.vch.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.evtetro.vch.R;

/** Offers a picture from the gallery (btn_local) or the camera (btn_camera). */
public class Dialog_ChoisePicture extends Dialog_Model {

	public Dialog_ChoisePicture(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder extends Dialog_Model.Builder {
		/**
		 * Both listeners must be set before the dialog is shown; tapping a button whose listener
		 * was never set throws NullPointerException.
		 */
		private DialogInterface.OnClickListener localListener, cameraListener;
		private Dialog_Model dialog;

		public Builder(Context context) {
			super(context);
		}

		public Builder setLocalButton(DialogInterface.OnClickListener listener) {
			localListener = listener;
			return this;
		}

		public Builder setCameraButton(DialogInterface.OnClickListener listener) {
			cameraListener = listener;
			return this;
		}

		@Override
		protected int layout() {
			return R.layout.dialog_choisepicture;
		}

		@Override
		protected void bind(View layout) {
			layout.findViewById(R.id.btn_local).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The gallery button reports BUTTON_POSITIVE and the camera button
					// BUTTON_NEGATIVE, so one listener can tell them apart by which. Neither
					// button dismisses the dialog; the listener must do that.
					localListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			layout.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cameraListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
		}

		@Override
		public Dialog_Model create() {
			dialog = super.create();
			return dialog;
		}
	}
}
