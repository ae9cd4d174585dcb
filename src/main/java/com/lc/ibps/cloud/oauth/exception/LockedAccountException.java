/*
 * Unchecked, message-only exception for a login against a locked account.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 账号已锁定
 */
public class LockedAccountException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LockedAccountException(String message) {
		super(message);
	}
}
