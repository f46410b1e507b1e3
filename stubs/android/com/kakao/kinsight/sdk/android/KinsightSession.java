// Stand-in for Kakao's Kinsight analytics session (com.kakao.kinsight.sdk.android; not served).
// It records and sends nothing.
package com.kakao.kinsight.sdk.android;

import android.content.Context;

public class KinsightSession {

	public KinsightSession(Context context) {
	}

	public void open() {
	}

	public void close() {
	}

	public void tagScreen(String screenName) {
	}
}
