/*
 * Bean with settable id and name, filled through its setters by PartyOrgRepository's row mapper
 * and exposed as a PartyEntity.
 */
package com.lc.ibps.org.party.persistence.entity;

import com.lc.ibps.api.base.model.PartyEntity;

/**
 * 组织
 */
public class PartyOrgPo implements PartyEntity {

	private String id;
	private String name;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
