/*
 * Lists the user's orders for Activity_Main and acts on them. getItemViewType sorts each row by
 * its status into a pay-all header, a row waiting for payment with pay and refuse buttons, or a
 * row in delivery, and getView binds the matching layout. Paying stores the order in the static
 * yueInfo and opens Activity_Pay with request code 200. OrderAgree and refuse each send their
 * request on a new thread and post the outcome to one handler, which clears yueInfo and either
 * broadcasts a change or shows the server's message.
 */
package com.evtetro.vch.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.vch.Activity_JingPingGouOrderInfo;
import com.evtetro.vch.Activity_Main;
import com.evtetro.vch.Activity_Pay;
import com.evtetro.vch.R;
import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.ListBase;
import com.evtetro.vch.model.MyOrders;
import com.evtetro.vch.net.Request_OrderAgree;
import com.evtetro.vch.net.Request_OrderReject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity_Main's current orders. A row with status "5" pays every order that waits for payment;
 * an order waiting for payment (status "0") is paid through Activity_Pay (request code 200) or
 * refused; a paid one shows its state. A row opens the order's detail.
 */
public class MySendOrderViewAdapter extends BaseAdapter {

	private final Activity_Main activity;
	public List<ListBase> listBases;
	/** The order (or the joined orders) being paid through Activity_Pay; kept when the list reloads. */
	public static ListBase yueInfo;

	public MySendOrderViewAdapter(Activity_Main activity, LinkedList<ListBase> list,
			HashMap<Integer, Integer> showType, MyOrders myOrders) {
		this.activity = activity;
		this.listBases = list;
	}

	@Override
	public int getCount() {
		return listBases.size();
	}

