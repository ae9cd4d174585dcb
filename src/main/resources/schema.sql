CREATE TABLE IF NOT EXISTS ibps_party_user (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	account VARCHAR(64) NOT NULL UNIQUE,
	password VARCHAR(128),
	status VARCHAR(32) NOT NULL DEFAULT 'actived'
);

CREATE TABLE IF NOT EXISTS ibps_party_employee (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	name VARCHAR(128),
	group_id VARCHAR(64),
	positions VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS ibps_party_org (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	name VARCHAR(128)
);

CREATE TABLE IF NOT EXISTS ibps_party_position (
	id VARCHAR(64) NOT NULL PRIMARY KEY,
	name VARCHAR(128)
);

CREATE TABLE IF NOT EXISTS ibps_party_user_pos (
	user_id VARCHAR(64) NOT NULL,
	position_id VARCHAR(64) NOT NULL,
	is_main CHAR(1) NOT NULL DEFAULT 'N',
	PRIMARY KEY (user_id, position_id)
);

CREATE TABLE IF NOT EXISTS ibps_party_user_limit (
	account VARCHAR(64) NOT NULL,
	mode VARCHAR(32) NOT NULL,
	unlock_time DATETIME NOT NULL
);

CREATE TABLE IF NOT EXISTS ibps_saas_tenant_user (
	tenant_id VARCHAR(64) NOT NULL,
	account VARCHAR(64) NOT NULL,
	PRIMARY KEY (tenant_id, account)
);
