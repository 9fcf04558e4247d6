/*
 * Works in two modes, fixed in onCreate. An OrderDec extra prefills the goods and every field from
 * an earlier order; otherwise the cart extras and the user's own name and phone are used. For
 * types 4 and 5 the receiver comes from the application's interaction record and the message row
 * is shown. The name and address pickers return through onActivityResult. publish checks the
 * fields and runs Request_ShopApply on a worker thread, saving name and address locally on
 * success; the handler then returns to Activity_Main or shows the error in a dialog.
 */
package com.evtetro.vch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.db.Db_Address;
import com.evtetro.vch.db.Db_Name;
import com.evtetro.vch.model.OrderDec;
import com.evtetro.vch.model.UserInfo;
import com.evtetro.vch.net.Request_ShopApply;
import com.evtetro.vch.utils.MarketUtils;

/**
 * The order screen. From a shop's cart (uid, cost, info, data, flag, work_w, and type 4 or 5 when
 * ordering for another person) or with an existing order (Serializable "order", type 2 or 3) it
 * shows the goods and the cost, takes the receiver's name, phone and address, the delivery time,
 * a note and a message, and publishes the order with Request_ShopApply.
 */
public class Activity_JingPinGou extends Activity_Base implements View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell which picker answered.
	 */
	private static final int PICK_NAME = 1, PICK_ADDRESS = 2;

	private EditText et_faburen, et_fabutel, et_fabuaddr, et_time, et_beizhu, et_fuyan;
	private Button btn_jingpingou;
	private JoyeeApplication application;
	private int type;
	/**
	 * mark only comes from an order extra. For a new cart it stays the empty string, never null,
	 * because it is passed to the request.
	 */
	private String shopUid, cost, info, data, mark = "";
	/**
	 * Set only on the cart path; on the order path it stays 0.
	 */
	private int flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		application = JoyeeApplication.getInstance();
		application.addActivity(this);
		setContentView(R.layout.activity_jingpingou);
		this.SetContentLayout((LinearLayout) findViewById(R.id.layout_jingpingou));
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("下单", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		et_faburen = (EditText) findViewById(R.id.et_faburen);
		et_fabutel = (EditText) findViewById(R.id.et_fabutel);
		et_fabuaddr = (EditText) findViewById(R.id.et_fabuaddr);
		et_time = (EditText) findViewById(R.id.et_time);
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);
		et_fuyan = (EditText) findViewById(R.id.et_fuyan);
		btn_jingpingou = (Button) findViewById(R.id.btn_jingpingou);
		btn_jingpingou.setOnClickListener(this);
		findViewById(R.id.img_getname).setOnClickListener(this);
		findViewById(R.id.item_addr).setOnClickListener(this);

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		OrderDec order = (OrderDec) intent.getSerializableExtra("order");
		if (order != null) {
			shopUid = order.comid;
			cost = order.cost;
			info = order.info;
			// buy_list is used only when it looks like a JSON object (it starts with "{");
			// otherwise buy_info is used, so an empty buy_list falls back to buy_info.
			data = order.buy_list != null && order.buy_list.startsWith("{") ? order.buy_list : order.buy_info;
			mark = order.mark == null ? "" : order.mark;
			et_faburen.setText(order.to_name);
			et_fabutel.setText(order.to_tel);
			et_fabuaddr.setText(order.to_addr);
			et_beizhu.setText(order.remark);
		} else {
			shopUid = intent.getStringExtra("uid");
			cost = intent.getStringExtra("cost");
			info = intent.getStringExtra("info");
			data = intent.getStringExtra("data");
			flag = intent.getIntExtra("flag", 0);
			UserInfo user = application.get_userInfo();
			// The user's own name and phone are only a default when ordering for oneself. The
			// forOther step below overwrites them when an interaction exists.
			if (user != null && type != 4 && type != 5) {
				et_faburen.setText(user.nick);
				et_fabutel.setText(user.tel);
			}
		}
		boolean forOther = type == 4 || type == 5;
		findViewById(R.id.layout_fuyan).setVisibility(forOther ? View.VISIBLE : View.GONE);
		// If type is 4 or 5 but get_interaction is null, the message row still shows but the
		// fields keep their earlier values, and publish then sends type 0.
		if (forOther && application.get_interaction() != null) {
			et_faburen.setText(application.get_interaction().uname);
			et_fabutel.setText(application.get_interaction().tel);
		}
		((TextView) findViewById(R.id.tv_goodsname)).setText(info);
		((TextView) findViewById(R.id.tv_price)).setText("￥" + MarketUtils.formatPrice(cost));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_getname:
			startActivityForResult(new Intent(this, Activity_NameMessager.class), PICK_NAME);
			break;
		case R.id.item_addr:
			startActivityForResult(new Intent(this, Activity_AddressMessager.class).putExtra("type", "0"), PICK_ADDRESS);
			break;
		case R.id.btn_jingpingou:
			publish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a missing result intent leaves the fields untouched.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == PICK_NAME) {
			et_faburen.setText(data.getStringExtra("name"));
		} else if (requestCode == PICK_ADDRESS) {
			et_fabuaddr.setText(data.getStringExtra("addr"));
		}
	}

	/** The typed delivery time "HH:mm" as seconds of the day, the form ListBase.send_time holds; 0 for none. */
	private static String sendTime(String text) {
		// Splits on an ASCII or full-width colon. For example "9:30" gives 9*3600+30*60 = 34200,
		// "18" gives 64800, and "" or "abc" fail to parse and give "0".
		String[] hm = text.trim().split("[:：]");
		try {
			return String.valueOf(Integer.parseInt(hm[0].trim()) * 3600
					+ (hm.length > 1 ? Integer.parseInt(hm[1].trim()) * 60 : 0));
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	private void publish() {
		final String name = et_faburen.getText().toString().trim();
		final String tel = et_fabutel.getText().toString().trim();
		final String addr = et_fabuaddr.getText().toString().trim();
		// Name, phone and address are required; time, note and message may be empty.
		if (name.equals("") || tel.equals("") || addr.equals("")) {
			Toast.makeText(this, "请填写收货人、电话和地址", Toast.LENGTH_SHORT).show();
			return;
		}
		final UserInfo user = application.get_userInfo();
		if (user == null) {
			Toast.makeText(this, R.string.auth_nologin, Toast.LENGTH_SHORT).show();
			return;
		}
		// forOther needs both type 4 or 5 and an interaction record; otherwise type 0 and an empty
		// uid are sent.
		final boolean forOther = (type == 4 || type == 5) && application.get_interaction() != null;
		// The application's current city takes precedence over the city in the user profile.
		final String city = application.get_city() != null ? application.get_city() : user.city;
		btn_jingpingou.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The note, message and time fields are read here on the worker thread, after the
				// button has been disabled.
				Request_ShopApply request = new Request_ShopApply(Activity_JingPinGou.this, addr, name, tel, city, mark,
						cost, info, shopUid, et_beizhu.getText().toString(), user.auth, data, forOther ? type : 0,
						forOther ? application.get_interaction().uid : "", et_fuyan.getText().toString(), flag,
						sendTime(et_time.getText().toString()));
				ResultPacket result = request.DealProcess();
				// Name and address are stored for later picks only after the server accepts the
				// order.
				if (!result.getIsError()) {
					Db_Name dbName = new Db_Name(Activity_JingPinGou.this);
					dbName.insert(name);
					dbName.closeDb();
					Db_Address dbAddress = new Db_Address(Activity_JingPinGou.this);
					dbAddress.insert(String.valueOf(user.id), "0", "0", addr);
					dbAddress.closeDb();
				}
				// What 100 means success and 999 failure; both carry the server description.
				handler.sendMessage(handler.obtainMessage(result.getIsError() ? 999 : 100, result.getDescription()));
			}
		}).start();
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			btn_jingpingou.setEnabled(true);
			if (msg.what == 100) {
				Toast.makeText(Activity_JingPinGou.this, "下单成功", Toast.LENGTH_SHORT).show();
				Intent main = new Intent(Activity_JingPinGou.this, Activity_Main.class);
				// CLEAR_TOP with SINGLE_TOP returns to the existing Activity_Main instance and
				// closes the screens above it instead of creating a new one.
				main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(main);
				sendBroadcast(new Intent("com.evtetro.ddg.gotomyorder"));
				finish();
			} else {
				Dialog_Model.Builder builder = new Dialog_Model.Builder(Activity_JingPinGou.this);
				builder.setTitle("提示");
				// The dialog is not cancelable, so only the button closes it. A null listener
				// makes Dialog_Model dismiss on tap.
				builder.setCancelable(false);
				builder.setMessage(String.valueOf(msg.obj));
				builder.setPositiveButton("确定", null);
				builder.create().show();
			}
		}
	};

	@Override
	public void TopLeftButtonClick() {
		finish();
	}
}
