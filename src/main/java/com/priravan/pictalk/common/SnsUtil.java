package com.priravan.pictalk.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SnsUtil {
	
	public final static String TAG="SNS";
	
	/**
	 * Uses its own private "TensChatSNS" file, so SessionManager.logoutUser does not clear it.
	 */
	public void setAppPreferences(Activity _a, String _key, String _data) {
		SharedPreferences.Editor pref = _a.getSharedPreferences("TensChatSNS", Context.MODE_PRIVATE).edit();
		pref.putString(_key, _data);
		pref.commit();
	}
	
	public String getAppPreferences(Activity _a, String _key) {
		SharedPreferences pref = _a.getSharedPreferences("TensChatSNS", Context.MODE_PRIVATE);
		// A missing key yields an empty string, never null.
		return pref.getString(_key, "");
	}
	
	public void clearLogin(Activity _a) {
		SharedPreferences.Editor pref = _a.getSharedPreferences("TensChatSNS", Context.MODE_PRIVATE).edit();
		pref.clear();
		pref.commit();
	}
}
