/*
 * Tests MarketUtils helpers under Robolectric: phone number checks, price and time formatting,
 * whole-year date differences, and turning a JSONObject into a URL query string.
 */
package com.evtetro.vch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: phone numbers, prices, times and query strings. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void phoneNumbersAreChecked() {
		assertTrue(MarketUtils.checkPhone("13800000001"));
		assertFalse(MarketUtils.checkPhone("1380000000"));
		assertFalse(MarketUtils.checkPhone(null));
	}

	@Test
	public void pricesAndTimesAreFormatted() {
		assertEquals("12.50", MarketUtils.formatPrice("12.5"));
		// Text that is not a number is formatted as 0.00 and does not throw.
		assertEquals("0.00", MarketUtils.formatPrice("abc"));
		// GetTimeByInt takes seconds since midnight: 8*3600 + 30*60 = 30600 gives 08:30.
		assertEquals("08:30", MarketUtils.GetTimeByInt(8 * 3600 + 30 * 60));
		// June 10th to March 20th of the next year is not yet a year, and back again neither
		java.util.Calendar june = new java.util.GregorianCalendar(2020, 5, 10);
		java.util.Calendar march = new java.util.GregorianCalendar(2021, 2, 20);
		assertEquals(0, MarketUtils.dateDiff("yy", june, march));
		assertEquals(0, MarketUtils.dateDiff("yy", march, june));
		// The same month and day one year later counts as exactly 1.
		assertEquals(1, MarketUtils.dateDiff("yy", june, new java.util.GregorianCalendar(2021, 5, 10)));
	}

	@Test
	public void paramStringEncodesEachKey() throws Exception {
		JSONObject json = new JSONObject();
		json.put("ids", "12,13");
		json.put("auth", "a b");
		String query = MarketUtils.getParamStr(json);
		assertTrue(query.contains("ids=12%2C13"));
		assertTrue(query.contains("auth=a+b"));
		// Two keys must give exactly one &: splitting on it yields two parts, and two minus one is
		// one separator.
		assertEquals(1, query.split("&").length - 1);
		assertEquals("", MarketUtils.getParamStr(new JSONObject()));
	}
}
