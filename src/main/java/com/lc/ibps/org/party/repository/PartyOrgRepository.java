/*
 * Loads one organization by id through JDBC bean-property mapping.
 */
package com.lc.ibps.org.party.repository;

import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * 组织仓库
 */
@Repository
public class PartyOrgRepository {

	private final JdbcTemplate jdbcTemplate;

	public PartyOrgRepository(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * 按ID查询组织，不存在时返回null
	 */
	public PartyOrgPo get(String id) {
		// singleResult gives null for no row and throws IncorrectResultSizeDataAccessException if
		// more than one row matches.
		return DataAccessUtils.singleResult(jdbcTemplate.query("select id, name from ibps_party_org where id = ?",
				new BeanPropertyRowMapper<>(PartyOrgPo.class), id));
	}
}
