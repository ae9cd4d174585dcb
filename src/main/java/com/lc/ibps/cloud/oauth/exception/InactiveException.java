/*
 * An unchecked exception that carries a message, thrown by login for inactive accounts.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 账号未激活
 */
public class InactiveException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InactiveException(String message) {
		super(message);
	}
}
