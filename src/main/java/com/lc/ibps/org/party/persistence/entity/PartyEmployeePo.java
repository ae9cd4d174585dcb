/*
 * A plain bean for an employee: an id, a name, the owning org ID and a comma-joined list of
 * position IDs, set and read through getters and setters. The context test stores
 * "test-p1,test-p2" as such a list.
 */
package com.lc.ibps.org.party.persistence.entity;

/**
 * 员工，ID与用户ID相同
 */
public class PartyEmployeePo {

	private String id;
	private String name;
	/**
	 * 所属组织ID
	 */
	private String groupID;
	/**
	 * 岗位ID，逗号分隔
	 */
	private String positions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getPositions() {
		return positions;
	}

	public void setPositions(String positions) {
		this.positions = positions;
	}
}
