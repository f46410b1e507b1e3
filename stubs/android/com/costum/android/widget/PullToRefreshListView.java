// Replacement of the "pull to refresh" ListView of the com.costum.android.widget library (not served
// by any registry). A plain ListView that calls OnRefreshListener.onRefresh() once when the user drags
// the list down from its top; it adds no header view, so getAdapter() stays the caller's adapter.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_DISTANCE_DP = 60;

	private OnRefreshListener mOnRefreshListener;
	private OnScrollListener mOnScrollListener;
	private boolean mRefreshing;
	private float mDownY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The own scroll listener stays in place; the caller's one is chained from it.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) mOnScrollListener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (mOnScrollListener != null) mOnScrollListener.onScroll(view, first, visible, total);
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/** Ends the refresh started by a pull; a new pull may start the next one. */
	public void onRefreshComplete() {
		mRefreshing = false;
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY < 0 && isAtTop()) mDownY = ev.getY();
			float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
			// This fires during the move that passes 60 dp. The library's list fires on release,
			// when the finger lifts with the header pulled out, and shows an arrow and text; here
			// nothing is shown.
			if (mDownY >= 0 && !mRefreshing && ev.getY() - mDownY > distance && isAtTop()) {
				mRefreshing = true;
				mDownY = -1;
				if (mOnRefreshListener != null) mOnRefreshListener.onRefresh();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
