/*
 * Integration tests of the token endpoints through MockMvc. Each test creates a user where it
 * needs one, runs login, authorize, authentication, verify or logout in sequence, and checks the
 * state code or cause in the JSON. Authorization codes come from a two-step login then authorize,
 * and a token is checked by posting its access token to verify. Tests that flip shared TokenConfig
 * flags restore them in finally, because later tests reuse the same context and config beans.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.oauth.server.config.TokenConfig;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class TokenProviderTest extends ProviderTestSupport {

	@Autowired
	private TokenConfig tokenConfig;

	/**
	 * Login yields a login state, and authorize exchanges that state plus a client ID for a code.
	 */
	private String authorizeCode(String account, String clientId) throws Exception {
		String loginState = post("/user/login", "username", account, "password", PASSWORD).get("data").asText();
		return post("/authorize", "client_id", clientId, "login_state", loginState).get("data").asText();
	}

	private JsonNode verify(JsonNode token) throws Exception {
		return post("/authentication/verify", "access_token", token.get("access_token").asText());
	}

	private int state(JsonNode result) {
		return result.get("state").asInt();
	}

	@Test
	void authorizeHandsOutCodeOncePerLoginState() throws Exception {
		String account = createUser(PartyUserPo.STATUS_ACTIVED);
		String loginState = post("/user/login", "username", account, "password", PASSWORD).get("data").asText();
		// A rejected client does not use up the login state, because the same state succeeds on
		// the next call.
		assertEquals(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode(),
				state(post("/authorize", "client_id", "test-unknown", "login_state", loginState)));
		JsonNode result = post("/authorize", "client_id", CLIENT_ID, "login_state", loginState);
		assertEquals(StateEnum.SUCCESS.getCode(), state(result));
		assertEquals(32, result.get("data").asText().length());
		// A login state that has already produced a code is refused.
		assertEquals(StateEnum.ILLEGAL_LOGIN_STATE.getCode(),
				state(post("/authorize", "client_id", CLIENT_ID, "login_state", loginState)));
	}

	@Test
	void tokenByAuthorizationCode() throws Exception {
		String account = createUser(PartyUserPo.STATUS_ACTIVED);
		String code = authorizeCode(account, CLIENT_ID);
		// A wrong secret for the right client is refused.
		assertEquals("客户端密钥不正确", post("/authentication", "grant_type", "authorization_code", "client_id", CLIENT_ID,
				"client_secret", "bad", "authorize_code", code).get("cause").asText());
		// other-app sends its own valid secret and is still refused, because the code was issued
		// for CLIENT_ID.
		assertEquals("授权信息不匹配", post("/authentication", "grant_type", "authorization_code", "client_id", "other-app",
				"client_secret", "other-secret", "authorize_code", code).get("cause").asText());

		// Neither failure consumed the code, so it still yields a token here.
		JsonNode token = post("/authentication", "grant_type", "authorization_code", "client_id", CLIENT_ID,
				"client_secret", CLIENT_SECRET, "authorize_code", code).get("data");
		assertEquals(account, token.get("uid").asText());
		JsonNode verified = verify(token);
		assertEquals(account, verified.get("data").asText());
		// Verify reports which grant type produced the token through the variables map.
		assertEquals("authorization_code", verified.get("variables").get("grant.type").asText());
		// A code exchanges only once.
		assertEquals(StateEnum.ILLEGAL_LOGIN_STATE.getCode(), state(post("/authentication", "grant_type", "authorization_code",
				"client_id", CLIENT_ID, "client_secret", CLIENT_SECRET, "authorize_code", code)));
	}

	@Test
	void tokenByPassword() throws Exception {
		String account = createUser(PartyUserPo.STATUS_ACTIVED);
		JsonNode token = passwordToken(account);
		assertEquals(account, token.get("uid").asText());
		assertEquals(account, verify(token).get("data").asText());
		assertEquals("密码不正确", post("/authentication", "grant_type", "password_credentials", "username", account,
				"password", "bad").get("cause").asText());
	}

	@Test
	void tokenByClient() throws Exception {
		JsonNode token = post("/authentication", "grant_type", "client_credentials", "client_id", CLIENT_ID,
				"client_secret", CLIENT_SECRET).get("data");
		JsonNode verified = verify(token);
		// A client token verifies to the client ID rather than to a user account.
		assertEquals(CLIENT_ID, verified.get("data").asText());
		assertEquals("client_credentials", verified.get("variables").get("grant.type").asText());
		assertEquals("客户端未注册", post("/authentication", "grant_type", "client_credentials", "client_id", "test-unknown",
				"client_secret", CLIENT_SECRET).get("cause").asText());
	}

	@Test
	void unknownGrantTypeIsRefused() throws Exception {
		assertEquals(StateEnum.ILLEGAL_GRANT_TYPE.getCode(), state(post("/authentication", "grant_type", "implicit")));
	}

	@Test
	void refreshReplacesTokens() throws Exception {
		String account = createUser(PartyUserPo.STATUS_ACTIVED);
		JsonNode token = post("/authentication", "grant_type", "authorization_code", "client_id", CLIENT_ID,
				"client_secret", CLIENT_SECRET, "authorize_code", authorizeCode(account, CLIENT_ID)).get("data");
		JsonNode refreshed = post("/authentication", "grant_type", "refresh_token", "refresh_token",
				token.get("refresh_token").asText()).get("data");
		assertEquals(account, refreshed.get("uid").asText());
		assertEquals(account, verify(refreshed).get("data").asText());
		// After a refresh the old access token no longer verifies, and the old refresh token
		// cannot be used again.
		assertEquals(StateEnum.ILLEGAL_TOKEN.getCode(), state(verify(token)));
		assertEquals(StateEnum.ILLEGAL_TOKEN.getCode(), state(post("/authentication", "grant_type", "refresh_token",
				"refresh_token", token.get("refresh_token").asText())));
	}

	@Test
	void complexRefreshChecksCredentials() throws Exception {
		String account = createUser(PartyUserPo.STATUS_ACTIVED);
		JsonNode userToken = passwordToken(account);
		JsonNode clientToken = post("/authentication", "grant_type", "client_credentials", "client_id", CLIENT_ID,
				"client_secret", CLIENT_SECRET).get("data");
		// Complex mode requires the original credentials along with a refresh: username and
		// password for a password token, and client ID and secret for a client token.
		tokenConfig.setRefreshTokenValidComplex(true);
		try {
			assertEquals("用户信息不匹配", post("/authentication", "grant_type", "refresh_token", "refresh_token",
					userToken.get("refresh_token").asText(), "username", account, "password", "bad").get("cause").asText());
			assertEquals("授权信息不匹配", post("/authentication", "grant_type", "refresh_token", "refresh_token",
					clientToken.get("refresh_token").asText(), "client_id", CLIENT_ID, "client_secret", "bad").get("cause").asText());
			// The failed attempts above did not spend the refresh token, so the correct
			// credentials still succeed.
			assertEquals(StateEnum.SUCCESS.getCode(), state(post("/authentication", "grant_type", "refresh_token",
					"refresh_token", userToken.get("refresh_token").asText(), "username", account, "password", PASSWORD)));
		} finally {
			// Restored because the config bean is shared with the other tests in the context.
			tokenConfig.setRefreshTokenValidComplex(false);
		}
	}

	@Test
	void singleModeRevokesPreviousToken() throws Exception {
		String account = createUser(PartyUserPo.STATUS_ACTIVED);
		// In single mode for password grants, the second login revokes the token from the first.
		tokenConfig.getPassword().setSingle(true);
		try {
			JsonNode first = passwordToken(account);
			JsonNode second = passwordToken(account);
			assertEquals(StateEnum.ILLEGAL_TOKEN.getCode(), state(verify(first)));
			assertEquals(account, verify(second).get("data").asText());
			// Logout then revokes the remaining token as well.
			post("/user/logout", "access_token", second.get("access_token").asText());
			assertEquals(StateEnum.ILLEGAL_TOKEN.getCode(), state(verify(second)));
		} finally {
			tokenConfig.getPassword().setSingle(false);
		}
	}
}
