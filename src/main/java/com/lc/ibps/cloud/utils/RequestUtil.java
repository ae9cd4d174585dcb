/*
 * Resolves the caller's IP from a servlet request.
 */
package com.lc.ibps.cloud.utils;

import com.lc.ibps.base.core.util.string.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求工具
 */
public class RequestUtil {

	/**
	 * 调用方的IP地址，经网关转发时取X-Forwarded-For中的第一个
	 */
	public static String getIpAddr(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (StringUtil.isBlank(ip)) {
			return request.getRemoteAddr();
		}
		// A header of "a, b" yields a. A blank or missing header falls back to getRemoteAddr.
		return ip.split(",")[0].trim();
	}
}
