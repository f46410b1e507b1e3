package com.priravan.pictalk.data;

/**
 * Sign-in state shared by the whole process; common.FacebookUserInfo extends it for Facebook.
 */
public class UserInfo {

	/** Whether the user is signed in. */
	public static boolean Login;
	/** The signed-in user's name. */
	public static String NAME;
}
