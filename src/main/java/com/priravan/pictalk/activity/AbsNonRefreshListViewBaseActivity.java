/*
 * Adds only the shared listView field to BaseActivity, and each subclass must assign it before
 * using it.
 */
package com.priravan.pictalk.activity;

import android.widget.ListView;

/**
 * Base of the plain (non-refreshing) list screens, the twin of the pull-to-refresh list base. The
 * subclass sets listView.
 */
public abstract class AbsNonRefreshListViewBaseActivity extends BaseActivity {

	protected ListView listView;
}
