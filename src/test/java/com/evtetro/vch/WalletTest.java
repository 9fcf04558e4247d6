/*
 * Robolectric tests of the wallet screens, reached from the main screen's third tab, each starting
 * from a logged-in main activity for a seeded phone number. Some tests set up state by calling a
 * Request_* class's DealProcess directly: placing and paying an order, withdrawing, or binding an
 * account. The results are then read both from the screens and from the backend object's user
 * records and texts. Screens started for a result are built from the recorded intent, and their
 * result is handed back with receiveResult, because Robolectric only records started activities.
 */
package com.evtetro.vch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.model.OrderDec;
import com.evtetro.vch.model.UserAccountInfo;
import com.evtetro.vch.net.Request_AccountOut;
import com.evtetro.vch.net.Request_AddCard;
import com.evtetro.vch.net.Request_OrderAgree;
import com.evtetro.vch.net.Request_ShopApply;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Wallet jobs: ledger, withdraw, Alipay account, coupons. */
public class WalletTest extends AppTestBase {

	/**
	 * Opens the wallet from the third tab and returns only once the total has been filled in, so
	 * callers can read it or compare it at once.
	 */
	private static Activity_UserAccount account(Activity_Main main) {
		main.findViewById(R.id.layout_bottom_item3).performClick();
		main.findViewById(R.id.layout_wdzh).performClick();
		Activity_UserAccount account = next(main, Activity_UserAccount.class);
		waitFor(() -> !"".equals(((TextView) account.findViewById(R.id.tv_totalMoney)).getText().toString()));
		return account;
	}

	@Test
	public void ledgerLineOfAnOrderOpensThatOrder() {
		Activity_Main main = loggedInMain("13800000007", "123456");
		String auth = JoyeeApplication.getInstance().get_userInfo().auth;
		Request_ShopApply apply = new Request_ShopApply(main, "北京市海淀区知春路7号", "吴九", "13800000007", "北京市", "",
				"6.00", "香蕉    2斤", "102", "", auth, "{\"list\":[{\"id\":\"2002\",\"num\":2}]}", 0, "", "", 0, "");
		apply.DealProcess();
		// The order just applied for is taken to have the id the backend would give next, minus
		// one. It must be read straight after the apply, before any other call can take an id.
		String id = String.valueOf(backend.nextOrderId() - 1);
		// Agreeing with the trade password is expected to pay the order from the balance, adding
		// the 订单支付 line that the loop below looks for.
		new Request_OrderAgree(main, id, "123456", "", auth).DealProcess();

		Activity_UserAccount account = account(main);
		// The header shows the balance with two decimals: a balance of 94.0 in the user record
		// must read 94.00.
		assertEquals(String.format("%.2f", backend.user("13800000007").get("balance").getAsDouble()),
				((TextView) account.findViewById(R.id.tv_totalMoney)).getText().toString());
		ListView ledger = (ListView) account.findViewById(R.id.list_zhangdan);
		// More than three rows means at least one ledger line besides the account header, the pull
		// header and the footer.
		waitFor(() -> ledger.getAdapter() != null && ledger.getAdapter().getCount() > 3);
		String spent = null;
		// getView is called for every position, header and footer rows included, so rows without
		// tv_des are skipped. If several lines match, the last one wins.
		for (int i = 0; i < ledger.getAdapter().getCount(); i++) {
			android.view.View row = ledger.getAdapter().getView(i, null, ledger);
			if (row.findViewById(R.id.tv_des) != null
					&& "订单支付".equals(((TextView) row.findViewById(R.id.tv_des)).getText().toString())) {
				spent = ((TextView) row.findViewById(R.id.tv_money)).getText().toString();
			}
		}
		// The amount is shown as -￥ followed by one decimal, so the order's 6.00 reads 6.0.
		assertEquals("-￥6.0", spent);
		// Position 2 skips the two header rows, so it is the first ledger line, which the test
		// expects to be this payment.
		ledger.performItemClick(null, 2, 2);
		Intent order = waitForStart(account);
		assertEquals(Activity_JingPinGou.class.getName(), order.getComponent().getClassName());
		// The order screen gets the order as a serializable OrderDec extra named order, and its id
		// must match the order just paid.
		assertEquals(id, ((OrderDec) order.getSerializableExtra("order")).id);
	}

