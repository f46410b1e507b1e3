package com.priravan.pictalk.activity;

import android.os.Bundle;

import com.costum.android.widget.PullAndLoadListView;

public class AbsListViewBaseActivity extends BaseActivity {

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	protected PullAndLoadListView FriendsList;

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Defaults match the field initializers, so a bundle without these keys leaves scrolling
		// unpaused and flinging paused.
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		applyScrollListener();
	}

	// No scroll listener is attached at the moment.
	private void applyScrollListener() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written under the same keys that onRestoreInstanceState reads back.
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

}
