/*
 * Template for request context holders. Each getter for the user, org and position first asks the
 * subclass to load the current value, then passes it to the matching cache hook, and returns that
 * same object. The IP and tenant setters only forward to their cache hooks. Subclasses supply all
 * lookup and storage through the nine abstract hooks.
 */
package com.lc.ibps.base.web.context;

import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.api.base.model.User;

/**
 * 上下文：当前用户、组织和岗位先更新再缓存，用户IP与租户直接缓存
 */
public abstract class AbstractContext {

	public User getCurrentUser() {
		User user = updateCurrentUser();
		// The cache step runs after every lookup, so a null result is also handed to the cache.
		cacheCurrentUser(user);
		return user;
	}

	public PartyEntity getCurrentOrg() {
		PartyEntity org = updateCurrentOrg();
		cacheCurrentOrg(org);
		return org;
	}

	public PartyEntity getCurrentPosition() {
		PartyEntity position = updateCurrentPosition();
		cacheCurrentPosition(position);
		return position;
	}

	public void setCurrentUserIp(String userIp) {
		cacheCurrentUserIp(userIp);
	}

	public void setCurrentTenantId(String tenantId) {
		cacheCurrentTenantId(tenantId);
	}

	public void setCurrentTenantIds(String tenantIds) {
		cacheCurrentTenantIds(tenantIds);
	}

	protected abstract PartyEntity updateCurrentOrg();

	protected abstract void cacheCurrentOrg(PartyEntity org);

	protected abstract User updateCurrentUser();

	protected abstract void cacheCurrentUser(User user);

	protected abstract PartyEntity updateCurrentPosition();

	protected abstract void cacheCurrentPosition(PartyEntity position);

	protected abstract void cacheCurrentUserIp(String userIp);

	protected abstract void cacheCurrentTenantId(String tenantId);

	protected abstract void cacheCurrentTenantIds(String tenantIds);
}
