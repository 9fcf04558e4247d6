package com.evtetro.vch.common;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.evtetro.vch.R;

/** Asks for the login phone number, in et_phone, to reset a forgotten gesture. */
public class ForgetPwdDialog_1 extends Dialog_Model {

	public ForgetPwdDialog_1(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder extends Dialog_Model.Builder {
		public EditText et_phone;

		public Builder(Context context) {
			super(context);
		}

		@Override
		protected int layout() {
			return R.layout.dialog_forgetpwd;
		}

		@Override
		protected void bind(View layout) {
			et_phone = (EditText) layout.findViewById(R.id.et_idcard);
		}
	}
}
