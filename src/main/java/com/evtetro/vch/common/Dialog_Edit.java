package com.evtetro.vch.common;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.evtetro.vch.R;

/** A dialog with one text field, edit_sum, filled with setMsg; its buttons don't dismiss it by themselves. */
public class Dialog_Edit extends Dialog_Model {

	public Dialog_Edit(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder extends Dialog_Model.Builder {
		public EditText edit_sum;
		private String msg;

		public Builder(Context context) {
			super(context);
		}

		public Builder setMsg(String msg) {
			this.msg = msg;
			return this;
		}

		@Override
		protected int layout() {
			return R.layout.dialog_edit;
		}

		@Override
		protected void bind(View layout) {
			edit_sum = (EditText) layout.findViewById(R.id.edit_sum);
			edit_sum.setText(msg);
		}
	}
}
