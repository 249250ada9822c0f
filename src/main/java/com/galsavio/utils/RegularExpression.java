package com.galsavio.utils;

/**
 * Format checks for user input.
 */
public class RegularExpression {

	public static boolean isMobileNO(String mobiles) {
		return mobiles.matches("1[3-9]\\d{9}");
	}
}
