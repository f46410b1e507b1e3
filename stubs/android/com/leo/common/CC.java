// Stand-in for com.leo.common.CC, a helper library with no known source (not served). Nothing in the
// app relies on what init() sets up, so it does nothing.
package com.leo.common;

import android.content.Context;

public final class CC {

	private CC() {
	}

	/** cachePath may be null: the app calls this before its cache path is set. */
	public static void init(Context context, String cachePath, int iconResId) {
	}
}
