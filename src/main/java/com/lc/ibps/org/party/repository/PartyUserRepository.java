/*
 * Reads users by account and changes their status through JDBC.
 */
package com.lc.ibps.org.party.repository;

import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * 用户仓库
 */
@Repository
public class PartyUserRepository {

	private final JdbcTemplate jdbcTemplate;

	public PartyUserRepository(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * 按账号查询用户，不存在时返回null
	 */
	public PartyUserPo getByAccount(String account) {
		// select * relies on column names matching PartyUserPo properties; columns with no
		// matching property are skipped by the mapper. Duplicate accounts make singleResult throw.
		return DataAccessUtils.singleResult(jdbcTemplate.query("select * from ibps_party_user where account = ?",
				new BeanPropertyRowMapper<>(PartyUserPo.class), account));
	}

	/**
	 * 修改用户状态
	 */
	public void updateStatus(String account, String status) {
		// Updates every row with that account and ignores the affected-row count, so an unknown
		// account changes nothing without any error.
		jdbcTemplate.update("update ibps_party_user set status = ? where account = ?", status, account);
	}
}