	@Test
	public void ledgerPagesLoadAgainAfterAFailureAndReloadAfterAWithdrawal() {
		Activity_Main main = loggedInMain("13800000002", "123456");
		String auth = JoyeeApplication.getInstance().get_userInfo().auth;
		// Twelve withdrawals of 1 make more ledger lines than one page of ten, so a second page
		// exists to be loaded.
		for (int i = 0; i < 12; i++) {
			new Request_AccountOut(main, "1", "1", "123456", auth).DealProcess();
		}
		Activity_UserAccount account = account(main);
		ListView ledger = (ListView) account.findViewById(R.id.list_zhangdan);
		// ten lines, the account header, the pull header and the footer
		waitFor(() -> ledger.getAdapter() != null && ledger.getAdapter().getCount() == 13);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) ledger.getAdapter();
		// For a footer position, HeaderViewListAdapter returns the footer view itself, so clicks
		// on this view reach the list's load-more footer.
		View more = rows.getView(rows.getCount() - 1, null, ledger);
		// page 2 fails once, then is loaded on the next tap into the same list
		JoyeeApplication.getInstance().get_userInfo().auth = "expired";
		// With a bad auth, the page request is refused, and the app shows the 请先登录 dialog instead
		// of adding rows.
		more.performClick();
		waitFor(() -> dialog("请先登录") != null);
		JoyeeApplication.getInstance().get_userInfo().auth = auth;
		more.performClick();
		// 15 is the first page's 13 plus the two lines left over: 12 lines, of which page one
		// showed 10.
		waitFor(() -> ledger.getAdapter().getCount() == 15);
		// assertSame shows that page two was added to the same wrapped adapter and that no new
		// adapter was set.
		assertSame(rows.getWrappedAdapter(), ((HeaderViewListAdapter) ledger.getAdapter()).getWrappedAdapter());
		// a withdrawal reloads the first page
		new Request_AccountOut(main, "1", "1", "123456", auth).DealProcess();
		// The tixian broadcast tells the wallet that a withdrawal happened. Going back to 13 rows
		// shows that page one was reloaded, not appended to the list.
		account.sendBroadcast(new Intent("com.evtetro.ddg.tixian"));
		waitFor(() -> ledger.getAdapter().getCount() == 13);

