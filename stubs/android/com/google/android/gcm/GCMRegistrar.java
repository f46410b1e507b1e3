// Stand-in for the GCM client library (com.google.android.gcm, gcm.jar; not served, and the push
// service itself is gone). It issues a local registration id and delivers it the way the push
// service did: a REGISTRATION broadcast to the app's own package.
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	private static final String PREFS = "gcm_stand_in";
	private static final String KEY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * Empty here. The library throws UnsupportedOperationException on an unsupported device, and
	 * checkManifest throws IllegalStateException for a manifest that lacks the needed entries.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	/** Issues a registration id (once) and broadcasts it to the app. */
	public static void register(Context context, String... senderIds) {
		String id = getRegistrationId(context);
		if (id.length() == 0) {
			id = "stand-in-" + UUID.randomUUID();
			prefs(context).edit().putString(KEY_REG_ID, id).commit();
		}
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.setPackage(context.getPackageName()).putExtra("registration_id", id));
	}

	/** The id issued by register(), or "" before. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
