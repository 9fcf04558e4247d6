/*
 * Checks screens reached from settings or directly: the update download and install, feedback,
 * about, the agreement web page, the big picture, the empty-list messages, and leaving the app
 * with back. Each test starts the screen it needs, acts on views, and checks toasts, started
 * intents, view state or the backend's stored feedback.
 */
package com.evtetro.vch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetro.vch.common.PinnedSectionListView;
import com.evtetro.vch.config.ConfigEntity;
import com.evtetro.vch.model.MyServeInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings and other jobs: version update, about, feedback, web pages, crash reports, big picture, empty lists, exit. */
public class OtherTest extends AppTestBase {

	@Test
	public void newerVersionIsDownloadedToTheInstaller() {
		// The downloaded package is expected at ddg/vch-2.apk under external storage.
		File apk = new File(Environment.getExternalStorageDirectory(), "ddg/vch-2.apk");
		PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.evtetro.vch");
		// The installed package and the archive get the same signature, so the download counts as
		// an update of this app.
		installed.signatures = new Signature[] { new Signature("0102") };
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.evtetro.vch";
		archive.signatures = new Signature[] { new Signature("0102") };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

		Activity_Main main = startedMain();
		waitFor(() -> dialog("修复了一些问题") != null);
		// Confirming the update dialog starts the download.
		clickDialog("修复了一些问题", R.id.positiveButton);
		// The wait's condition never holds, so the test passes only if the app exits while it
		// waits.
		assertTrue(exits(() -> waitFor(() -> false)));
		assertTrue(apk.exists());
		// After the download, the app opens the file as a package archive to install it.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void feedbackIsKeptAndEmptyContentRefused() {
		Activity_Main main = loggedInMain("13800000002", "123456");
		main.findViewById(R.id.layout_bottom_item4).performClick();
		main.findViewById(R.id.layout_advice).performClick();
		Activity_Advice advice = next(main, Activity_Advice.class);
		int before = backend.feedback.size();
		// An empty submit must be refused with a toast before anything reaches the backend.
		advice.findViewById(R.id.btn_submit).performClick();
		assertEquals("意见建议不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) advice.findViewById(R.id.et_content)).setText("希望增加更多商家");
		advice.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> backend.feedback.size() == before + 1);
		// The new feedback is appended at index before, with its content and os "android".
		assertEquals("希望增加更多商家", backend.feedback.get(before).get("content").getAsString());
		assertEquals("android", backend.feedback.get(before).get("os").getAsString());
	}

	@Test
	public void aboutShowsTheVersionAndTheServices() {
		Activity_Main main = startedMain();
		main.findViewById(R.id.layout_bottom_item4).performClick();
		main.findViewById(R.id.layout_about).performClick();
		Activity_About about = next(main, Activity_About.class);
		assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().contains("1.0"));
		LinearLayout services = (LinearLayout) about.findViewById(R.id.layout_service);
		// The about screen lists exactly two service rows, and the first is the customer-service
		// phone.
		assertEquals(2, services.getChildCount());
		assertTrue(((TextView) services.getChildAt(0).findViewById(R.id.tv_name)).getText().toString().startsWith("客服电话"));
	}

	@Test
	public void agreementPageIsLoadedFromTheServer() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Bkxieyi.class).putExtra("url", "reglisence.htm");
		Activity_Bkxieyi page = Robolectric.buildActivity(Activity_Bkxieyi.class, intent).setup().get();
		// The relative page name in the "url" extra is joined to the server base address.
		assertEquals("http://localhost:18080/reglisence.htm",
				shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void tappedPictureOpensTheBigImage() {
		startedMain();
		MyServeInfo goods = new MyServeInfo();
		goods.id = "1001";
		goods.name = "矿泉水";
		goods.pic = "goods/1001.png";
		goods.sub_type = "饮料";
		goods.unit = "瓶";
		// A single goods item, with its subtype keyed in counts, is enough for the list to build a
		// row with a picture.
		goods.num = 10;
		goods.isTag = true;
		Vector<MyServeInfo> list = new Vector<MyServeInfo>();
		list.add(goods);
		HashMap<String, Vector> counts = new HashMap<String, Vector>();
		counts.put("饮料", new Vector());
		Activity_Main host = Robolectric.buildActivity(Activity_Main.class).setup().get();
		PinnedSectionListView view = new PinnedSectionListView(host);
		view.initView(host, list, true, new TextView(host), counts, new Vector<Integer>());
		View row = view.getAdapter().getView(0, null, view);
		row.findViewById(R.id.img_pic).performClick();
		Intent big = waitForStart(host);
		// The big-image screen gets the server base joined to the goods picture path.
		assertEquals(ConfigEntity.url + "goods/1001.png", big.getStringExtra("path"));
		Activity_ShowBigImage image = Robolectric.buildActivity(Activity_ShowBigImage.class, big).setup().get();
		ImageView img = (ImageView) image.findViewById(R.id.img);
		// The picture loads after the screen starts, so the test waits for a drawable.
		waitFor(() -> img.getDrawable() != null);
	}

	/**
	 * Waits until the message view is shown, then requires it to hold some text.
	 */
	private static void saysEmpty(android.app.Activity screen, int id) {
		TextView text = (TextView) screen.findViewById(id);
		waitFor(() -> text.isShown());
		assertTrue(text.getText().length() > 0);
	}

	@Test
	public void emptyListsSaySo() {
		// This account is expected to have no coupons, messages, names or addresses, so each
		// screen shows its empty message.
		Activity_Main main = loggedInMain("13800000005", "123456");
		main.findViewById(R.id.layout_wdyhq).performClick();
		saysEmpty(next(main, Activity_MyCoupon.class), R.id.tv_msg);
		main.findViewById(R.id.layout_bottom_item4).performClick();
		main.findViewById(R.id.layout_systemmsg).performClick();
		saysEmpty(next(main, Activity_SystemMsg.class), R.id.tv_msg);
		Activity_JingPinGou order = Robolectric.buildActivity(Activity_JingPinGou.class, openCart("101", "4.0")).setup().get();
		order.findViewById(R.id.img_getname).performClick();
		saysEmpty(next(order, Activity_NameMessager.class), R.id.show_nametv);
		order.findViewById(R.id.item_addr).performClick();
		saysEmpty(next(order, Activity_AddressMessager.class), R.id.show_tv);
	}

	@Test
	public void backTwiceLeavesTheApp() {
		Activity_Main main = startedMain();
		// The first back press only warns with a toast; a second press must exit the app.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(exits(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
	}
}
