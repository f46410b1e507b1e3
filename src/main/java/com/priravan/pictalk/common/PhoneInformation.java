package com.priravan.pictalk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.priravan.pictalk.async.ConfigAsync;
import com.priravan.pictalk.data.GlobalData;

import java.util.ArrayList;

public class PhoneInformation {
	
	private static final String LOG_TAG ="PhoneInformation";
	private static final int SMS_PORT = 8091;
	
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public static void sendSMS(String phoneNum, String msg) {
		SmsManager sms = SmsManager.getDefault();
		// divideMessage splits text longer than one SMS; sending the parts as one multipart
		// message lets the receiver reassemble them.
		ArrayList<String> parts = sms.divideMessage(msg);
		sms.sendMultipartTextMessage(phoneNum, null, parts, null, null);

	}	
	
	public static void sendSMS(String phoneNum, String msg, String url) {
		SmsManager sms = SmsManager.getDefault();
		ArrayList<String> parts = sms.divideMessage(msg);
		// The URL is appended as its own final part, so it is never split across two parts.
		parts.add(url);
		sms.sendMultipartTextMessage(phoneNum, null, parts, null, null);

	}	
		
	public static void sendSMS(Context context, String phoneNum, String msg) {
		
	    // Opens the messaging app with number and body filled in; the user sends it.
	    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
	    intent.putExtra("sms_body", msg);
	    
	    context.startActivity(intent);
	}
	
	/**
	 * GCM ID를 얻는다.
	 * @param context
	 * @param act
	 */
	public static void getGCMRegId(Context context, Activity act){
		try {
			
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
	
			final String regId = GCMRegistrar.getRegistrationId(context);
			// An empty ID means the device has not registered yet.
			if (regId != null && !regId.equals("")) {
			    // Device is already registered on GCM
			    Log.d(LOG_TAG, "Already registered : " + regId);
			      
			    GlobalData globalData = (GlobalData)act.getApplication();
			      
			    // Gcm id를 서버에 저장한다.
			    ConfigAsync ca = new ConfigAsync(context, act);
			    ca.addRegId(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), regId);
			  } else {
			    // Device is not yet registered, so register it.
		    	GCMRegistrar.register(context, SENDER_ID);
					
				String retRegId = GCMRegistrar.getRegistrationId(context);
				
				Log.d(LOG_TAG, "RegId : " + retRegId);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}		
	}
	
	public static String getPhoneNumber(Context context){
		// 해당 국가의 국제 전화번호 구하는 부분 
		String iso3166AlphaCode = CellphoneNumberUtility.getIso3166AlphaCodeByMCC(context);
		String countryCode = CellphoneNumberUtility.getCountryCode(context, false);
 		
		String myPhoneNumber = CellphoneNumberUtility.getMyPhoneNumber(context, countryCode, false);
		
		return CellphoneNumberUtility.getPhoneNumberE164Format(iso3166AlphaCode, myPhoneNumber, false);
	}
	
	public static String getDeviceId(Context context) {
		String deviceId = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns null when the telephony service is unavailable.
		if (tm != null) 
			deviceId = tm.getDeviceId();
		 
		return deviceId;
    }	
}
