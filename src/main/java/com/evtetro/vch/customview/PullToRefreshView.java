package com.evtetro.vch.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A container whose header and footer pulls are reported to their listeners. */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
