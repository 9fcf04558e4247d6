/*
 * The Builder puts the start text and hint into et_sign when Dialog_Model.create calls bind.
 * et_sign is public so button listeners can read the entry after create.
 */
package com.evtetro.vch.common;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.evtetro.vch.R;

/** A dialog asking for a short text such as a nickname, in et_sign, with a hint. */
public class Dialog_EditSign extends Dialog_Model {

	public Dialog_EditSign(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder extends Dialog_Model.Builder {
		/**
		 * Null until create has run bind.
		 */
		public EditText et_sign;
		private final String text;
		private final String hint;

		public Builder(Context context, String text, String hint) {
			super(context);
			this.text = text;
			this.hint = hint;
		}

		@Override
		protected int layout() {
			return R.layout.dialog_editsign;
		}

		@Override
		protected void bind(View layout) {
			et_sign = (EditText) layout.findViewById(R.id.et_sign);
			et_sign.setText(text);
			et_sign.setHint(hint);
		}
	}
}
