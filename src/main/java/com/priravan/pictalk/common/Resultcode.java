package com.priravan.pictalk.common;

/**
 * Values start at 1, so they do not collide with RESULT_OK (-1) or RESULT_CANCELED (0).
 */
public class Resultcode {
	// 페이스북 로그인 액티비티로부터 로그인 성공(신규가입자) 
	public final static int LOGIN_FACEBOOK = 1;
	// 로그인 정보 에러(신규 사용자)
	public final static int LOGIN_ERROR = 2;
	// 로그아웃 했을 경우
	public final static int LOGOUT = 3;
}
