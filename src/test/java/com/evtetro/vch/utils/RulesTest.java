package com.evtetro.vch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ArrayAdapter;

import com.evtetro.vch.R;
import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.customview.DragListView;
import com.evtetro.vch.customview.LockPatternUtils;
import com.evtetro.vch.customview.LockPatternView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** The rules the jobs rest on: checks, formats, the gesture, the list and the dialog. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RulesTest {

	@Test
	public void gestureIsSavedThenCheckedRightAndWrong() {
		LockPatternUtils utils = new LockPatternUtils(RuntimeEnvironment.getApplication());
		assertEquals("", utils.getLockPaternString());
		List<LockPatternView.Cell> l = Arrays.asList(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(1, 1),
				LockPatternView.Cell.of(2, 2), LockPatternView.Cell.of(2, 1));
		utils.saveLockPattern(l);
		assertEquals(LockPatternUtils.patternToString(l), new LockPatternUtils(RuntimeEnvironment.getApplication()).getLockPaternString());
		assertEquals("0487", utils.getLockPaternString());
		assertFalse(utils.getLockPaternString().equals(LockPatternUtils.patternToString(
				Arrays.asList(LockPatternView.Cell.of(2, 1), LockPatternView.Cell.of(2, 2), LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(0, 0)))));
	}

	@Test
	public void phoneNumbersAreChecked() {
		assertTrue(MarketUtils.checkPhone("13800000001"));
		assertFalse(MarketUtils.checkPhone("1380000000"));
		assertFalse(MarketUtils.checkPhone("23800000001"));
		assertFalse(MarketUtils.checkPhone("1380000000a"));
		assertFalse(MarketUtils.checkPhone(null));
	}

	@Test
	public void pricesAndTimesAreFormatted() {
		assertEquals("12.50", MarketUtils.formatPrice("12.5"));
		assertEquals("3.00", MarketUtils.formatPrice(" 3 "));
		assertEquals("0.00", MarketUtils.formatPrice("abc"));
		assertEquals("0.00", MarketUtils.formatPrice(null));
		assertEquals("08:30", MarketUtils.GetTimeByInt(8 * 3600 + 30 * 60));
		assertEquals("00:00", MarketUtils.GetTimeByInt(0));
		assertEquals("22:00", MarketUtils.GetTimeByInt(79200));
	}

	@Test
	public void paramStringEncodesEachKey() throws Exception {
		JSONObject json = new JSONObject();
		json.put("ids", "12,13");
		json.put("auth", "a b");
		String query = MarketUtils.getParamStr(json);
		assertTrue(query.contains("ids=12%2C13"));
		assertTrue(query.contains("auth=a+b"));
		assertEquals(1, query.split("&").length - 1);
		assertEquals("", MarketUtils.getParamStr(new JSONObject()));
	}

	@Test
	public void dragListCallsRefreshAndLoadMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DragListView list = new DragListView(activity, null);
		final List<String> calls = new ArrayList<String>();
		list.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		long t = android.os.SystemClock.uptimeMillis();
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 10, 400, 0));
		assertEquals(Arrays.asList("refresh"), calls);
		list.onRefreshComplete();
		android.view.View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		footer.performClick();
		footer.performClick();
		assertEquals(Arrays.asList("refresh", "more"), calls);
		list.onLoadMoreComplete(true);
		footer.performClick();
		assertEquals(2, calls.size());
	}

	@Test
	public void dialogButtonReachesItsListenerAndANullOneCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final DialogInterface[] heard = new DialogInterface[1];
		Dialog_Model dialog = new Dialog_Model.Builder(activity).setTitle("提示").setMessage("确定？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						heard[0] = d;
					}
				}).setNegativeButton("取消", null).create();
		dialog.show();
		dialog.findViewById(R.id.positiveButton).performClick();
		assertEquals(dialog, heard[0]);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.negativeButton).performClick();
		assertFalse(dialog.isShowing());
	}
}
