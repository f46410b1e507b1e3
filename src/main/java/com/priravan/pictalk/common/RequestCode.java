package com.priravan.pictalk.common;

/**
 * Request codes for startActivityForResult; each must be unique so onActivityResult can tell which
 * activity returned. Codes 1 to 21 are in use, so new ones should continue from 22. Private codes
 * are read only through the getters below.
 */
public class RequestCode {
	//intent requestcode
	private final static int firstActivityCode = 1;
	private final static int loginActivityCode = 2;
	private final static int agreeActivityCode = 3;
	private final static int signActivityCode = 4;
	private final static int profileActivityCode = 5;
	private final static int homeActivityCode = 6;
	
	public final static int cupActivityCode = 7;
	public final static int cupMainActivityCode = 8;
	public final static int cupEndActivityCode = 9;
	
	public final static int myInfoActivityCode = 10;
	public final static int friendsActivityCode = 11;
	
	private final static int facebookLogincode = 12;
	
	public final static int groupCupListActivity = 13;
	public final static int paintActivityCode = 14;
	public final static int friendsPendActivityCode = 15;
	public final static int recommendActivityCode = 16;
	public final static int logActivityCode = 17;
	public final static int configActivityCode = 18;
	public final static int fbFriendActivityCode = 19;
	public final static int searchFriendsCode = 20;
	public final static int openPhotoAlbum = 21;
	
	public static int getGroupcuplistactivity() {
		return groupCupListActivity;
	}
	public static int getFirstActivitycode(){
		return firstActivityCode;
	}	
	
	public static int getLoginActivitycode(){
		return loginActivityCode;
	}	
	
	public static int getAgreeActivitycode(){
		return agreeActivityCode;
	}	
	
	public static int getSignActivitycode(){
		return signActivityCode;
	}
	
	public static int getProfileactivitycode(){
		return profileActivityCode;
	}
	
	public static int getHomeactivitycode(){
		return homeActivityCode;
	}

	public static int getFacebooklogincode() {
		return facebookLogincode;
	}
	
	
}
