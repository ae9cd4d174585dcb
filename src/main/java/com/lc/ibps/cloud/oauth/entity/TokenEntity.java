/*
 * Mutable bean for an issued token. Getter and setter names keep snake_case, so bean-based JSON
 * mapping yields keys such as access_token and expires_in.
 */
package com.lc.ibps.cloud.oauth.entity;

/**
 * 访问令牌
 */
public class TokenEntity {

	private String access_token;
	/**
	 * expires_in and remind_in are boxed Integers, so they can be absent (null) rather than zero.
	 */
	private Integer expires_in;
	private String refresh_token;
	private Integer remind_in;
	private String uid;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public Integer getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(Integer expires_in) {
		this.expires_in = expires_in;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public Integer getRemind_in() {
		return remind_in;
	}

	public void setRemind_in(Integer remind_in) {
		this.remind_in = remind_in;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
