/*
 * Unchecked exception with only a message, raised for a wrong password.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 密码不正确
 */
public class IncorrectCredentialsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IncorrectCredentialsException(String message) {
		super(message);
	}
}
