/*
 * Unchecked, message-only exception for repeated wrong passwords, separate from a single mismatch.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 密码多次不正确
 */
public class ManyIncorrectCredentialsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ManyIncorrectCredentialsException(String message) {
		super(message);
	}
}
