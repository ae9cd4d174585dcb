/*
 * Decodes standard Base64 text into a UTF-8 string; malformed input makes the JDK decoder throw
 * IllegalArgumentException.
 */
package com.lc.ibps.base.core.encrypt;

import java.io.UnsupportedEncodingException;

/**
 * Base64编解码
 */
public class Base64 {

	/**
	 * Base64解码为UTF-8文本
	 */
	public static String decodeBase64(String text) throws UnsupportedEncodingException {
		return new String(java.util.Base64.getDecoder().decode(text), "UTF-8");
	}
}
