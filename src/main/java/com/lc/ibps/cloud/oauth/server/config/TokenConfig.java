/*
 * Holds settings bound from properties under the token prefix: lifetimes for authorization codes
 * and tokens, a remind value, a refresh-mode flag, a uid-response flag, and one enable/single
 * switch pair for each of three grant kinds (authorization code, password, client). The Integer
 * fields have no default and stay null until their property is set, so code that unboxes them
 * needs them configured. The three Support objects are created up front, so their defaults apply
 * even when no nested properties are given.
 */
package com.lc.ibps.cloud.oauth.server.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Token配置属性
 *
 */
@Configuration
@ConfigurationProperties(prefix = "token")
public class TokenConfig {

    /**
     * 授权码有效期
     */
    private Integer acexpires;
    private Integer expires;

    /**
     * 是否复杂模式进行token刷新 默认否
     */
    private boolean refreshTokenValidComplex = false;

    private boolean responseUid = false; // 默认否

    /**
     * authorization code
     */
    private Support authorizationCode = new Support();

    /**
     * password
     */
    private Support password = new Support();

    /**
     * client
     */
    private Support client = new Support();

    private Integer remind;

    /**
     * AuthorizeProvider passes this value to Redis expire as the authorization-code lifetime in
     * seconds and unboxes it there, so token.acexpires must be set for that endpoint to work.
     */
    public Integer getAcexpires() {
        return acexpires;
    }

    public void setAcexpires(Integer acexpires) {
        this.acexpires = acexpires;
    }

    public Integer getExpires() {
        return expires;
    }

    public void setExpires(Integer expires) {
        this.expires = expires;
    }

    public Integer getRemind() {
        return remind;
    }

    public void setRemind(Integer remind) {
        this.remind = remind;
    }

    public boolean isRefreshTokenValidComplex() {
        return refreshTokenValidComplex;
    }

    public void setRefreshTokenValidComplex(boolean refreshTokenValidComplex) {
        this.refreshTokenValidComplex = refreshTokenValidComplex;
    }

    public boolean isResponseUid() {
		return responseUid;
	}

	public void setResponseUid(boolean responseUid) {
		this.responseUid = responseUid;
	}
	

	public Support getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(Support authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public Support getPassword() {
		return password;
	}

	public void setPassword(Support password) {
		this.password = password;
	}

	public Support getClient() {
		return client;
	}

	public void setClient(Support client) {
		this.client = client;
	}

	/**
	 * Switch pair bound from the nested property of the same name (for example the password block
	 * under token); enable defaults to true and single to false, so an unconfigured grant is
	 * enabled and not single.
	 */
	public static class Support {
		
		public Support () {}

		/**
		 * 是否开启
		 */
		private boolean enable = true;

		/**
		 * 是否单一模式
		 */
		private boolean single = false;

		public boolean isEnable() {
			return enable;
		}

		public void setEnable(boolean enable) {
			this.enable = enable;
		}

		public boolean isSingle() {
			return single;
		}

		public void setSingle(boolean single) {
			this.single = single;
		}

	}
}
