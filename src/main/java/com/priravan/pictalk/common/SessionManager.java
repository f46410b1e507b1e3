package com.priravan.pictalk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.priravan.pictalk.data.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wraps one private preferences file; every setter commits synchronously before returning, so
 * values are on disk when it returns.
 */
public class SessionManager {
	
	private static final String IS_LOGIN = "IsLoggedIn";
	public static final String KEY_ID = "id";
	public static final String KEY_PASS = "pass";
	public static final String KEY_LOGIN_TYPE = "loginType";
	public static final String KEY_PUSH_STATUS = "pushStatus";
	public static final String KEY_AUTO_ADD = "autoAdd";
	public static final String KEY_USER_KEY = "userKey";
	public static final String KEY_AUTH_KEY = "authKey";
	public static final String KEY_REGISTERD = "userRegistered";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_NICK = "nick";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_UPDATED = "lastupdated";
	public static final String KEY_PIC = "pic";
	public static final String KEY_PIC_S = "pic_s";
	public static final String KEY_ACCOUNT = "google_account";
	public static final String KEY_ANDROID_ID = "android_id";
	public static final String KEY_DEVICEID = "deviceId";
	public static final String KEY_USER_INDEX = "userIndex";
	public static final String KEY_USER_STATUS = "userStatus";
	public static final String KEY_DB_INDEX = "dbIndex";
	public static final String KEY_PIC_DEL = "picdel";
	public static final String KEY_FACEBOOK = "facebooklogin";
	public static final String KEY_TUTO_PREVIEW = "tutorialPreview";
	public static final String KEY_RECENT_LIST = "recentFriendsList";
	public static final String KEY_RECENT_STICKER_SIZE = "recentStickerSize";
	public static final String KEY_RECENT_STICKER_LIST = "recentStickerList";
	public static final String KEY_TUTO_1 = "tutorial1";
	public static final String KEY_TUTO_2 = "tutorial2";
	public static final String KEY_TUTO_3 = "tutorial3";
	public static final String KEY_TUTO_4 = "tutorial4";
	public static final String KEY_TUTO_5 = "tutorial5";
	public static final String KEY_RECOMMEND = "recommendName";
	public static final String KEY_RECOMMEND_NO = "recommendNo";
	public static final String KEY_RECOMMEND_COUNT = "recommend_count";
	public static final String KEY_RECOMMEND_POINT = "recommend_point";
	public static final String KEY_ALREADY_PHONE = "alread_phone";
	public static final String KEY_SEARCH_AUTO = "search_auto";
	public static final String KEY_FIRST_LOGIN = "first_login";
	public static final String KEY_VIDEO_VIEW = "splash_video_view";
	public static final String KEY_ROTATE_CAMERA = "camera_kind";
    
	
	private static final String PREF_NAME = "com.priravan.pictalk";
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Context mContext;
	int moid = 0;

