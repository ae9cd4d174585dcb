/*
 * Looks up a user's main position by joining positions with the user-position link table.
 */
package com.lc.ibps.org.party.repository;

import com.lc.ibps.org.party.persistence.entity.PartyPositionPo;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * 岗位仓库
 */
@Repository
public class PartyPositionRepository {

	private final JdbcTemplate jdbcTemplate;

	public PartyPositionRepository(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * 用户的主岗，没有时返回null
	 */
	public PartyPositionPo findMainPostByUserId(String userId) {
		// Only links flagged is_main = 'Y' count. If a user has more than one such link,
		// singleResult throws instead of picking one, and with none it returns null.
		return DataAccessUtils.singleResult(jdbcTemplate.query("select p.id, p.name from ibps_party_position p"
				+ " join ibps_party_user_pos r on r.position_id = p.id where r.user_id = ? and r.is_main = 'Y'",
				new BeanPropertyRowMapper<>(PartyPositionPo.class), userId));
	}
}
