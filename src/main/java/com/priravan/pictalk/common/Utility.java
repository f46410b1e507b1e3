/*
 * Phone-number string helpers; applied in order, getOnlyNumber then deleteFirstZero turn
 * "010-1234-5678" into "1012345678".
 */
package com.priravan.pictalk.common;

public class Utility {

	/**
	 * Keeps only the digits of the string ("+82 10-1234" gives "82101234"); null gives "".
	 */
	public static String getOnlyNumber(String str) {
		return str == null ? "" : str.replaceAll("[^0-9]", "");
	}

	/**
	 * Drops one leading '0' (the national trunk prefix, "01012345678" gives "1012345678").
	 */
	public static String deleteFirstZero(String number) {
		// Only one zero is removed: "0012" gives "012".
		if (number != null && number.startsWith("0")) {
			return number.substring(1);
		}
		return number;
	}
}
