// Replacement of the "pull and load" ListView of the com.costum.android.widget library (not served by
// any registry). The callers use only its pull-to-refresh part, so it adds nothing to it.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Unlike the library's class, there is no setOnLoadMoreListener or onLoadMoreComplete, so reaching
 * the end of the list loads nothing.
 */
public class PullAndLoadListView extends PullToRefreshListView {

	public PullAndLoadListView(Context context) {
		super(context);
	}

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
