/*
 * Hashes the UTF-8 bytes of text with SHA-256 or MD5 and returns the digest as a hex string built
 * by hutool's HexUtil.
 */
package com.lc.ibps.base.core.encrypt;

import cn.hutool.core.util.HexUtil;

import com.lc.ibps.base.core.exception.BaseException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要加密，返回十六进制字符串
 */
public class EncryptUtil {

	public static String encryptSha256(String text) {
		return digest("SHA-256", text);
	}

	public static String encryptMd5(String text) {
		return digest("MD5", text);
	}

	private static String digest(String algorithm, String text) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			return HexUtil.encodeHexStr(md.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new BaseException("加密算法不支持：" + algorithm);
		}
	}
}
