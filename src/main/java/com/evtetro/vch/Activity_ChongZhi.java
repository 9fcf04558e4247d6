/*
 * Takes either a ready order or a typed amount and runs an Alipay page inside a WebView until that
 * page navigates to an alipay/return address. With a path extra, onCreate pays at once. Otherwise
 * onClick checks the amount, calls Request_ReCharge on a worker thread and posts the outcome to
 * handler, which either calls pay with the order JSON or shows the error. finishPayment is the
 * only place a result is set, and it closes the screen whether or not the payment went through.
 */
package com.evtetro.vch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.net.Request_ReCharge;
import com.evtetro.vch.utils.MarketUtils;

import org.json.JSONObject;

/**
 * Recharge through Alipay. Given a "path" (the payment order from pay/recharge) it pays that
 * order; without one it asks the amount and gets an order first. The payment page runs in
 * recharge_web; a confirmed payment returns RESULT_OK with result "ok" and sends
 * com.evtetro.ddg.chongzhi, anything else returns without them.
 */
public class Activity_ChongZhi extends Activity_Base implements View.OnClickListener {

	private EditText et_money;
	private Button btn_ok;
	private WebView recharge_web;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_chongzhi);
		this.SetContentLayout((LinearLayout) findViewById(R.id.layout));
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("充值", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		et_money = (EditText) findViewById(R.id.et_money);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		recharge_web = (WebView) findViewById(R.id.recharge_web);
		recharge_web.getSettings().setJavaScriptEnabled(true);
		recharge_web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any url containing alipay/return ends the flow. Returning true keeps the WebView
				// from loading it, and only result=paid counts as paid, so a return url with
				// result=cancel closes the screen with a toast and no result.
				if (url.contains("alipay/return")) {
					finishPayment(url.contains("result=paid"));
					return true;
				}
				return false;
			}
		});
		btn_ok.setOnClickListener(this);
		// A non-null path means the order already exists. The amount field only displays the money
		// extra and the button is hidden, so onClick cannot start a second order.
		String path = getIntent().getStringExtra("path");
		if (path != null) {
			et_money.setText(getIntent().getStringExtra("money"));
			et_money.setEnabled(false);
			btn_ok.setVisibility(View.GONE);
			pay(path);
		}
	}

	@Override
	public void onClick(View v) {
		final String money = et_money.getText().toString().trim();
		// Empty text, or an amount that formats to zero or less, is rejected before any request;
		// for example "0" shows the toast.
		if (money.equals("") || Double.parseDouble(MarketUtils.formatPrice(money)) <= 0) {
			Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
			return;
		}
		// The button stays disabled until handler gets the reply, so repeated taps cannot create
		// duplicate orders.
		btn_ok.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Request_ReCharge request = new Request_ReCharge(Activity_ChongZhi.this,
						JoyeeApplication.getInstance().get_userInfo().auth, money, "zhifubao", "", "", 0, 0, "充值");
				ResultPacket result = request.DealProcess();
				// What 1 carries the order path from the request and what 2 carries the server's
				// error text; handler tells them apart by what.
				Message msg = handler.obtainMessage(result.getIsError() ? 2 : 1);
				msg.obj = result.getIsError() ? result.getDescription() : request.getPath();
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The Handler is created on the main thread with the activity, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			btn_ok.setEnabled(true);
			if (msg.what == 1) {
				pay((String) msg.obj);
			} else {
				Toast.makeText(Activity_ChongZhi.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** Opens the Alipay payment page for the order. */
	private void pay(String path) {
		try {
			// The path must be a JSON object whose fields become the query string after
			// alipay/pay?. Text that is not JSON throws, and only the toast is shown; the page is
			// never loaded.
			recharge_web.loadUrl(getString(R.string.postUrl3) + "alipay/pay?"
					+ MarketUtils.getParamStr(new JSONObject(path)));
		} catch (Exception e) {
			Toast.makeText(this, "充值订单有误", Toast.LENGTH_SHORT).show();
		}
	}

	private void finishPayment(boolean paid) {
		if (paid) {
			Intent result = new Intent();
			result.putExtra("result", "ok");
			setResult(RESULT_OK, result);
			sendBroadcast(new Intent("com.evtetro.ddg.chongzhi"));
		} else {
			Toast.makeText(this, "充值未完成", Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	@Override
	public void TopLeftButtonClick() {
		finish();
	}
}
