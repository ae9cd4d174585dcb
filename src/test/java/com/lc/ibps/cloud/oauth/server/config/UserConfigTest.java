/*
 * Unit tests of UserConfig's two-stage password encoding and of its captcha factory, run without
 * Spring.
 */
package com.lc.ibps.cloud.oauth.server.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.hutool.captcha.AbstractCaptcha;

import org.junit.jupiter.api.Test;

class UserConfigTest {

	/**
	 * Builds an enabled encryption setting with the given algorithm name.
	 */
	private static UserConfig.Encrypt encrypt(String name) {
		UserConfig.Encrypt encrypt = new UserConfig.Encrypt();
		encrypt.setEncrypt(true);
		encrypt.setEncryptName(name);
		return encrypt;
	}

	@Test
	void encryptDecodesClientBase64ThenDigestsOnServer() {
		UserConfig config = new UserConfig();
		config.setClientEncrypt(encrypt(UserConfig.Encrypt.BASE_64));
		config.setServerEncrypt(encrypt(UserConfig.Encrypt.SHA_256));
		// "abc"的base64为YWJj
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", config.encrypt("YWJj"));
		config.setServerEncrypt(encrypt(UserConfig.Encrypt.MD5));
		// Only the server algorithm changed, and the expected output changed with it, so the
		// server step runs after the client decode.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", config.encrypt("YWJj"));
	}

	@Test
	void encryptRefusesUnsupportedNames() {
		UserConfig config = new UserConfig();
		config.setServerEncrypt(encrypt("sm3"));
		// The client stage is still the default here, so the refusal names the server password
		// policy.
		assertEquals("密码策略不支持", assertThrows(RuntimeException.class, () -> config.encrypt("abc")).getMessage());
		config.setClientEncrypt(encrypt("rsa"));
		// The server is still set to "sm3", yet the message now names the client transport policy,
		// so the client setting is checked first.
		assertEquals("加密传输策略不支持", assertThrows(RuntimeException.class, () -> config.encrypt("abc")).getMessage());
	}

	@Test
	void eachCaptchaKeepsItsOwnCode() {
		UserConfig.Captcha config = new UserConfig.Captcha();
		AbstractCaptcha first = config.getCaptcha();
		String code = first.getCode();
		// A second call must leave the code held by the first captcha object unchanged.
		config.getCaptcha();
		assertEquals(code, first.getCode());
	}
}
