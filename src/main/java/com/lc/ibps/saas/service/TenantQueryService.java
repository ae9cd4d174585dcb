/*
 * Lists the tenants linked to an account and joins their ids into one comma-separated string.
 */
package com.lc.ibps.saas.service;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 租户查询
 */
@Service
public class TenantQueryService {

	private final JdbcTemplate jdbcTemplate;

	public TenantQueryService(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * 账号所属租户ID，逗号分隔，没有时返回null
	 */
	public String getTenantIdsByAccount(String account) {
		List<String> ids = jdbcTemplate.queryForList(
				"select tenant_id from ibps_saas_tenant_user where account = ? order by tenant_id", String.class, account);
		// Tenants t2 and t1 give "t1,t2" because the query sorts by tenant_id. No rows give null,
		// not an empty string.
		return ids.isEmpty() ? null : String.join(",", ids);
	}

	/**
	 * 账号所属的第一个租户ID，没有时返回null
	 */
	public String getTenantIdByAccount(String account) {
		String ids = getTenantIdsByAccount(account);
		// Returns the lowest-sorted id, for example "t1" from "t1,t2", or null when the account
		// has no tenant.
		return ids == null ? null : ids.split(",")[0];
	}
}
