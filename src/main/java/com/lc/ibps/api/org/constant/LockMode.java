/*
 * Lock modes keyed by a configured string; get matches that string ignoring case.
 */
package com.lc.ibps.api.org.constant;

/**
 * 用户锁定模式
 */
public enum LockMode {

	/**
	 * 到解锁时间后解锁
	 */
	AUTO("auto");

	private final String value;

	LockMode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * 按配置的名称查找，不存在时返回null
	 */
	public static LockMode get(String value) {
		for (LockMode mode : values()) {
			// equalsIgnoreCase returns false for a null argument, so get(null) yields null.
			if (mode.value.equalsIgnoreCase(value)) {
				return mode;
			}
		}
		return null;
	}
}
