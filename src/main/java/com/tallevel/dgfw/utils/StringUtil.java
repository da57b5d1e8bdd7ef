/*
 * Null-or-empty checks and a regex search.
 */
package com.tallevel.dgfw.utils;

import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * null 或空串
	 */
	public static boolean isVoid(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null 或其文字为空串
	 */
	public static boolean isVoid(Object obj) {
		return obj == null || obj.toString().length() == 0;
	}

	/**
	 * str 中能找到与 regex 匹配的部分
	 */
	public static boolean isMatcherFinded(String regex, String str) {
		// Matches any substring: regex "\\d" is found in "a1b". The pattern is compiled again on
		// every call.
		return Pattern.compile(regex).matcher(str).find();
	}
}
