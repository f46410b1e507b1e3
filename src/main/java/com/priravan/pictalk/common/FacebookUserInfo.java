package com.priravan.pictalk.common;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.priravan.pictalk.data.UserInfo;

/**
 * 페이스북유저 정보를 가지고 있는 객체
 *
 */

public class FacebookUserInfo extends UserInfo {

    /**
     * Request code for the Facebook login activity result.
     */
    public static final int REQ_CODE_FACEBOOK_LOGIN = 1001;

    /**
     * Static fields, so one Facebook session and runner are shared across the whole process.
     */
    public static Facebook FacebookInstance = null;
    public static AsyncFacebookRunner AsyncRunner;
    /**
     * Permissions requested at login.
     */
    public static String[] FACEBOOK_PERMISSIONS = {"user_photos", "email"};

    public static String FACEBOOK_ACCESS_TOKEN = "";
    public static String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static String FACEBOOK_APP_SECRET = "YOUR_FACEBOOK_APP_SECRET";
}
