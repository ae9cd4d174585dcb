/*
 * A generic response envelope that carries a numeric state, a message, a cause, a typed payload
 * and a map of extra named values. The tests read state, cause, data and variables from its JSON
 * form.
 */
package com.lc.ibps.cloud.entity;

import com.lc.ibps.api.base.constants.StateEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口返回结果
 */
public class APIResult<T> {

	/**
	 * Defaults to the success code, so a result whose state is never set reports success.
	 */
	private int state = StateEnum.SUCCESS.getCode();
	private String message;
	private String cause;
	private T data;
	/**
	 * Created up front so addVariable never meets a null map; putting the same name twice replaces
	 * the earlier value.
	 */
	private Map<String, Object> variables = new HashMap<>();

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	/**
	 * Returns the live map rather than a copy, so callers can add to it or remove from it.
	 */
	public Map<String, Object> getVariables() {
		return variables;
	}

	public void addVariable(String name, Object value) {
		variables.put(name, value);
	}

	@Override
	public String toString() {
		return "APIResult [state=" + state + ", message=" + message + ", cause=" + cause + ", data=" + data
				+ ", variables=" + variables + "]";
	}
}
