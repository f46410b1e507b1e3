/*
 * Makes sure the Facebook SDK has a usable active session that reports to a screen's status
 * callback. The context given to the constructor is what a replacement session is built on, so
 * construct first, then call setmStatusCallback before the screen opens the session.
 */
package com.priravan.pictalk.common;

import android.app.Activity;
import android.content.Context;

import com.facebook.Session;

/**
 * Prepares the Facebook SDK's active session for a screen: makes sure one exists (with the token
 * the SDK has cached, if any) and that it reports to the screen's status callback. The screen then
 * opens it.
 */
public class FacebookUtil {
	private Context mContext;
	private Session.StatusCallback mStatusCallback;

	public FacebookUtil(Activity activity, Context context) {
		mContext = context;
	}

	public void setmStatusCallback(Session.StatusCallback statusCallback) {
		mStatusCallback = statusCallback;
		Session session = Session.getActiveSession();
		// A closed session is treated like a missing one: both are replaced by a new session on
		// the stored context, and that session becomes the active one.
		if (session == null || session.isClosed()) {
			session = new Session(mContext);
			Session.setActiveSession(session);
		}
		// The callback is attached to the cached session and to a new one alike.
		session.addCallback(mStatusCallback);
	}
}
