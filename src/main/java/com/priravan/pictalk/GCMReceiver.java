/*
 * Sorts each push broadcast by its action and by which extra it carries, then calls exactly one
 * method of the listener given at construction. Broadcasts with any other action are ignored.
 * GCMFilter lets an instance be registered in code for the same two actions.
 */
package com.priravan.pictalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Receives the push service's broadcasts and hands each to its listener by action: a
 * registration result (id, unregistration or error) or a message with its extras.
 */
public class GCMReceiver extends BroadcastReceiver {

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	public interface IGCMListener {
		void onGCMUnregister(String regid);
		void onGCMRegistrationId(String regid);
		void onGCMMessage(Bundle data);
		void onGCMError(String errorid);
	}

	/**
	 * Matches the two actions that onReceive handles, so an instance can be registered at run
	 * time.
	 */
	public static class GCMFilter extends IntentFilter {
		public GCMFilter() {
			addAction(ACTION_REGISTRATION);
			addAction(ACTION_RECEIVE);
		}
	}

	private IGCMListener mListener;

	public GCMReceiver(IGCMListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			// The extras can be null, and the empty Bundle ensures that onGCMMessage never
			// receives null.
			mListener.onGCMMessage(extras != null ? extras : new Bundle());
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			// The extras are checked in the order error, unregistered, registration_id, so an
			// intent carrying an error is reported only as an error. A registration intent with
			// none of the three reaches onGCMRegistrationId with null.
			if (intent.getStringExtra("error") != null) {
				mListener.onGCMError(intent.getStringExtra("error"));
			} else if (intent.getStringExtra("unregistered") != null) {
				mListener.onGCMUnregister(intent.getStringExtra("unregistered"));
			} else {
				mListener.onGCMRegistrationId(intent.getStringExtra("registration_id"));
			}
		}
	}
}
