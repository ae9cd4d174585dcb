/*
 * User row loaded by PartyUserRepository with select * and bean-property mapping. It exposes the
 * account and id through the User interface, holds the stored password and a data-check value, and
 * the STATUS_ constants define the account status texts.
 */
package com.lc.ibps.org.party.persistence.entity;

import com.lc.ibps.api.base.model.User;

/**
 * 用户
 */
public class PartyUserPo implements User {

	public static final String STATUS_ACTIVED = "actived";
	public static final String STATUS_INACTIVE = "inactive";
	public static final String STATUS_EXPIRED = "expired";
	public static final String STATUS_EXPIRED_CREDENTIALS = "expiredCredentials";
	public static final String STATUS_DISABLED = "disabled";
	public static final String STATUS_LOCKED = "locked";

	private String id;
	private String account;
	/**
	 * 按UserConfig.encrypt加密后的密码
	 */
	private String password;
	private String status;
	private String dataCheck;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * getUserId and getId both return the same id field, so the User view and the entity id cannot
	 * differ.
	 */
	@Override
	public String getUserId() {
		return id;
	}

	@Override
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDataCheck() {
		return dataCheck;
	}

	public void setDataCheck(String dataCheck) {
		this.dataCheck = dataCheck;
	}
}
