/*
 * Drives the ordering screens end to end against the test backend. Orders are either placed from
 * another account through the same requests the app sends (orderFrom) or built through the cart
 * screen. They are then found by id in the current-orders tab (currentOrders, rowOf). Each test
 * follows one order through paying, messaging, details, history, commenting or sharing, and checks
 * both the screens and the backend's stored order and user records. Screens started for a result
 * are built by hand, and their result is handed back to the starting activity, so the steps of
 * each test run in a fixed order.
 */
package com.evtetro.vch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.db.AddressInfo;
import com.evtetro.vch.db.Db_Address;
import com.evtetro.vch.net.Request_GetPackage;
import com.evtetro.vch.net.Request_OrderAgree;
import com.evtetro.vch.net.Request_ShopApply;
import com.evtetro.vch.net.Request_UserLogin;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Order jobs: place, pay, messages, history, comment, share. */
public class OrderTest extends AppTestBase {

	/** An order placed from another phone, as that user's app sends it. */
	private String orderFrom(String tel, String shop, String cost, int sonType, String apUid) {
		// Logging in comes first because the apply request needs the new session's nick and auth.
		Request_UserLogin login = new Request_UserLogin(RuntimeEnvironment.getApplication(), tel, "123456");
		login.DealProcess();
		// The cost, the sonType and the apUid come from the caller; the address, the goods JSON
		// (two of item 2001) and the remaining fields are fixed.
		Request_ShopApply apply = new Request_ShopApply(RuntimeEnvironment.getApplication(), "北京市海淀区知春路3号",
				login.model.nick, tel, "北京市", "", cost, "苹果 x2", shop, "", login.auth,
				"{\"list\":[{\"id\":\"2001\",\"num\":2}]}", sonType, apUid, "", 0, "");
		assertFalse(apply.DealProcess().getIsError());
		// The backend's next-id counter has moved on by one for the order just placed, so the new
		// order's id is one less.
		return String.valueOf(backend.nextOrderId() - 1);
	}

	/**
	 * Opens the second bottom tab and returns its list once it holds more than two rows, so that
	 * at least one order row is listed.
	 */
	private static ListView currentOrders(Activity_Main main) {
		main.findViewById(R.id.layout_bottom_item2).performClick();
		ListView list = (ListView) main.findViewById(R.id.listSendingOrders);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return list;
	}