	@Override
	public Object getItem(int position) {
		return listBases.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The count must cover every value getItemViewType returns, 0 to 2, so a recycled convertView
	 * always has the layout of its own type.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		String status = listBases.get(position).status;
		// Status "5" gives 0, "0" gives 1, and anything else, null included, gives 2.
		return "5".equals(status) ? 0 : "0".equals(status) ? 1 : 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ListBase model = listBases.get(position);
		LayoutInflater inflater = LayoutInflater.from(activity);
		int type = getItemViewType(position);
		if (type == 0) {
			View view = convertView != null ? convertView : inflater.inflate(R.layout.myorderlistviewheader, parent, false);
			// Rebuilt on every bind, so the total and the ids paid follow the current list, not
			// the list as it was when the row was first drawn.
			final ListBase all = waitingOrders();
			((TextView) view.findViewById(R.id.tv_totalMoney)).setText("共" + MarketUtils.formatPrice(all.cost) + "元");
			view.findViewById(R.id.btn_payall).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pay(all);
				}
			});
			return view;
		}
		View view = convertView != null ? convertView : inflater.inflate(
				type == 1 ? R.layout.activity_myorders_notaccept_item : R.layout.activity_myorders_accepted_head, parent,
				false);
		((TextView) view.findViewById(R.id.tv_name)).setText(model.cname);
		((TextView) view.findViewById(R.id.tv_goodsname)).setText(model.info == null ? "" : model.info.trim());
		((TextView) view.findViewById(R.id.tv_price)).setText("￥" + MarketUtils.formatPrice(model.cost));
		// If TimeUtil.getDate throws on publish_t, the time is left blank instead of failing the
		// whole row.
		try {
			((TextView) view.findViewById(R.id.tv_time)).setText(TimeUtil.getDate(model.publish_t));
		} catch (Exception e) {
			((TextView) view.findViewById(R.id.tv_time)).setText("");
		}
		// Only rows waiting for payment get pay and refuse; the others reuse tv_notaccept to show
		// the in-delivery text.
		if (type == 1) {
			Button accept = (Button) view.findViewById(R.id.btn_notacc_item_Accept);
			accept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pay(model);
				}
			});
			view.findViewById(R.id.btn_notacc_item_Refuse).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refuse(model);
				}
			});
		} else {
			((TextView) view.findViewById(R.id.tv_notaccept)).setText("配送中");
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, Activity_JingPingGouOrderInfo.class);
				intent.putExtra("id", model.id);
				// The detail screen gets 2 when the signed-in user's id matches the order's uid,
				// else 1.
				intent.putExtra("count", isMine(model) ? 2 : 1);
				activity.startActivity(intent);
			}
		});
		return view;
	}

	private boolean isMine(ListBase model) {
		// Compares as strings: a user id 42 matches uid "42" but not "042".
		return String.valueOf(JoyeeApplication.getInstance().get_userInfo().id).equals(model.uid);
	}

	/** Every order waiting for payment, joined: ids separated by commas and the costs added. */
	private ListBase waitingOrders() {
		ListBase all = new ListBase();
		StringBuilder ids = new StringBuilder();
		double cost = 0;
		for (ListBase l : listBases) {
			if ("0".equals(l.status)) {
				// The comma goes before every id but the first, so waiting ids 11 and 12 give
				// "11,12".
				ids.append(ids.length() > 0 ? "," : "").append(l.id);
				// Each cost passes through formatPrice before it is added, so costs "3.5" and "2"
				// sum to 5.5 and all.cost becomes "5.5".
				cost += Double.parseDouble(MarketUtils.formatPrice(l.cost));
				// uid ends as that of the last waiting order; with none waiting, id is "" and cost
				// is "0.0".
				all.uid = l.uid;
			}
		}
		all.id = ids.toString();
		all.cost = String.valueOf(cost);
		return all;
	}

	private void pay(ListBase order) {
		// Set before the pay screen opens, so the order stays reachable while Activity_Pay runs;
		// the handler clears it once a request answers.
		yueInfo = order;
		try {
			// The JSON of auth, the ids (one id or a comma-joined list) and the user id is handed
			// to Activity_Pay together with the /order/agree url.
			JSONObject param = new JSONObject();
			param.put("auth", JoyeeApplication.getInstance().get_userInfo().auth);
			param.put("ids", order.id);
			param.put("uid", String.valueOf(JoyeeApplication.getInstance().get_userInfo().id));
			Intent intent = new Intent(activity, Activity_Pay.class);
			intent.putExtra("uid", String.valueOf(JoyeeApplication.getInstance().get_userInfo().id));
			intent.putExtra("type", 4);
			// The amount is a float parsed from the formatted cost; if that or the JSON fails, the
			// stack trace is printed and no screen opens.
			intent.putExtra("money", Float.parseFloat(MarketUtils.formatPrice(order.cost)));
			intent.putExtra("param", param.toString());
			intent.putExtra("cod", order.cod);
			intent.putExtra("url", activity.getString(R.string.postUrl3) + "/order/agree");
			// Activity_Main receives the pay result back under request code 200.
			activity.startActivityForResult(intent, 200);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refuse(final ListBase order) {
		// The request runs on a new thread, and only the handler touches views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResultPacket result = new Request_OrderReject(activity, order.id, order.uid,
						JoyeeApplication.getInstance().get_userInfo().auth).DealProcess();
				// what is 999 on error and 101 on success; obj carries the server's description
				// either way.
				handler.sendMessage(handler.obtainMessage(result.getIsError() ? 999 : 101, result.getDescription()));
			}
		}).start();
	}

	/** Confirms the payment that Activity_Pay took, then refreshes the list. */
	public void OrderAgree(final String id, final String uid, final String pay_pwd, final String coupon_id,
			final int cod) {
		// Takes the same thread-and-handler path as refuse, so a success is announced through the
		// same broadcast.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResultPacket result = new Request_OrderAgree(activity, id, pay_pwd, coupon_id,
						JoyeeApplication.getInstance().get_userInfo().auth).DealProcess();
				handler.sendMessage(handler.obtainMessage(result.getIsError() ? 999 : 101, result.getDescription()));
			}
		}).start();
	}

	/**
	 * Bound to the looper of the thread that builds the adapter, and handleMessage runs there.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared on success and failure alike, so a finished attempt leaves no order behind
			// to pay.
			yueInfo = null;
			if (msg.what == 101) {
				Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT).show();
				// The broadcast with orderChange set to "true" is how the list gets refreshed; the
				// adapter does not reload its own rows.
				activity.sendBroadcast(new Intent("com.evtetro.ddg.broadcast").putExtra("orderChange", "true"));
			} else {
				// Any other what, 999 here, shows the description in a dialog that cannot be
				// cancelled and is closed only by its button.
				Dialog_Model.Builder builder = new Dialog_Model.Builder(activity);
				builder.setTitle("提示");
				builder.setCancelable(false);
				builder.setMessage(String.valueOf(msg.obj));
				builder.setPositiveButton("确定", null);
				builder.create().show();
			}
		}
	};
}
