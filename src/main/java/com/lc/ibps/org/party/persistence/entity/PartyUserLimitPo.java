/*
 * Lock record for one account: the lock mode text and the time after which the account may be
 * unlocked. PartyUserLimit.save persists it as one row.
 */
package com.lc.ibps.org.party.persistence.entity;

import java.util.Date;

/**
 * 用户锁定记录
 */
public class PartyUserLimitPo {

	private String account;
	/**
	 * 锁定模式，见LockMode
	 */
	private String mode;
	private Date unlockTime;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public Date getUnlockTime() {
		return unlockTime;
	}

	public void setUnlockTime(Date unlockTime) {
		this.unlockTime = unlockTime;
	}
}
