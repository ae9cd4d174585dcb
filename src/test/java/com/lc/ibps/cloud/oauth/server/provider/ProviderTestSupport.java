/*
 * Base for the endpoint integration tests. It boots the full Spring context with MockMvc against
 * live Redis and the database, uses a test Redis prefix and registers an extra client, other-app.
 * Subclasses create users with createUser and send form posts through post or perform, which
 * return the parsed JSON body. After each test, clean() deletes every row and key that the tests
 * made, so all test data must use the "test-" prefix.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * 接口测试基类：真实的Redis与MariaDB，测试数据以test-开头，每个测试后清除
 */
@SpringBootTest(properties = { "app.redis-prefix=ibps:oauth:test", "app.clients.other-app=other-secret" })
@AutoConfigureMockMvc
public abstract class ProviderTestSupport {

	// The plain password of every user that createUser makes.
	protected static final String PASSWORD = "Passw0rd";
	protected static final String CLIENT_ID = "ibps-web";
	protected static final String CLIENT_SECRET = "ibps-web-secret";

	@Autowired
	protected MockMvc mockMvc;
	@Autowired
	protected JdbcTemplate jdbcTemplate;

	private final ObjectMapper objectMapper = new ObjectMapper();

	@AfterEach
	void clean() {
		jdbcTemplate.update("delete from ibps_party_user where account like 'test-%'");
		jdbcTemplate.update("delete from ibps_party_user_limit where account like 'test-%'");
		jdbcTemplate.update("delete from ibps_saas_tenant_user where account like 'test-%'");
		jdbcTemplate.update("delete from ibps_party_employee where id like 'test-%'");
		jdbcTemplate.update("delete from ibps_party_org where id like 'test-%'");
		jdbcTemplate.update("delete from ibps_party_position where id like 'test-%'");
		jdbcTemplate.update("delete from ibps_party_user_pos where user_id like 'test-%'");
		// The pattern must match the app.redis-prefix property set on this class, or test keys
		// survive.
		RedisUtil.redisTemplateString.delete(RedisUtil.redisTemplateString.keys("ibps:oauth:test:*"));
	}

	/**
	 * 新建用户，账号与ID相同，密码为PASSWORD
	 */
	protected String createUser(String status) {
		// Random accounts keep parallel or repeated runs from colliding, and the prefix lets
		// clean() find them.
		String account = "test-" + UUID.randomUUID();
		// The id and the account take the same value, and the stored password is the SHA-256 form
		// of PASSWORD.
		jdbcTemplate.update("insert into ibps_party_user (id, account, password, status) values (?, ?, ?, ?)", account,
				account, EncryptUtil.encryptSha256(PASSWORD), status);
		return account;
	}

	protected JsonNode post(String url, String... params) throws Exception {
		return perform(MockMvcRequestBuilders.post(url), params);
	}

	protected JsonNode perform(MockHttpServletRequestBuilder request, String... params) throws Exception {
		// The params are name/value pairs; an odd count makes params[i + 1] run past the end of
		// the array.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		// Decoded as UTF-8 so the messages in the response compare correctly.
		return objectMapper.readTree(mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
	}

	protected JsonNode passwordToken(String account) throws Exception {
		// Returns only the data node, the token object, of a password grant.
		return post("/authentication", "grant_type", "password_credentials", "username", account, "password", PASSWORD)
				.get("data");
	}

	protected String redisKey(String... parts) {
		// Mirrors the prefix in the test properties and joins parts with ":"; for example,
		// ("login.retry", "test-x") gives ibps:oauth:test:login.retry:test-x.
		return "ibps:oauth:test:" + String.join(":", parts);
	}
}