	/**
	 * edit() is called once and its Editor is kept for the object's lifetime, so anything put but
	 * not yet committed is written by the next commit from any method.
	 */
	@SuppressLint("CommitPrefEdits")
	public SessionManager(Context context) {
		this.mContext = context;
		preferences = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	/*
	 * Create login session
	 */
	public void createLoginSession(GlobalData gData) {
		// Fields that are null are skipped, so values stored by an earlier login stay in place
		// rather than being erased.
		try{
			// The login flag is put first, so it is true even when a later put throws and the
			// catch commits a partial session.
			editor.putBoolean(IS_LOGIN, true);
			if(gData.getUserNo()!=null){
				editor.putString(KEY_ID,  gData.getUserNo());
			}
			if(gData.getNick()!=null){
				editor.putString(KEY_NICK,  gData.getNick());
			}
			if(gData.getPass()!=null){
				editor.putString(KEY_PASS,  gData.getPass());
			}
		    if(gData.getUserKey()!=null){
		    	editor.putString(KEY_USER_KEY,  gData.getUserKey());
		    }
		   	if(gData.getAk()!=null){
		    	editor.putString(KEY_AUTH_KEY,  gData.getAk());
		    }
		    
		    if(gData.getPhone()!=null){
		    	editor.putString(KEY_PHONE, gData.getPhone());
		    }
		    
		    if(gData.getDeviceId_2()!=null){
		    	editor.putString(KEY_DEVICEID, gData.getDeviceId_2());
		    }
		    
			editor.putInt(KEY_LOGIN_TYPE,  gData.getLoginType());
			editor.putBoolean(KEY_PUSH_STATUS, gData.ismBoolPush());
			editor.putBoolean(KEY_AUTO_ADD,  gData.ismBoolAuto());
			editor.putBoolean(KEY_PIC_DEL, gData.ismBoolDelPic());
			// These two are written even when null; putString with null removes the key, so
			// getRecommend and getRecommendNo then return null.
			editor.putString(KEY_RECOMMEND,  gData.getRecommendNick());
			editor.putString(KEY_RECOMMEND_NO,  gData.getRecommendNo());
			if(gData.getPic1()!=null){
				editor.putString(KEY_PIC,  gData.getPic1());
			}

			if(gData.getThumbPic1()!=null){
				editor.putString(KEY_PIC_S,  gData.getThumbPic1());
			}
			
			editor.putBoolean(KEY_FACEBOOK, gData.isbFacebookLogin());
		    editor.commit();
		}catch(Exception e){
			e.printStackTrace();
			// Commits whatever was put before the failure, so a partial session is still saved.
			editor.commit();
		}
	}


	public void setVideoView() {
		editor.putBoolean(KEY_VIDEO_VIEW, true);
		editor.commit();
	}
	
	public boolean getVideoView() {
		return preferences.getBoolean(KEY_VIDEO_VIEW, false);
	}

	public void setFirstLogin() {
		editor.putBoolean(KEY_FIRST_LOGIN, true);
		editor.commit();
	}
	
	public boolean getFirstLogin() {
		return preferences.getBoolean(KEY_FIRST_LOGIN, false);
	}
	
	public void setRecommendCount(int recount) {
		editor.putInt(KEY_RECOMMEND_COUNT, recount);
		editor.commit();
	}
	
	public void setRecommendPoint(int point) {
		editor.putInt(KEY_RECOMMEND_POINT, point);
		editor.commit();
	}
	
	public int getRecommendCount() {
		return preferences.getInt(KEY_RECOMMEND_COUNT, 0);
	}

	public int getRecommendPoint() {
		return preferences.getInt(KEY_RECOMMEND_POINT, 0);
	}
	

	public void setRecommendNo(String recommendNo) {
		editor.putString(KEY_RECOMMEND_NO, recommendNo);
		editor.commit();
	}

	public String getRecommendNo() {
		return preferences.getString(KEY_RECOMMEND_NO, null);
	}
	
	
public void setRecommend(String recommend) {
		editor.putString(KEY_RECOMMEND, recommend);
		editor.commit();
	}

	public String getRecommend() {
		return preferences.getString(KEY_RECOMMEND, null);
	}


	public void setAlreadyPhone(boolean phone) {
		editor.putBoolean(KEY_ALREADY_PHONE, phone);
		editor.commit();
	}
 	

	public boolean getAlreadyPhone() {
		return preferences.getBoolean(KEY_ALREADY_PHONE, false);
	}

	public boolean getTutorialPreview(){
		return preferences.getBoolean(KEY_TUTO_PREVIEW, false);
	}
	public void setTutorialPreview(boolean see){
		editor.putBoolean(KEY_TUTO_PREVIEW, see);
		editor.commit();
	}
	
	public void setTutorial1(boolean see){
		editor.putBoolean(KEY_TUTO_1, see);
		editor.commit();
	}
	
	public void setTutorial2(boolean see){
		editor.putBoolean(KEY_TUTO_2, see);
		editor.commit();
	}
	
	public void setTutorial3(boolean see){
		editor.putBoolean(KEY_TUTO_3, see);
		editor.commit();
	}
	
	public void setTutorial4(boolean see){
		editor.putBoolean(KEY_TUTO_4, see);
		editor.commit();
	}
	
	public void setTutorial5(boolean see){
		editor.putBoolean(KEY_TUTO_5, see);
		editor.commit();
	}
	
	/**
	 * 0 is the same value getSearchFriend returns when nothing was ever stored.
	 */
	public void removeSearchFriend(){
	    	 editor.putLong(KEY_SEARCH_AUTO, 0);
	    	 editor.commit();
	    }
	     
	 public void setSearchFriend(){
	    	   // Wall-clock milliseconds; callers compare this against the current time.
	    	   long lastUpdatedTime = System.currentTimeMillis();
		       editor.putLong(KEY_SEARCH_AUTO, lastUpdatedTime);
		       editor.commit();
	 }
	 public Long getSearchFriend(){
		    return preferences.getLong(KEY_SEARCH_AUTO, 0);
	}

	public boolean getTutorial1(){
		return preferences.getBoolean(KEY_TUTO_1, false);
	}
	
	public boolean getTutorial2(){
		return preferences.getBoolean(KEY_TUTO_2, false);
	}
	
	public boolean getTutorial3(){
		return preferences.getBoolean(KEY_TUTO_3, false);
	}
	
	public boolean getTutorial4(){
		return preferences.getBoolean(KEY_TUTO_4, false);
	}
	
	public boolean getTutorial5(){
		return preferences.getBoolean(KEY_TUTO_5, false);
	}
	
	public void setRecentList(String recentfriend){
	    	 editor.putString(KEY_RECENT_LIST, recentfriend);
	    	 editor.commit();
	     }
	     
	 public String getRecentList(){
		    return preferences.getString(KEY_RECENT_LIST, null);
	 }
	 
	 public void setFacebookLogin(boolean fb){
	    	 editor.putBoolean(KEY_FACEBOOK, fb);
	    	 editor.commit();
	     }
	 
	 
	 public boolean isFacebookLogin(){
		    return preferences.getBoolean(KEY_FACEBOOK, false);
	 }

	 public void  setCameraKind(int kind){
    	 editor.putInt(KEY_ROTATE_CAMERA, kind);
    	 editor.commit();
	 }
	 
	 
	 public void setPhone(String phone){
    	 editor.putString(KEY_PHONE,  phone);
    	 editor.commit();
     }
	 
	 public void setUserPass(String pass){
    	 editor.putString(KEY_PASS,  pass);
    	 editor.commit();
     }
	 
	 public void setPic(String pic){
    	 editor.putString(KEY_PIC , pic);
    	 editor.commit();
     }
	 
	 public void setPic_s(String pic_s){
    	 editor.putString(KEY_PIC_S ,  pic_s);
    	 editor.commit();
     }
	 
	 public void setAccount(String account){
    	 editor.putString(KEY_ACCOUNT, account);
    	 editor.commit();
     }
	 
	 public String getAccount(){
		 return preferences.getString(KEY_ACCOUNT, null);
	 }
	 
	 public void setAndroidId(String androidId){
    	 editor.putString(KEY_ANDROID_ID, androidId);
    	 editor.commit();
     }
	 
	 public String getAndroidId(){
		 return preferences.getString(KEY_ANDROID_ID, null);
	 }
	 
 	public void setDeviceId(String deviceId){
    	 editor.putString(KEY_DEVICEID, deviceId);
    	 editor.commit();
     }
	 
	 public String getDeviceId(){
		 return preferences.getString(KEY_DEVICEID, null);
	 }
	 
	 public void removeDeviceId(){
    	 editor.remove(KEY_DEVICEID);
    	 editor.commit();
     }
	 
	 public void setNick(String nick) {
		 editor.putString(KEY_NICK, nick);
		 editor.commit();
	 }
	 
	 /**
	  * Entries are stored under numbered keys, e.g. recentStickerList0, recentStickerList1. A null
	  * or empty list leaves the previously stored list untouched.
	  */
	 public void setRecentSticker(ArrayList<String> stickerList) {
		 if(stickerList!=null && stickerList.size()>0){
			 int count =0;
			 for(int i=0;i<stickerList.size();i++){
				 editor.putString(KEY_RECENT_STICKER_LIST+i, stickerList.get(i));
				 // Each entry is committed on its own, and count tracks how many commits
				 // succeeded.
				 boolean ret= editor.commit();
				 if(ret){
					 count++;
				 }
			 }
			 Log.d("SessionManager", "Recent Sticker Store count : " + count);
			 // The size is only updated when at least one entry was stored. Storing 5 entries and
			 // then 3 sets the size to 3; keys 3 and 4 stay in the file but are no longer read.
			 if(count>0){
				 editor.putInt(KEY_RECENT_STICKER_SIZE, count);
				 editor.commit();
			 }
		 }
	 }
	 
	 /**
	  * Reads back at most the stored size; null or empty entries are skipped, so the result can be
	  * shorter. Never returns null.
	  */
	 public ArrayList<String> getRecentSticker() {
		 ArrayList<String> stickerList = new ArrayList<String>();
		 int count =  preferences.getInt(KEY_RECENT_STICKER_SIZE, 0);
		 if(count>0){
			 for(int i=0;i<count;i++){
				 String stickerValue = preferences.getString(KEY_RECENT_STICKER_LIST+i, null);
				 if(stickerValue!=null && !stickerValue.isEmpty()){
					 stickerList.add(stickerValue);
				 }
			 }
			 return stickerList;
		 }else{
			 return stickerList;
		 }
	 }
     
     public void setPushStatus(boolean bPush){
    	 editor.putBoolean(KEY_PUSH_STATUS, bPush);
    	 editor.commit();
     }
     
     public void setAutoAccept(boolean bAuto){
    	 editor.putBoolean(KEY_AUTO_ADD, bAuto);
    	 editor.commit();
     }
     
     public void setPicDel(boolean bDel){
    	 editor.putBoolean(KEY_PIC_DEL, bDel);
    	 editor.commit();
     }
     
     /**
      * 0 when setCameraKind was never called.
      */
     public int getCameraKind(){
    	 return preferences.getInt(KEY_ROTATE_CAMERA, 0);
     }
     
     public String getRegId(){
    	 return preferences.getString(KEY_REGISTERD, null);
     }
     
     public String getPhone(){
    	 return preferences.getString(KEY_PHONE, null);
     }
     
     public String getEmail(){
    	 return preferences.getString(KEY_EMAIL, null);
     }
     
     public String getNick(){
    	 return preferences.getString(KEY_NICK, null);
     }
     
     /**
      * Defaults to true when unset, while checkPushSession and getUserDetails read the same key
      * with a default of false.
      */
     public boolean isPushStatus(){
    	 return preferences.getBoolean(KEY_PUSH_STATUS, true);
     }
     
     /**
      * Defaults to true when unset; checkAutoAddSession reads the same key with a default of
      * false.
      */
     public boolean isAutoAccept(){
    	 return preferences.getBoolean(KEY_AUTO_ADD, true);
     }
     
     /**
      * Defaults to true when unset.
      */
     public boolean isPicDel(){
    	 return preferences.getBoolean(KEY_PIC_DEL, true);
     }
     
     public String getUserKey(){
    	 return preferences.getString(KEY_USER_KEY, null);
     }
     
     public String getAuthKey(){
    	 return preferences.getString(KEY_AUTH_KEY, null);
     }
     
     public String getUserId(){
    	 return preferences.getString(KEY_ID, null);
     }
     public String getUserPass() {
    	 return preferences.getString(KEY_PASS, null);
     }
     
     public int getLoginType(){
    	 return preferences.getInt(KEY_LOGIN_TYPE, 0);
     }
     
     /**
      * 0 until editVersionUpdated has run.
      */
     public Long getCheckUpdated(){
    	 return preferences.getLong(KEY_UPDATED, 0);
     }
     
     public String getPic(){
    	 return preferences.getString(KEY_PIC,  null);
     }
     
     public String getPicS(){
    	 return preferences.getString(KEY_PIC_S, null);
     }

	/**
	 * Map keys are the same constants used as preference keys. Push and auto-add default to false
	 * here.
	 */
	public HashMap<String, Object> getUserDetails() {
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put(IS_LOGIN, preferences.getBoolean(IS_LOGIN, false));
		user.put(KEY_ID, preferences.getString(KEY_ID,  null));
		user.put(KEY_PASS,preferences.getString(KEY_PASS,  null));
		user.put(KEY_LOGIN_TYPE, preferences.getInt(KEY_LOGIN_TYPE,0));
		user.put(KEY_PUSH_STATUS, preferences.getBoolean(KEY_PUSH_STATUS,false));
		user.put(KEY_AUTO_ADD, preferences.getBoolean(KEY_AUTO_ADD,false));
		return user;
	}

	public boolean checkLoginBySession() {
		return preferences.getBoolean(IS_LOGIN, false);
	}

	public boolean checkAutoAddSession() {
		return preferences.getBoolean(KEY_AUTO_ADD, false);
	}

	public boolean checkPushSession() {
		return preferences.getBoolean(KEY_PUSH_STATUS, false);
	}

	/**
	 * Clear session details
	 * */
	public void logoutUser() {
		// Clearing all user data from Shared Preferences
		editor.clear();
		// clear() removes every key in this file, not only the login fields: tutorial flags,
		// device id, recent stickers and the video flag are lost as well.
		editor.commit();
	}
	
	public void editRegId(String regId){
		editor.putString(KEY_REGISTERD, regId);
		editor.commit();
		Log.d("SessionManager", "Registration id updated");
	}
	
	public void editVersionUpdated(Long updated){
		// Stores the current time in milliseconds as the last version check, which getCheckUpdated
		// reads back.
		long lastUpdatedTime = System.currentTimeMillis();
		editor.putLong(KEY_UPDATED, lastUpdatedTime);
		editor.commit();
		Log.d("SessionManager", "Last Version Check updated : "+ lastUpdatedTime);
	}
	
	public void removeRegId(){
		// A null value removes the key, so getRegId returns null afterwards.
		editor.putString(KEY_REGISTERD, null);
		editor.commit();
	}
}
