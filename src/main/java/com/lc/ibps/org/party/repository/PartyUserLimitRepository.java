/*
 * JDBC access to user lock records, built around one injected JdbcTemplate.
 */
package com.lc.ibps.org.party.repository;

import com.lc.ibps.api.org.constant.LockMode;
import com.lc.ibps.org.party.domain.PartyUserLimit;
import com.lc.ibps.org.party.persistence.entity.PartyUserLimitPo;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * 用户锁定仓库
 */
@Repository
public class PartyUserLimitRepository {

	private final JdbcTemplate jdbcTemplate;

	public PartyUserLimitRepository(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * 该模式下解锁时间不晚于date的锁定记录；未知模式不自动解锁
	 */
	public List<PartyUserLimitPo> findByUnlockTime(LockMode mode, Date date) {
		// A null mode returns an empty list without querying, so records whose mode is unknown are
		// never picked.
		if (mode == null) {
			return Collections.emptyList();
		}
		// The comparison is <=, so a record whose unlock time equals date is included; columns map
		// to PartyUserLimitPo by property name.
		return jdbcTemplate.query("select * from ibps_party_user_limit where mode = ? and unlock_time <= ?",
				new BeanPropertyRowMapper<>(PartyUserLimitPo.class), mode.getValue(), date);
	}

	/**
	 * Each call returns a new domain object that shares this repository's JdbcTemplate; login()
	 * saves lock records through one.
	 */
	public PartyUserLimit newInstance() {
		return new PartyUserLimit(jdbcTemplate);
	}
}
