package com.evtetro.vch.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView whose scroll position an OnScrollListener takes. */
public class MyScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