	@Test
	public void orderPublishedFromACartReachesCurrentOrders() {
		Activity_Main main = loggedInMain("13800000003", "123456");
		// The cart holds shop 101 at 4.0, and the delivery address and time are typed before
		// publishing.
		Activity_JingPinGou order = Robolectric.buildActivity(Activity_JingPinGou.class, openCart("101", "4.0")).setup().get();
		((EditText) order.findViewById(R.id.et_fabuaddr)).setText("北京市海淀区知春路5号");
		((EditText) order.findViewById(R.id.et_time)).setText("18:30");
		order.findViewById(R.id.btn_jingpingou).performClick();
		// A successful publish starts the main screen again.
		Intent back = waitForStart(order);
		assertEquals(Activity_Main.class.getName(), back.getComponent().getClassName());
		ListView list = currentOrders(main);
		boolean shown = false;
		// Rows that are not ListBase are skipped; the typed time "18:30" is stored in seconds, 18
		// * 3600 + 30 * 60 = 66600.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			shown |= row instanceof com.evtetro.vch.model.ListBase
					&& "北京市海淀区知春路5号".equals(((com.evtetro.vch.model.ListBase) row).to_addr)
					&& ((com.evtetro.vch.model.ListBase) row).send_time == 18 * 3600 + 30 * 60;
		}
		assertTrue(shown);
	}

	@Test
	public void editedAddressStaysInTheListOfItsType() {
		loggedInMain("13800000003", "123456");
		// Two addresses are stored for user 203, one with zero coordinates and one with
		// coordinates; the address screen lists only one of them.
		Db_Address db = new Db_Address(RuntimeEnvironment.getApplication());
		db.insert("203", "0", "0", "北京市海淀区知春路1号");
		db.insert("203", "39.98", "116.31", "北京市海淀区中关村");
		// The handle is closed before the order screen reads the table.
		db.closeDb();
		Activity_JingPinGou order = Robolectric.buildActivity(Activity_JingPinGou.class, openCart("101", "4.0")).setup().get();
		order.findViewById(R.id.item_addr).performClick();
		Activity_AddressMessager addresses = next(order, Activity_AddressMessager.class);
		ListView list = (ListView) addresses.findViewById(R.id.list_addr);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.img_del).performClick();
		// The first item of the dialog opened by the row's button leads to the edit dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Dialog edit = dialogWith(R.id.edit_sum);
		((EditText) edit.findViewById(R.id.edit_sum)).setText("北京市海淀区知春路2号");
		edit.findViewById(R.id.positiveButton).performClick();
		// After the edit the row count is still one and the row carries the new text, so the
		// edited address was not moved to another list.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("北京市海淀区知春路2号", ((AddressInfo) list.getAdapter().getItem(0)).addr);
	}

	@Test
	public void missingAddressIsRefusedBeforeAnyRequest() {
		loggedInMain("13800000003", "123456");
		// Without a typed address the publish must stop at the toast, so the backend's id counter
		// stays where it was.
		int before = backend.nextOrderId();
		Activity_JingPinGou order = Robolectric.buildActivity(Activity_JingPinGou.class, openCart("101", "4.0")).setup().get();
		order.findViewById(R.id.btn_jingpingou).performClick();
		assertEquals("请填写收货人、电话和地址", ShadowToast.getTextOfLatestToast());
		assertEquals(before, backend.nextOrderId());
	}

	@Test
	public void orderIsPaidFromTheBalanceWithACoupon() {
		String id = orderFrom("13800000001", "102", "12.00", 0, "");
		Activity_Main main = loggedInMain("13800000001", "123456");
		// The balance is read before paying, so the charge can be checked at the end.
		double balance = backend.user("13800000001").get("balance").getAsDouble();
		ListView list = currentOrders(main);
		int row = rowOf(list, id);
		list.getAdapter().getView(row, null, list).findViewById(R.id.btn_notacc_item_Accept).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult payIntent = shadowOf(main).getNextStartedActivityForResult();
		Activity_Pay pay = Robolectric.buildActivity(Activity_Pay.class, payIntent.intent).setup().get();
		// the list reloads while the payment screen is open
		android.widget.ListAdapter shown = list.getAdapter();
		main.findViewById(R.id.layout_bottom_item2).performClick();
		// The adapter object is captured first, so the wait ends only when a new adapter replaces
		// it.
		waitFor(() -> list.getAdapter() != null && list.getAdapter() != shown);
		// The coupon area appears only once the pay screen has loaded the user's coupons.
		waitFor(() -> pay.findViewById(R.id.layout_coupon).getVisibility() == android.view.View.VISIBLE);
		pay.findViewById(R.id.btn_coupon).performClick();
		ListView coupons = (ListView) dialogWith(R.id.listview_coupon).findViewById(R.id.listview_coupon);
		coupons.performItemClick(null, 0, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Picking the first coupon gives 5.0元 off.
		assertEquals("5.0元", ((TextView) pay.findViewById(R.id.tv_couponMoney)).getText().toString());
		pay.findViewById(R.id.btn_ok).performClick();
		Dialog password = dialogWith(R.id.et_pwd);
		((EditText) password.findViewById(R.id.et_pwd)).setText("123456");
		password.findViewById(R.id.positiveButton).performClick();
		// The pay screen's result is delivered to the main screen, as the platform would after the
		// pay screen closes.
		shadowOf(main).receiveResult(payIntent.intent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
		JsonObject order = backend.order(Integer.parseInt(id));
		waitFor(() -> order.get("status").getAsInt() == 1);
		// The order costs 12.00 and the coupon covers 5.0, so the balance drops by 12 - 5 = 7.
		assertEquals(balance - 7, backend.user("13800000001").get("balance").getAsDouble(), 0.001);
	}

	/**
	 * Returns the index of the row whose id matches, and fails the test if no row has it; non-null
	 * rows must be ListBase.
	 */
	private static int rowOf(ListView list, String id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row != null && id.equals(((com.evtetro.vch.model.ListBase) row).id)) {
				return i;
			}
		}
		throw new AssertionError("order " + id + " not listed");
	}

	@Test
	public void detailShowsTheOrderAndPlaysItsVoiceNote() throws Exception {
		Activity_Main main = loggedInMain("13800000003", "123456");
		// Posts as the logged-in user with a voice-note path and the remark "请放门口", both of which
		// the detail screen must show.
		Request_ShopApply apply = new Request_ShopApply(main, "北京市海淀区知春路9号", "王五", "13800000003", "北京市",
				"voice/note1.amr", "3.50", "可乐    1罐", "101", "请放门口", JoyeeApplication.getInstance().get_userInfo().auth,
				"{\"list\":[{\"id\":\"1002\",\"num\":1}]}", 0, "", "", 0, "");
		apply.DealProcess();
		// The id of the order just placed is one less than the next id.
		String id = String.valueOf(backend.nextOrderId() - 1);
		ListView list = currentOrders(main);
		list.getAdapter().getView(rowOf(list, id), null, list).performClick();
		org.robolectric.android.controller.ActivityController<Activity_JingPingGouOrderInfo> screen = Robolectric
				.buildActivity(Activity_JingPingGouOrderInfo.class, shadowOf(main).getNextStartedActivity()).setup();
		Activity_JingPingGouOrderInfo info = screen.get();
		// The detail fields fill in after loading, so the test waits on the remark before checking
		// the address.
		waitFor(() -> "请放门口".equals(((TextView) info.findViewById(R.id.tv_beizhu)).getText().toString()));
		assertEquals("北京市海淀区知春路9号", ((TextView) info.findViewById(R.id.et_fabu_addr)).getText().toString());
		String voice = com.evtetro.vch.config.ConfigEntity.url + "voice/note1.amr";
		// The voice path is joined to the server base, and the shadow player is told its media
		// lasts 3000 ms with no preparation delay, so playing can start.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(voice),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
		info.findViewById(R.id.media_layout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The player sits in the private audioStreamer field, so it is read by reflection.
		java.lang.reflect.Field streamer = Activity_JingPingGouOrderInfo.class.getDeclaredField("audioStreamer");
		streamer.setAccessible(true);
		android.media.MediaPlayer player = ((com.evtetro.vch.utils.StreamingMediaPlayer) streamer.get(info)).getMediaPlayer();
		assertTrue(player.isPlaying());
		// A second tap on the same area stops playback.
		info.findViewById(R.id.media_layout).performClick();
		assertFalse(player.isPlaying());
		// leaving the screen lets the player go
		screen.pause().stop().destroy();
		// Destroying the screen must take the player to the END state.
		assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void cashOnDeliveryReturnsToMain() {
		String id = orderFrom("13800000006", "101", "4.00", 0, "");
		Activity_Main main = loggedInMain("13800000006", "123456");
		ListView list = currentOrders(main);
		list.getAdapter().getView(rowOf(list, id), null, list).findViewById(R.id.btn_notacc_item_Accept).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult payIntent = shadowOf(main).getNextStartedActivityForResult();
		Activity_Pay pay = Robolectric.buildActivity(Activity_Pay.class, payIntent.intent).setup().get();
		RadioGroup cod = (RadioGroup) pay.findViewById(R.id.radioGroup);
		// Online payment is checked by default and its section is shown.
		assertEquals("在线支付", ((TextView) pay.findViewById(cod.getCheckedRadioButtonId())).getText().toString());
		assertTrue(pay.findViewById(R.id.layout_zaixian).isShown());
		// Choosing cb_2 pays on delivery, so no password dialog follows.
		cod.check(R.id.cb_2);
		pay.findViewById(R.id.btn_ok).performClick();
		assertEquals(null, dialogWith(R.id.et_pwd));
		Intent result = shadowOf(pay).getResultIntent();
		// The result carries the paid order id under "ids".
		assertEquals(id, result.getStringExtra("ids"));
		shadowOf(main).receiveResult(payIntent.intent, Activity.RESULT_OK, result);
		JsonObject order = backend.order(Integer.parseInt(id));
		waitFor(() -> order.get("status").getAsInt() == 1);
	}

	@Test
	public void messageForTheOtherUserReachesSystemMsgAndIsRefused() {
		Activity_Main main = loggedInMain("13800000002", "123456");
		// Waits until the backend has a client for user 202 before any order addressed to 202 is
		// placed.
		waitFor(() -> backend.clientOf(202) != null && !backend.clientOf(202).isEmpty());
		// Two orders with sonType 5 and apUid "202" are placed, and each adds one system message;
		// the first order's id is kept.
		String id = orderFrom("13800000003", "102", "6.00", 5, "202");
		waitFor(() -> new com.evtetro.vch.db.Db_SystemMsg(main).selectAllMsg().size() == 1);
		orderFrom("13800000003", "102", "6.00", 5, "202");
		waitFor(() -> new com.evtetro.vch.db.Db_SystemMsg(main).selectAllMsg().size() == 2);
		waitFor(() -> main.findViewById(R.id.tv_unread_system_top).getVisibility() == android.view.View.VISIBLE);
		main.findViewById(R.id.layout_bottom_item4).performClick();
		main.findViewById(R.id.layout_systemmsg).performClick();
		Activity_SystemMsg msgs = next(main, Activity_SystemMsg.class);
		ListView list = (ListView) msgs.findViewById(R.id.list_systemmsg);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The two messages may be listed in either order, so the row tagged with the first order's
		// id is picked.
		android.view.View row = list.getAdapter().getView(0, null, list);
		if (!id.equals(((com.evtetro.vch.db.SystemMsginfo) row.findViewById(R.id.img_object).getTag()).order_id)) {
			row = list.getAdapter().getView(1, null, list);
		}
		assertEquals("你被敲竹杠了", ((TextView) row.findViewById(R.id.tv_msgtype)).getText().toString());
		row.findViewById(R.id.img_object).performClick();
		JsonObject order = backend.order(Integer.parseInt(id));
		// Tapping the object button refuses that order, and the backend then stores status 93.
		waitFor(() -> order.get("status").getAsInt() == 93);
		// the other one is paid on the pay screen, which reports it done
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.img_agree).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult[] pay = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
		waitFor(() -> (pay[0] = shadowOf(msgs).getNextStartedActivityForResult()) != null
				&& pay[0].intent.getComponent().getClassName().equals(Activity_Pay.class.getName()));
		// An "ok" result from the pay screen removes the last message and brings up the success
		// dialog.
		shadowOf(msgs).receiveResult(pay[0].intent, Activity.RESULT_OK, new Intent().putExtra("result", "ok"));
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(dialog("用户成功接受你的订单") != null);
	}

	@Test
	public void finishedOrderIsCommentedInTheHistory() throws Exception {
		String id = orderFrom("13800000001", "101", "4.00", 0, "");
		Activity_Main main = loggedInMain("13800000001", "123456");
		String auth = JoyeeApplication.getInstance().get_userInfo().auth;
		// The order is agreed with the payment password and then picked up, so it shows as
		// finished in the history.
		assertFalse(new Request_OrderAgree(main, id, "123456", "", auth).DealProcess().getIsError());
		// the shop's side ends the paid order
		assertFalse(new Request_GetPackage(main, id, auth).DealProcess().getIsError());
		main.findViewById(R.id.layout_bottom_item3).performClick();
		main.findViewById(R.id.layout_fbdxq).performClick();
		Activity_MyReceiveOreder history = next(main, Activity_MyReceiveOreder.class);
		ListView list = (ListView) history.findViewById(R.id.list_receiveorder);
		// The history list is awaited until it has more than two rows, as with the current orders.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// Index 1 is the row checked here; its end-time text must end in "完成".
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertTrue(((TextView) row.findViewById(R.id.tv_endtime)).getText().toString().endsWith("完成"));
		row.findViewById(R.id.img_fx).performClick();
		Activity_Fenxiang share = Robolectric.buildActivity(Activity_Fenxiang.class, waitForStart(history)).setup().get();
		share.findViewById(R.id.img_more).performClick();
		// Sharing goes through a chooser, which wraps the ACTION_SEND intent holding the share
		// text.
		Intent chooser = waitForStart(share);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(history.getString(R.string.ch_fx), send.getStringExtra(Intent.EXTRA_TEXT));
		row.findViewById(R.id.img_pl).performClick();
		Activity_Comment comment = next(history, Activity_Comment.class);
		((EditText) comment.findViewById(R.id.et_comment)).setText("很好");
		((RatingBar) comment.findViewById(R.id.ratingBar_speed)).setRating(5);
		((RatingBar) comment.findViewById(R.id.ratingBar_manatt)).setRating(4);
		((RadioGroup) comment.findViewById(R.id.radioGroup)).check(R.id.radio_3);
		comment.findViewById(R.id.btn_submit).performClick();
		// The backend's upj flag turns 1 once the comment is stored.
		waitFor(() -> backend.order(Integer.parseInt(id)).get("upj").getAsInt() == 1);

		// in pages of one order, with a second page loaded, the comment's return shows the first alone
		twoPages(history, 1, list, 1 + 2, 2 + 2);
		shadowOf(history).receiveResult(shadowOf(history).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(comment).getResultIntent());
		// Handing back the comment screen's result must reload to the first page alone, 1 + 2
		// rows.
		waitFor(() -> list.getAdapter().getCount() == 1 + 2);
	}
}