		// Two hand-made lines test row reuse. A type 6 line is drawn first, and its row is passed
		// as convertView for a type 1 line, whose amount must be visible again.
		UserAccountInfo hidden = new UserAccountInfo(), income = new UserAccountInfo();
		hidden.type = "6";
		income.type = "1";
		hidden.ctime = income.ctime = "2026-01-02 10:00:00";
		// AccountAdapter is an inner class, so it needs the enclosing activity instance, written
		// as account.new.
		Activity_UserAccount.AccountAdapter adapter = account.new AccountAdapter(account, Arrays.asList(hidden, income));
		View row = adapter.getView(1, adapter.getView(0, null, ledger), ledger);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_money).getVisibility());
	}

	@Test
	public void withdrawalIsCappedAtTheBalanceAndLowersIt() {
		Activity_Main main = loggedInMain("13800000007", "123456");
		// Binding an Alipay account first gives the withdraw screen exactly one account to choose.
		new Request_AddCard(main, "wujiu@example.com", "zhifubao", "吴九").DealProcess();
		Activity_UserAccount account = account(main);
		double before = backend.user("13800000007").get("balance").getAsDouble();
		account.findViewById(R.id.tv_tixian).performClick();
		Activity_TiXian withdraw = next(account, Activity_TiXian.class);
		RadioGroup accounts = (RadioGroup) withdraw.findViewById(R.id.rg_account);
		// The radio group is filled after the accounts load, with one button for each bound
		// account.
		waitFor(() -> accounts.getChildCount() == 1);
		((EditText) withdraw.findViewById(R.id.et_money)).setText("9999");
		// After 9999 is typed, the field must hold the balance as String.valueOf prints a double,
		// for example 94.0 rather than 94.00.
		assertEquals(String.valueOf(before), ((EditText) withdraw.findViewById(R.id.et_money)).getText().toString());
		((EditText) withdraw.findViewById(R.id.et_pwd)).setText("123456");
		// no amount, then no account: refused, and the button can be pressed again
		((EditText) withdraw.findViewById(R.id.et_money)).setText(".");
		// "." leaves no amount that can be read. Each refused press must leave the button
		// clickable, so disabling it before the input is checked would fail here.
		withdraw.findViewById(R.id.btn_ok).performClick();
		assertTrue(withdraw.findViewById(R.id.btn_ok).isClickable());
		((EditText) withdraw.findViewById(R.id.et_money)).setText("10");
		// clearCheck leaves no account chosen, which is the second case that must be refused.
		accounts.clearCheck();
		withdraw.findViewById(R.id.btn_ok).performClick();
		assertTrue(withdraw.findViewById(R.id.btn_ok).isClickable());
		// With an account checked and 10 entered, the withdrawal goes through, and the test waits
		// for the backend balance to reach before - 10.
		accounts.check(accounts.getChildAt(0).getId());
		withdraw.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> backend.user("13800000007").get("balance").getAsDouble() == before - 10);
	}

	@Test
	public void alipayAccountIsAddedThenChangedWithACode() throws Exception {
		Activity_Main main = loggedInMain("13800000008", "123456");
		Activity_UserAccount account = account(main);
		account.findViewById(R.id.tv_zhgl).performClick();
		Activity_CardSetting cards = next(account, Activity_CardSetting.class);
		waitFor(() -> "没有绑定支付宝账号".equals(((TextView) cards.findViewById(R.id.tv_zhifubaoaccount)).getText().toString()));
		cards.findViewById(R.id.btn_addCard).performClick();
		// The add screen is started for a result. Its result is later passed back with
		// receiveResult, which runs the card screen's onActivityResult.
		ShadowActivity.IntentForResult add = shadowOf(cards).getNextStartedActivityForResult();
		Activity_AddCard addCard = Robolectric.buildActivity(Activity_AddCard.class, add.intent).setup().get();
		((EditText) addCard.findViewById(R.id.et_cardaccount)).setText("zhengshi@example.com");
		((EditText) addCard.findViewById(R.id.et_username)).setText("郑十");
		addCard.findViewById(R.id.btn_add_card).performClick();
		waitFor(() -> dialog("支付宝绑定成功") != null);
		clickDialog("支付宝绑定成功", R.id.positiveButton);
		// The result intent set by the add screen is delivered under the original request, so the
		// card screen can show the new account.
		shadowOf(cards).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(addCard).getResultIntent());
		waitFor(() -> "zhengshi@example.com".equals(((TextView) cards.findViewById(R.id.tv_zhifubaoaccount)).getText().toString()));

		cards.findViewById(R.id.btn_update_card_info).performClick();
		// Changing the account first asks for confirmation. Only the positive button starts the
		// update screen for a result.
		clickDialog("确认要修改您的支付宝账号吗", R.id.positiveButton);
		Activity_UpdateCard update = Robolectric.buildActivity(Activity_UpdateCard.class,
				shadowOf(cards).getNextStartedActivityForResult().intent).setup().get();
		// The update screen asks for a code when it opens. Waiting for its dialog makes sure the
		// code's text exists before lastText reads it.
		waitFor(() -> dialog("请等待验证码的发送") != null);
		deliverSms(update, "10690000", backend.lastText("13800000008"));
		// The code field must hold only the digits of the text, which is the same as the text with
		// every non-digit removed.
		assertEquals(backend.lastText("13800000008").replaceAll("[^0-9]", ""),
				((EditText) update.findViewById(R.id.et_udpatecode)).getText().toString());
		((EditText) update.findViewById(R.id.et_udpatecardaccount)).setText("zheng10@example.com");
		((EditText) update.findViewById(R.id.et_udpateusername)).setText("郑十");
		update.findViewById(R.id.btn_udpate_card).performClick();
		// The bound accounts must gain the new address and lose the old one, so an update replaces
		// the account instead of adding a second one.
		waitFor(() -> backend.accountsOf(208).contains("zheng10@example.com"));
		assertTrue(!backend.accountsOf(208).contains("zhengshi@example.com"));
	}

	/** Opens the payment page the way the WebView would, and follows its return link. */
	private static void payInBrowser(Activity_ChongZhi recharge) throws Exception {
		WebView web = (WebView) recharge.findViewById(R.id.recharge_web);
		String page;
		// A Robolectric WebView loads nothing and only records the URL, so that page is fetched
		// here over HTTP.
		try (java.io.InputStream in = new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), "UTF-8");
		}
		// The first href on the page is taken as the return link.
		java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(link.find());
		// Calling the WebView client's shouldOverrideUrlLoading is how the app would see the
		// browser follow that link.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
	}

	@Test
	public void unpaidRechargeReturnsNoOkAndAPaidOneDoes() throws Exception {
		Activity_Main main = loggedInMain("13800000008", "123456");
		Activity_UserAccount account = account(main);
		account.findViewById(R.id.tv_chongzhi).performClick();
		ShadowActivity.IntentForResult start = shadowOf(account).getNextStartedActivityForResult();
		// 10 is the request code the wallet starts recharge with. Both recharge screens below are
		// built from this same intent.
		assertEquals(10, start.requestCode);
		Activity_ChongZhi unpaid = Robolectric.buildActivity(Activity_ChongZhi.class, start.intent).setup().get();
		((EditText) unpaid.findViewById(R.id.et_money)).setText("20");
		unpaid.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> shadowOf((WebView) unpaid.findViewById(R.id.recharge_web)).getLastLoadedUrl() != null);
		payInBrowser(unpaid);
		// When the page was not paid, following the return link must close the screen with
		// RESULT_CANCELED.
		assertTrue(unpaid.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).getResultCode());

		double before = backend.user("13800000008").get("balance").getAsDouble();
		// The finally block turns paid off again even if an assertion fails, so tests run later
		// start unpaid.
		backend.setAlipayPaid(true);
		try {
			Activity_ChongZhi paid = Robolectric.buildActivity(Activity_ChongZhi.class, start.intent).setup().get();
			((EditText) paid.findViewById(R.id.et_money)).setText("20");
			paid.findViewById(R.id.btn_ok).performClick();
			waitFor(() -> shadowOf((WebView) paid.findViewById(R.id.recharge_web)).getLastLoadedUrl() != null);
			payInBrowser(paid);
			assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
			assertEquals("ok", shadowOf(paid).getResultIntent().getStringExtra("result"));
		} finally {
			backend.setAlipayPaid(false);
		}
		// The balance must rise by exactly the 20 paid, compared with a 0.001 tolerance because it
		// is a double.
		assertEquals(before + 20, backend.user("13800000008").get("balance").getAsDouble(), 0.001);
		String total = String.format("%.2f", before + 20);
		// The wallet's total must follow: for example, a balance of 30.0 before the payment must
		// show 50.00.
		waitFor(() -> total.equals(((TextView) account.findViewById(R.id.tv_totalMoney)).getText().toString()));
	}

	@Test
	public void couponsAreListed() {
		Activity_Main main = loggedInMain("13800000001", "123456");
		main.findViewById(R.id.layout_bottom_item3).performClick();
		main.findViewById(R.id.layout_wdyhq).performClick();
		Activity_MyCoupon coupons = next(main, Activity_MyCoupon.class);
		ListView list = (ListView) coupons.findViewById(R.id.listview_coupon);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// Position 0 is the pull header, which holds head_progressBar below, so position 1 is the
		// first coupon row.
		TextView city = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_city);
		assertTrue(city.getText().toString().length() > 0);

		// a pull to refresh that fails: the list is laid out meanwhile, and the pull ends
		JoyeeApplication.getInstance().get_userInfo().auth = "expired";
		// All three events share the down time t. The move from y 10 to 600 is a 590-pixel pull,
		// and the UP after it starts the refresh.
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1, android.view.MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2, android.view.MotionEvent.ACTION_UP, 10, 600, 0));
		// While the refresh request runs, the header shows its progress bar.
		View progress = list.getAdapter().getView(0, null, list).findViewById(R.id.head_progressBar);
		assertEquals(View.VISIBLE, progress.getVisibility());
		list.forceLayout();
		// EXACTLY specs of the current size, followed by layout at the current bounds, give a full
		// layout pass that leaves the list's size unchanged.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		waitFor(() -> progress.getVisibility() == View.GONE);
	}
}
