/*
 * An unchecked exception that carries a message, thrown when failed password attempts reach the
 * lock threshold.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 密码错误次数过多
 */
public class ExcessiveAttemptsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExcessiveAttemptsException(String message) {
		super(message);
	}
}
