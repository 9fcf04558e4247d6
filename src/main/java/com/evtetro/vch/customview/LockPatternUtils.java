package com.evtetro.vch.customview;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/** Turns a gesture into text and keeps the saved gesture on the device. */
public class LockPatternUtils {

	private static final String PREFS = "lock_pattern";
	private static final String KEY = "pattern";
	private final SharedPreferences prefs;

	public LockPatternUtils(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Each dot as its index 0 to 8, row by row, in the order drawn; "" for no pattern. */
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		return sb.toString();
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		prefs.edit().putString(KEY, patternToString(pattern)).commit();
	}

	/** The saved gesture as patternToString gives it, or "" when none is saved. */
	public String getLockPatternString() {
		return prefs.getString(KEY, "");
	}
}
