/*
 * Supplies an AbstractContext whose hooks are all inert: the three update methods return null and
 * the six cache methods discard their argument, so these overrides neither look up nor retain any
 * organization, user, position, IP or tenant data.
 */
package com.lc.ibps.web.context;

import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.web.context.AbstractContext;

public class LoginContext extends AbstractContext {

	@Override
	protected PartyEntity updateCurrentOrg() {
		return null;
	}

	@Override
	protected void cacheCurrentOrg(PartyEntity org) {
		return;
	}

	@Override
	protected User updateCurrentUser() {
		return null;
	}

	@Override
	protected void cacheCurrentUser(User user) {
		return;
	}

	@Override
	protected PartyEntity updateCurrentPosition() {
		return null;
	}

	@Override
	protected void cacheCurrentPosition(PartyEntity position) {
		return;
	}
	
	@Override
	protected void cacheCurrentUserIp(String userIp) {
		return;
	}
	
	@Override
	protected void cacheCurrentTenantId(String tenantId) {
		return;
	}
	
	/**
	 * The tenant ids arrive as one String and are dropped, just like the single tenant id above.
	 */
	@Override
	protected void cacheCurrentTenantIds(String tenantIds) {
		return;
	}
}
