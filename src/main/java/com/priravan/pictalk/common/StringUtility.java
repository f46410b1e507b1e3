/*
 * Null-safe emptiness checks; a string of only spaces counts as not empty.
 */
package com.priravan.pictalk.common;

public class StringUtility {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotNullOrEmpty(String str) {
		return !isNullOrEmpty(str);
	}
}
