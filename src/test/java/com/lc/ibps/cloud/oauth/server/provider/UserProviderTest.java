/*
 * Integration tests of the user endpoints: login, captcha, logout, unlock and context. They check
 * the JSON result and also look into Redis and the database, which shows where the server keeps
 * login state, failure counters, captcha codes and lock records. Tests that enable captcha change
 * the shared UserConfig and restore it in finally. The keys they read are built with redisKey, so
 * they match the server's layout under the test prefix.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.oauth.server.config.UserConfig;
import com.lc.ibps.cloud.oauth.server.config.UserLimitConfig;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class UserProviderTest extends ProviderTestSupport {

	@Autowired
	private UserConfig userConfig;
	@Autowired
	private UserLimitConfig userLimitConfig;

	@Test
	void loginStoresLoginState() throws Exception {
		String account = createUser(PartyUserPo.STATUS_ACTIVED);
		JsonNode result = post("/user/login", "username", account, "password", PASSWORD);
		assertEquals(StateEnum.SUCCESS.getCode(), result.get("state").asInt());
		// A successful login returns a login-state ID, and Redis maps login.state:<id> to the
		// account.
		assertEquals(account, RedisUtil.redisTemplateString.opsForValue().get(redisKey("login.state", result.get("data").asText())));
	}

	@Test
	void loginRejectsUnknownAccountAndEachStatus() throws Exception {
		// An unknown account gets the account/password error state.
		assertEquals(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode(),
				post("/user/login", "username", "test-nobody", "password", PASSWORD).get("state").asInt());
		String[][] cases = { { PartyUserPo.STATUS_INACTIVE, "ILLEGAL_ACCOUNT_INACTIVE" },
				{ PartyUserPo.STATUS_EXPIRED, "ILLEGAL_ACCOUNT_EXPIRED" },
				{ PartyUserPo.STATUS_EXPIRED_CREDENTIALS, "ILLEGAL_ACCOUNT_EXPIRED_CREDENTIALS" },
				{ PartyUserPo.STATUS_DISABLED, "ILLEGAL_ACCOUNT_DISABLED" },
				{ PartyUserPo.STATUS_LOCKED, "ILLEGAL_ACCOUNT_LOCKED" } };
		// Each status must map to its own state code; c[0] is passed as the assertion message so a
		// failure names the status.
		for (String[] c : cases) {
			JsonNode result = post("/user/login", "username", createUser(c[0]), "password", PASSWORD);
			assertEquals(StateEnum.valueOf(c[1]).getCode(), result.get("state").asInt(), c[0]);
		}
	}

	@Test
	void wrongPasswordsAskForCaptchaThenLockAccount() throws Exception {
		String account = createUser(PartyUserPo.STATUS_ACTIVED);
		String mark = redisKey("login.captcha", "127.0.0.1");
		// Runs captcha retry minus one times; for example, with a retry of 3, failures 1 and 2
		// give the plain wrong-password cause and leave no mark.
		for (int i = 1; i < userConfig.getCaptcha().getRetry(); i++) {
			assertEquals("密码不正确", post("/user/login", "username", account, "password", "bad").get("cause").asText());
		}
		assertFalse(RedisUtil.redisTemplateString.hasKey(mark));
		// The failure that reaches the captcha threshold sets the IP mark.
		post("/user/login", "username", account, "password", "bad");
		assertTrue(RedisUtil.redisTemplateString.hasKey(mark));

		// 此后该地址登录需要验证码
		JsonNode result = post("/user/login", "username", account, "password", PASSWORD);
		// Even the right password is refused without a captcha. The loop below counts from captcha
		// retry plus one, so this attempt is not added to the failure count.
		assertEquals(StateEnum.ILLEGAL_LOGIN.getCode(), result.get("state").asInt());
		for (int i = userConfig.getCaptcha().getRetry() + 1; i < userLimitConfig.getRetry(); i++) {
			loginWithCaptcha(account, "bad");
		}
		result = loginWithCaptcha(account, "bad");
		assertEquals(StateEnum.ILLEGAL_ACCOUNT_LOCKED.getCode(), result.get("state").asInt());
		assertEquals(PartyUserPo.STATUS_LOCKED,
				jdbcTemplate.queryForObject("select status from ibps_party_user where account = ?", String.class, account));
		// The test expects exactly one lock row, in mode 'auto', that unlocks in the future.
		assertEquals(1, jdbcTemplate.queryForObject(
				"select count(*) from ibps_party_user_limit where account = ? and mode = 'auto' and unlock_time > ?",
				Integer.class, account, new Timestamp(System.currentTimeMillis())));
		result = loginWithCaptcha(account, PASSWORD);
		// Once locked, even the right password with a valid captcha gets the locked cause.
		assertEquals("账号已锁定", result.get("cause").asText());
	}

	/**
	 * 申请新的验证码，带上requestId与captcha登录
	 */
	private JsonNode loginWithCaptcha(String account, String password) throws Exception {
		// Each call fetches a fresh captcha. Its code sits in Redis under
		// login.captcha:<requestId>, beside the IP marks that share that key part.
		String requestId = perform(MockMvcRequestBuilders.get("/user/captcha")).get("variables").get("requestId").asText();
		String code = RedisUtil.redisTemplateString.opsForValue().get(redisKey("login.captcha", requestId));
		return post("/user/login", "username", account, "password", password, "requestId", requestId, "captcha", code);
	}

	@Test
	void captchaIsAskedAndChecked() throws Exception {
		// With captcha disabled, the endpoint reports the request as not implemented.
		assertEquals(StateEnum.NOT_IMPLEMENTED_REQUEST.getCode(),
				perform(MockMvcRequestBuilders.get("/user/captcha")).get("state").asInt());
		String account = createUser(PartyUserPo.STATUS_ACTIVED);
		userConfig.getCaptcha().setEnabled(true);
		try {
			JsonNode captcha = perform(MockMvcRequestBuilders.get("/user/captcha"));
			// The image comes back as a PNG data URI.
			assertTrue(captcha.get("data").asText().startsWith("data:image/png;base64,"));
			String requestId = captcha.get("variables").get("requestId").asText();
			String code = RedisUtil.redisTemplateString.opsForValue().get(redisKey("login.captcha", requestId));

			assertEquals("验证码为空，请填写验证码！", post("/user/login", "username", account, "password", PASSWORD,
					"requestId", requestId).get("cause").asText());
			// A wrong code does not consume the captcha, because the same code succeeds next.
			assertEquals("验证码不正确！", post("/user/login", "username", account, "password", PASSWORD,
					"requestId", requestId, "captcha", code + "x").get("cause").asText());
			assertEquals(StateEnum.SUCCESS.getCode(), post("/user/login", "username", account, "password", PASSWORD,
					"requestId", requestId, "captcha", code).get("state").asInt());
			// 验证码只能使用一次
			assertEquals("验证码过期，请刷新验证码！", post("/user/login", "username", account, "password", PASSWORD,
					"requestId", requestId, "captcha", code).get("cause").asText());
		} finally {
			// Restored because the bean is shared with the other tests in the context.
			userConfig.getCaptcha().setEnabled(false);
		}
	}

	@Test
	void logoutRevokesTokens() throws Exception {
		JsonNode token = passwordToken(createUser(PartyUserPo.STATUS_ACTIVED));
		assertEquals(StateEnum.SUCCESS.getCode(),
				post("/user/logout", "access_token", token.get("access_token").asText()).get("state").asInt());
		// Logout revokes both the access token and its paired refresh token.
		assertEquals(StateEnum.ILLEGAL_TOKEN.getCode(),
				post("/authentication/verify", "access_token", token.get("access_token").asText()).get("state").asInt());
		assertEquals(StateEnum.ILLEGAL_TOKEN.getCode(), post("/authentication", "grant_type", "refresh_token",
				"refresh_token", token.get("refresh_token").asText()).get("state").asInt());
	}

	@Test
	void unlockReleasesLocksThatHaveRunOut() throws Exception {
		String expired = createUser(PartyUserPo.STATUS_LOCKED);
		String pending = createUser(PartyUserPo.STATUS_LOCKED);
		long now = System.currentTimeMillis();
		// The rows are inserted positionally as account, mode and unlock time. One lock ended a
		// minute ago and the other ends ten minutes from now.
		jdbcTemplate.update("insert into ibps_party_user_limit values (?, 'auto', ?), (?, 'auto', ?)", expired,
				new Timestamp(now - 60000), pending, new Timestamp(now + 600000));
		// A leftover failure count on the expired account, which unlock is expected to clear.
		RedisUtil.redisTemplateInteger.opsForValue().set(redisKey("login.retry", expired), 5);

		assertEquals(StateEnum.SUCCESS.getCode(), post("/user/unlock").get("state").asInt());
		String sql = "select status from ibps_party_user where account = ?";
		assertEquals(PartyUserPo.STATUS_ACTIVED, jdbcTemplate.queryForObject(sql, String.class, expired));
		assertEquals(PartyUserPo.STATUS_LOCKED, jdbcTemplate.queryForObject(sql, String.class, pending));
		// Only the pending lock row remains, so unlock deletes the rows it releases.
		assertEquals(1, jdbcTemplate.queryForObject("select count(*) from ibps_party_user_limit where account in (?, ?)",
				Integer.class, expired, pending));
		assertFalse(RedisUtil.redisTemplateInteger.hasKey(redisKey("login.retry", expired)));
	}

	@Test
	void contextAnswersUserEmployeeOrgMainPositionAndTenants() throws Exception {
		String account = createUser(PartyUserPo.STATUS_ACTIVED);
		// The employee row is keyed by the user ID, which equals the account here.
		jdbcTemplate.update("insert into ibps_party_employee values (?, '张三', 'test-org', 'test-p1,test-p2')", account);
		jdbcTemplate.update("insert into ibps_party_org values ('test-org', '研发部')");
		jdbcTemplate.update("insert into ibps_party_position values ('test-p1', '工程师'), ('test-p2', '组长')");
		// The Y flag marks test-p2 as the main position, so the context must report its name
		// rather than that of test-p1.
		jdbcTemplate.update("insert into ibps_party_user_pos values (?, 'test-p1', 'N'), (?, 'test-p2', 'Y')", account, account);
		// The tenants are inserted t2 before t1, yet the expected order is t1 first, so the
		// context orders tenant IDs by value rather than by insertion.
		jdbcTemplate.update("insert into ibps_saas_tenant_user values ('test-t2', ?), ('test-t1', ?)", account, account);
		String accessToken = passwordToken(account).get("access_token").asText();

		JsonNode data = perform(MockMvcRequestBuilders.post("/user/context").header("X-Authorization-access_token", accessToken),
				"username", account).get("data");
		assertEquals(account, data.get("user").get("account").asText());
		// The password is nulled out in the returned user.
		assertTrue(data.get("user").get("password").isNull());
		assertEquals("张三", data.get("employee").get("name").asText());
		assertEquals("研发部", data.get("org").get("name").asText());
		assertEquals("组长", data.get("position").get("name").asText());
		assertEquals("test-t1", data.get("tenantId").asText());
		assertEquals("test-t1,test-t2", data.get("tenantIds").asText());

		JsonNode result = perform(MockMvcRequestBuilders.post("/user/context").header("X-Authorization-access_token", accessToken),
				"username", "test-nobody");
		assertEquals("用户数据不存在", result.get("cause").asText());
		// An invalid token in the header is refused with the token error state and a cause.
		result = perform(MockMvcRequestBuilders.post("/user/context").header("X-Authorization-access_token", "bad"),
				"username", account);
		assertEquals(StateEnum.ILLEGAL_TOKEN.getCode(), result.get("state").asInt());
		assertNotNull(result.get("cause"));
	}
}
