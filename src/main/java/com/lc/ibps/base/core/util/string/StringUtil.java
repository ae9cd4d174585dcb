/*
 * Null-safe string checks, where blank also covers text made only of whitespace.
 */
package com.lc.ibps.base.core.util.string;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * A string of two spaces is blank but not empty, because trim drops characters up to U+0020.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}
}
