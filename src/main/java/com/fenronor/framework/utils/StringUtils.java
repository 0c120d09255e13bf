/*
 * Text checks for blank input, mobile numbers and ID numbers, using patterns compiled once.
 */
package com.fenronor.framework.utils;

import java.util.regex.Pattern;

public class StringUtils {

	/** 11 digits starting with 1 and a network digit from 3 to 9. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 15 digits (old cards), or 17 digits and a check character 0-9 or X. */
	private static final Pattern ID_NUMBER = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

	/** Null, empty and blank texts count as empty. */
	public static boolean isEmpty(String str) {
		// Trimming makes text of only spaces empty, so "  " gives true.
		return str == null || str.trim().length() == 0;
	}

	public static boolean checkMobile(String mobile) {
		// matches needs the whole text to fit, so surrounding spaces or a country prefix fail;
		// null gives false.
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isIDNumber(String idNumber) {
		return idNumber != null && ID_NUMBER.matcher(idNumber).matches();
	}
}
