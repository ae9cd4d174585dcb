/*
 * Writes and removes account lock rows in ibps_party_user_limit through plain JDBC statements.
 */
package com.lc.ibps.org.party.domain;

import com.lc.ibps.org.party.persistence.entity.PartyUserLimitPo;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 用户锁定领域对象
 */
public class PartyUserLimit {

	private final JdbcTemplate jdbcTemplate;

	public PartyUserLimit(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * 保存锁定记录
	 */
	public void save(PartyUserLimitPo limit) {
		// Inserts without checking for an existing row. deleteByAccount removes every row that
		// matches the account.
		jdbcTemplate.update("insert into ibps_party_user_limit (account, mode, unlock_time) values (?, ?, ?)",
				limit.getAccount(), limit.getMode(), limit.getUnlockTime());
	}

	/**
	 * 删除账号的锁定记录
	 */
	public void deleteByAccount(String account) {
		jdbcTemplate.update("delete from ibps_party_user_limit where account = ?", account);
	}
}
