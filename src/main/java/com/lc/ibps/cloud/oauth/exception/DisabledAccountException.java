/*
 * An unchecked exception that carries a message, thrown by login for disabled accounts.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 账号已禁用
 */
public class DisabledAccountException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DisabledAccountException(String message) {
		super(message);
	}
}
