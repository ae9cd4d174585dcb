/*
 * Loads one employee by id through JDBC bean-property mapping.
 */
package com.lc.ibps.org.party.repository;

import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * 员工仓库
 */
@Repository
public class PartyEmployeeRepository {

	private final JdbcTemplate jdbcTemplate;

	public PartyEmployeeRepository(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * 按ID（即用户ID）查询员工，不存在时返回null
	 */
	public PartyEmployeePo get(String id) {
		// group_id is aliased to groupID to match the bean property. singleResult returns null
		// when no row matches and throws IncorrectResultSizeDataAccessException when several rows
		// share the id.
		return DataAccessUtils.singleResult(jdbcTemplate.query(
				"select id, name, group_id as groupID, positions from ibps_party_employee where id = ?",
				new BeanPropertyRowMapper<>(PartyEmployeePo.class), id));
	}
}
