/*
 * The Builder supplies its own list layout through Dialog_Model's layout and bind hooks. bind
 * turns each coupon into a row with title, price and threshold, and create keeps the built dialog
 * so the item listener can dismiss it.
 */
package com.evtetro.vch.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evtetro.vch.R;
import com.evtetro.vch.model.CouponInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Lists the usable coupons; the one picked is broadcast as com.evtetro.ddg.choisecoupon with the
 * CouponInfo as "model", and the dialog closes.
 */
public class Dialog_ChoiseCoupon extends Dialog_Model {

	public Dialog_ChoiseCoupon(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder extends Dialog_Model.Builder {
		private final Vector<CouponInfo> couponVec;
		/**
		 * Assigned in create only after super.create has already run bind. The click listener
		 * reads it later, once the dialog exists.
		 */
		private Dialog_Model dialog;

		public Builder(Context context, Vector<CouponInfo> couponVec) {
			super(context);
			this.couponVec = couponVec;
			setTitle("选择优惠券");
		}

		@Override
		protected int layout() {
			return R.layout.dialog_choisecoupon;
		}

		@Override
		protected void bind(View layout) {
			List<String> rows = new ArrayList<String>();
			for (CouponInfo c : couponVec) {
				// For example, a coupon with price 5 and request 50 shows as its title followed by
				// "  5元  (满50元可用)".
				rows.add(c.title + "  " + c.price + "元  (满" + c.request + "元可用)");
			}
			ListView list = (ListView) layout.findViewById(R.id.listview_coupon);
			list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent("com.evtetro.ddg.choisecoupon");
					// Rows were built from couponVec in order, so position picks the same coupon.
					// The broadcast receiver gets it back from the "model" extra.
					intent.putExtra("model", couponVec.get(position));
					context.sendBroadcast(intent);
					dialog.dismiss();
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
