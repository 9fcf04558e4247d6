/*
 * Robolectric tests for the home tab and the shop screens: ads, city choice, nearby shops, the
 * cart, unknown and known shop profiles, category lists, QR scanning, contacts, the login gift and
 * the game setup. Each test builds screens with Robolectric, acts on their views, and follows
 * started intents with AppTestBase's next and waitForStart, while waitFor runs the main looper
 * until replies from the app's worker threads arrive. AppTestBase registers its media provider for
 * every test, and the contacts test adds the Contacts provider defined here, which answers fixed
 * rows.
 */
package com.evtetro.vch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.model.ShoptypeInfo;
import com.evtetro.vch.utils.MyShoptypeListviewAdapter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** Home and shop jobs. */
public class HomeTest extends AppTestBase {

	/**
	 * Returns the first direct child whose tag equals the given one, or null; the ad pager's pages
	 * are found by their tags 0 and 1.
	 */
	private static View withTag(ViewGroup group, Object tag) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (tag.equals(group.getChildAt(i).getTag())) {
				return group.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void adsOpenTheShopOrThePage() {
		Activity_Main main = loggedInMain("13800000002", "123456");
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// Ad pages arrive from a worker, so both are waited for before clicking.
		waitFor(() -> withTag(pager, 0) != null && withTag(pager, 1) != null);
		withTag(pager, 0).performClick();
		Intent shop = waitForStart(main);
		assertEquals(Activity_JingPingGouProduct_1.class.getName(), shop.getComponent().getClassName());
		// Ad 0 opens shop 101; ad 1 opens a web page whose url ends with the user's auth.
		assertEquals("101", shop.getStringExtra("uid"));
		withTag(pager, 1).performClick();
		Intent page = waitForStart(main);
		assertEquals(Activity_WebClient.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("lisence.htm?auth=" + JoyeeApplication.getInstance().get_userInfo().auth));
	}

	@Test
	public void chosenCityIsApplied() {
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		main.findViewById(R.id.tv_citychoose).performClick();
		Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity_TopLeftDialog dialog = Robolectric.buildActivity(Activity_TopLeftDialog.class, choose).setup().get();
		ListView cities = (ListView) dialog.findViewById(R.id.city_list);
		// Three cities load from the server, and position 1 is then clicked.
		waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 3);
		cities.performItemClick(null, 1, 1);
		// Hands the dialog's result to main as the system would after the dialog closes.
		shadowOf(main).receiveResult(choose, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		assertEquals("成都市", ((TextView) main.findViewById(R.id.tv_citychoose)).getText().toString());
		// The choice reaches both the title and the application's city.
		assertEquals("成都市", JoyeeApplication.getInstance().get_city());
	}

	@Test
	public void nearbyShopsUseTheLocationAndOpenAShop() {
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		LinearLayout tiles = (LinearLayout) main.findViewById(R.id.layout_serveitems);
		// The service tiles are added after a reply, so the test waits for the first one.
		waitFor(() -> tiles.getChildCount() > 0);
		// Runs a second of delayed main-looper work before tapping; the started intent must then
		// carry latitude 39.983, checked to within 1e-6.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((ViewGroup) tiles.getChildAt(0)).getChildAt(1).performClick();
		Intent around = waitForStart(main);
		assertEquals(39.983, around.getDoubleExtra("lat", 0), 1e-6);
		Activity_GuangyigB list = Robolectric.buildActivity(Activity_GuangyigB.class, around).setup().get();
		LinearLayout col1 = (LinearLayout) list.findViewById(R.id.layout_shoptypelistcol1);
		waitFor(() -> col1.getChildCount() > 0);
		assertEquals("鲜果屋", ((TextView) col1.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		// about 3.8 km from the device's position
		assertEquals("距离3公里", ((TextView) col1.getChildAt(0).findViewById(R.id.tv_juli)).getText().toString());
		// The distance above is cut to whole kilometres, so about 3.8 reads as 3; clicking the
		// shop opens it with uid 102.
		col1.getChildAt(0).performClick();
		assertEquals("102", waitForStart(list).getStringExtra("uid"));
	}

	/**
	 * Opens the goods screen of shop uid and waits until rows are drawn, so callers can reach
	 * their buttons.
	 */
	private static Activity_JingPingGouProduct_1 shop(String uid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_JingPingGouProduct_1.class).putExtra("uid", uid);
		Activity_JingPingGouProduct_1 shop = Robolectric.buildActivity(Activity_JingPingGouProduct_1.class, intent).setup().get();
		ListView goods = (ListView) shop.findViewById(R.id.listview_goods);
		waitFor(() -> goods.getChildCount() > 0);
		return shop;
	}

	@Test
	public void cartIsBoughtAndRefusedAsTheCodeSays() {
		// Without a login, sending the cart asks the user to log in first.
		Activity_JingPingGouProduct_1 anonymous = shop("101");
		anonymous.findViewById(R.id.btn_product_sends).performClick();
		assertNotNull(dialog("请先登录"));

		// 13900000101 owns shop 101, so its cart is refused even with an item added.
		loggedInMain("13900000101", "123456");
		Activity_JingPingGouProduct_1 own = shop("101");
		ListView ownGoods = (ListView) own.findViewById(R.id.listview_goods);
		ownGoods.getChildAt(0).findViewById(R.id.ib_addcount).performClick();
		own.findViewById(R.id.btn_product_sends).performClick();
		assertNotNull(dialog("不能购买自己店铺"));

		loggedInMain("13800000002", "123456");
		Activity_JingPingGouProduct_1 shop = shop("101");
		ListView goods = (ListView) shop.findViewById(R.id.listview_goods);
		// a presale item's picture shows its presale price
		shop.findViewById(R.id.btn_yushou).performClick();
		// getView is called directly for row 2 of the presale list, so its picture can be clicked
		// without scrolling.
		goods.getAdapter().getView(2, null, goods).findViewById(R.id.img_pic).performClick();
		assertEquals("￥98.0", ((TextView) dialogWith(R.id.tv_price).findViewById(R.id.tv_price)).getText().toString());
		dialogWith(R.id.tv_price).dismiss();
		// Back on the current-sale tab the rows reload, and the water is added twice before
		// sending.
		shop.findViewById(R.id.btn_xianshou).performClick();
		waitFor(() -> goods.getChildCount() > 0);
		goods.getChildAt(0).findViewById(R.id.ib_addcount).performClick();
		goods.getChildAt(0).findViewById(R.id.ib_addcount).performClick();
		shop.findViewById(R.id.btn_product_sends).performClick();
		// An accepted cart opens Activity_JingPinGou with the goods text in info and the ids in
		// data, 1001 being the water.
		Intent order = waitForStart(shop);
		assertEquals(Activity_JingPinGou.class.getName(), order.getComponent().getClassName());
		assertTrue(order.getStringExtra("info").contains("矿泉水"));
		assertTrue(order.getStringExtra("data").contains("1001"));
	}

	@Test
	public void unknownShopIsReportedAndTakesNoOrder() {
		// Shop 999 is unknown to the server, so the goods screen shows a message instead of rows.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_JingPingGouProduct_1.class).putExtra("uid", "999");
		Activity_JingPingGouProduct_1 shop = Robolectric.buildActivity(Activity_JingPingGouProduct_1.class, intent).setup().get();
		TextView msg = (TextView) shop.findViewById(R.id.tv_product_msg);
		waitFor(() -> "商家不存在".equals(msg.getText().toString()));
		assertEquals(View.VISIBLE, msg.getVisibility());
		// The loading view is hidden once the failure arrives.
		assertEquals(View.GONE, shop.findViewById(R.id.view_loading).getVisibility());
		((android.widget.EditText) shop.findViewById(R.id.et_goodname)).setText("水");

		intent = new Intent(RuntimeEnvironment.getApplication(), Activity_ShopInfo.class).putExtra("uid", "999");
		Activity_ShopInfo info = Robolectric.buildActivity(Activity_ShopInfo.class, intent).setup().get();
		// The shop-info screen for 999 reports the same failure in a dialog.
		waitFor(() -> dialog("商家不存在") != null);
		info.findViewById(R.id.layout_diancan).performClick();
		// Ordering from an unknown shop starts no screen.
		assertEquals(null, shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void shopProfileShowsCommentsAndMarksTheMap() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_ShopInfo.class).putExtra("uid", "101");
		Activity_ShopInfo info = Robolectric.buildActivity(Activity_ShopInfo.class, intent).setup().get();
		// Waits until the latest comment's text has loaded.
		waitFor(() -> "送货很快".equals(((TextView) info.findViewById(R.id.tv_pingjia_content)).getText().toString()));
		// Star views are added for the rating, at least three of them here.
		assertTrue(((LinearLayout) info.findViewById(R.id.layout_star)).getChildCount() >= 3);
		info.findViewById(R.id.layout_pingjia).performClick();
		// The comments row opens the full comment list, which a worker fills.
		Activity_CommentList comments = next(info, Activity_CommentList.class);
		ListView list = (ListView) comments.findViewById(R.id.list_commentlist);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);

		info.findViewById(R.id.layout_addr).performClick();
		// The address row starts the map for result.
		Intent mapIntent = shadowOf(info).getNextStartedActivityForResult().intent;
		Activity_BaiduMap map = Robolectric.buildActivity(Activity_BaiduMap.class, mapIntent).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// The shop is marked by an ItemizedOverlay as the map's first overlay.
		waitFor(() -> !mapView.getOverlays().isEmpty());
		assertTrue(mapView.getOverlays().get(0) instanceof ItemizedOverlay);
	}

	@Test
	public void categoryListOpensFromItsAdapter() throws Exception {
		ShoptypeInfo type = new ShoptypeInfo();
		type.tid = "1";
		type.val = "便利店";
		Vector<ShoptypeInfo> types = new Vector<ShoptypeInfo>();
		types.add(type);
		Activity_Main main = loggedInMain("13800000002", "123456");
		// The adapter is driven directly: a click on its row starts the category list with the
		// tid.
		View row = new MyShoptypeListviewAdapter(main, types).getView(0, null, new LinearLayout(main));
		row.findViewById(R.id.layout_sousuotype).performClick();
		Intent intent = waitForStart(main);
		assertEquals("1", intent.getStringExtra("tid"));
		Activity_JingPingGou list = Robolectric.buildActivity(Activity_JingPingGou.class, intent).setup().get();
		ListView goods = (ListView) list.findViewById(R.id.lv_jingpinggou);
		// More than four rows means the first page has loaded.
		waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 4);
		// in pages of four, the next page is added to the list
		twoPages(list, 4, goods, 4 + 2, 6 + 2);
	}

