/*
 * An unchecked exception that carries a message, thrown by login for expired accounts.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 账号已过期
 */
public class ExpiredAccountException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExpiredAccountException(String message) {
		super(message);
	}
}
