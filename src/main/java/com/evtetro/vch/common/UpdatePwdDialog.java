package com.evtetro.vch.common;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.evtetro.vch.R;

/** Asks for the old login password and the new one twice. */
public class UpdatePwdDialog extends Dialog_Model {

	public UpdatePwdDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder extends Dialog_Model.Builder {
		public EditText et_oldpwd, et_newpwd1, et_newpwd2;

		public Builder(Context context) {
			super(context);
		}

		@Override
		protected int layout() {
			return R.layout.dialog_updatepwd;
		}

		@Override
		protected void bind(View layout) {
			et_oldpwd = (EditText) layout.findViewById(R.id.et_oldpwd);
			et_newpwd1 = (EditText) layout.findViewById(R.id.et_newpwd1);
			et_newpwd2 = (EditText) layout.findViewById(R.id.et_newpwd2);
		}
	}
}