	@Test
	public void scannedShopLinkOpensTheShopAndUncoversMain() throws Exception {
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		main.findViewById(R.id.img_sys).performClick();
		Intent scanIntent = waitForStart(main);
		Activity_ScanCode scan = Robolectric.buildActivity(Activity_ScanCode.class, scanIntent).setup().get();
		// The scan screen keeps its Camera in a private field, read by reflection so that a frame
		// can be fed to it.
		Field field = Activity_ScanCode.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scan);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A 200x200 QR code for shop 102's link.
		BitMatrix qr = new QRCodeWriter().encode("http://localhost/shop?id=102", BarcodeFormat.QR_CODE, 200, 200);
		// A YUV 4:2:0 preview frame: width×height luminance bytes, then half as many chroma bytes
		// left at zero; a 640x480 preview gives 460800 bytes, 307200 of them luminance.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Only the top-left 200x200 square carries the code; dark modules are 0 and
				// everything else is 255, white.
				boolean dark = x < 200 && y < 200 && qr.get(x, y);
				frame[y * size.width + x] = (byte) (dark ? 0 : 255);
			}
		}
		((ShadowCamera) org.robolectric.shadow.api.Shadow.extract(camera)).invokePreviewCallback(frame);
		Intent shop = waitForStart(scan);
		assertEquals("102", shop.getStringExtra("uid"));
		// A decoded shop link opens the shop with uid 102 and closes the scanner.
		assertTrue(scan.isFinishing());
		// Afterwards main's cover, layout_zhegai, is hidden.
		waitFor(() -> main.findViewById(R.id.layout_zhegai).getVisibility() == View.GONE);
	}

	/** The phone's contacts: one user of the app and one stranger. */
	public static class Contacts extends android.content.ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
				String[] args, String order) {
			// Every query gets these same two rows, whatever its uri or selection.
			MatrixCursor contacts = new MatrixCursor(new String[] { "display_name", "data1" });
			contacts.addRow(new Object[] { "李四", "13800000002" });
			contacts.addRow(new Object[] { "路人", "13700000000" });
			return contacts;
		}
	}

	@Test
	public void anotherPersonIsChosenFromTheContacts() {
		// Registered under the contacts authority, so the app's contact queries reach it.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		Activity_Main main = loggedInMain("13800000003", "123456");
		LinearLayout tiles = (LinearLayout) main.findViewById(R.id.layout_interactionitems);
		// There are two interaction tiles, and the first opens the person chooser.
		assertEquals(2, tiles.getChildCount());
		tiles.getChildAt(0).performClick();
		Activity_ChoisePerson choose = next(main, Activity_ChoisePerson.class);
		ListView people = (ListView) choose.findViewById(R.id.listview_choiseperson);
		waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 2);
		// The row order is not fixed, so the stranger's index is found by name.
		int stranger = "路人".equals(((TextView) people.getAdapter().getView(0, null, people).findViewById(R.id.tv_name))
				.getText().toString()) ? 0 : 1;
		people.performItemClick(null, stranger, stranger);
		// An empty string matches any dialog, so this waits for whatever message choosing the
		// stranger brings up.
		waitFor(() -> dialog("") != null);
		assertFalse(JoyeeApplication.getInstance().get_isInteraction());
		// The other row is 13800000002, a registered user, and choosing it starts an interaction
		// with uid 202 and type 1.
		people.performItemClick(null, 1 - stranger, 1 - stranger);
		waitFor(() -> JoyeeApplication.getInstance().get_isInteraction());
		assertEquals("202", JoyeeApplication.getInstance().get_interaction().uid);
		assertEquals(1, JoyeeApplication.getInstance().get_interaction().type);
		assertTrue(main.findViewById(R.id.layout_message).isShown());
	}

	@Test
	public void giftIsTakenAfterLogin() {
		Activity_Main main = loggedInMain("13800000001", "123456");
		// The award flag is set by a reply that arrives after login.
		waitFor(() -> JoyeeApplication.getInstance().get_isHaveAward());
		main.findViewById(R.id.layout_bottom_item1).performClick();
		assertTrue(main.findViewById(R.id.img_jiangli).isShown());
		// the gift shakes every two seconds without holding up the screen
		long start = System.currentTimeMillis();
		// idleFor advances the looper's simulated clock by ten seconds; a shake that slept on the
		// main thread would make the real elapsed time reach ten seconds too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(System.currentTimeMillis() - start < 10000);
		main.findViewById(R.id.img_jiangli).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		// Tapping the popup's layout takes the gift.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout).performClick();
		waitFor(() -> !JoyeeApplication.getInstance().get_isHaveAward());
		// Taking the gift leaves score_p at 60 and star_p at 2.
		assertEquals(60, JoyeeApplication.getInstance().get_userInfo().score_p);
		assertEquals(2, JoyeeApplication.getInstance().get_userInfo().star_p);
	}

	@Test
	public void gameEndsWithTenSpecialRows() {
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		LinearLayout game = (LinearLayout) main.findViewById(R.id.layout_serveitems_tcs);
		assertEquals(1, game.getChildCount());
		game.getChildAt(0).performClick();
		Activity_Game setup = next(main, Activity_Game.class);
		// Twelve rounds of tapping the special control and the default control.
		for (int i = 0; i < 12; i++) {
			setup.findViewById(R.id.img_special_zj).performClick();
			setup.findViewById(R.id.img_default_js).performClick();
		}
		setup.findViewById(R.id.btn_ok).performClick();
		Activity_Game_Match match = next(setup, Activity_Game_Match.class);
		LinearLayout rows = (LinearLayout) match.findViewById(R.id.layout);
		int special = 0;
		for (int i = 0; i < rows.getChildCount(); i++) {
			// A row counts as special when its img_match tag is "1".
			special += "1".equals(rows.getChildAt(i).findViewById(R.id.img_match).getTag()) ? 1 : 0;
		}
		// The match screen shows eleven rows, ten of them special.
		assertEquals(11, rows.getChildCount());
		assertEquals(10, special);
	}
}
