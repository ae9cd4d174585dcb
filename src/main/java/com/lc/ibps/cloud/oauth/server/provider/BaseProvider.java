/*
 * Base for providers that check clients and users and keep issued keys in Redis. The client checks
 * compare the given ID and secret with the configured client map and throw BaseException on a
 * mismatch. login() turns away missing or non-active accounts before it looks at the password. It
 * then counts wrong passwords per account in Redis, marks the caller's IP as needing a captcha at
 * one threshold, and locks the account with a timed unlock record at another. A Redis set of keys
 * lets single-session mode delete earlier entries before it records new ones.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.oauth.exception.DisabledAccountException;
import com.lc.ibps.cloud.oauth.exception.ExcessiveAttemptsException;
import com.lc.ibps.cloud.oauth.exception.ExpiredAccountException;
import com.lc.ibps.cloud.oauth.exception.ExpiredCredentialsException;
import com.lc.ibps.cloud.oauth.exception.InactiveException;
import com.lc.ibps.cloud.oauth.exception.IncorrectCredentialsException;
import com.lc.ibps.cloud.oauth.exception.LockedAccountException;
import com.lc.ibps.cloud.oauth.exception.ManyIncorrectCredentialsException;
import com.lc.ibps.cloud.oauth.exception.UnknownAccountException;
import com.lc.ibps.cloud.oauth.server.config.AppConfig;
import com.lc.ibps.cloud.oauth.server.config.TokenConfig;
import com.lc.ibps.cloud.oauth.server.config.UserConfig;
import com.lc.ibps.cloud.oauth.server.config.UserLimitConfig;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.org.party.persistence.entity.PartyUserLimitPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.org.party.repository.PartyEmployeeRepository;
import com.lc.ibps.org.party.repository.PartyOrgRepository;
import com.lc.ibps.org.party.repository.PartyPositionRepository;
import com.lc.ibps.org.party.repository.PartyUserLimitRepository;
import com.lc.ibps.org.party.repository.PartyUserRepository;
import com.lc.ibps.saas.service.TenantQueryService;

import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 接口基类：用户登录、客户端校验和令牌缓存
 */
public abstract class BaseProvider {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	protected AppConfig appConfig;
	@Autowired
	protected TokenConfig tokenConfig;
	@Autowired
	protected UserConfig userConfig;
	@Autowired
	protected UserLimitConfig userLimitConfig;
	/**
	 * Read only in login(), to get the caller's IP address for the captcha mark key.
	 */
	@Autowired
	protected HttpServletRequest request;
	@Autowired
	protected PartyUserRepository partyUserRepository;
	@Autowired
	protected PartyEmployeeRepository partyEmployeeRepository;
	@Autowired
	protected PartyOrgRepository partyOrgRepository;
	@Autowired
	protected PartyPositionRepository partyPositionRepository;
	@Autowired
	protected PartyUserLimitRepository partyUserLimitRepository;
	@Autowired
	protected TenantQueryService tenantQueryService;

	/**
	 * The 36-character text of a random UUID minus its four hyphens, which leaves 32 hex
	 * characters.
	 */
	protected String uuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 校验客户端是否已注册
	 */
	protected void validate(String clientId) {
		// A null or blank ID fails before the map lookup. IDs are not trimmed, so a padded ID also
		// fails containsKey.
		if (StringUtil.isBlank(clientId) || !appConfig.getClients().containsKey(clientId)) {
			throw new BaseException("客户端未注册");
		}
	}

	/**
	 * 校验客户端是否已注册，且密钥匹配
	 */
	protected void validate(String clientId, String clientSecret) {
		// Must run first so the lookup below finds an entry; a null clientSecret compares unequal
		// and is rejected.
		validate(clientId);
		if (!appConfig.getClients().get(clientId).equals(clientSecret)) {
			throw new BaseException("客户端密钥不正确");
		}
	}

	protected PartyUserPo getByAccount(String account) {
		return partyUserRepository.getByAccount(account);
	}

	/**
	 * 校验账号状态和密码；连续输错密码时先要求验证码，达到次数后锁定账号
	 */
	protected PartyUserPo login(String username, String password) {
		PartyUserPo user = getByAccount(username);
		// A null from the repository means no such account.
		if (BeanUtils.isEmpty(user)) {
			throw new UnknownAccountException("账号不存在");
		}
		// Status is checked before the password. A locked or disabled account is refused even with
		// the right password, and wrong passwords on such accounts never touch the failure
		// counter.
		String status = user.getStatus();
		if (PartyUserPo.STATUS_INACTIVE.equals(status)) {
			throw new InactiveException("账号未激活");
		} else if (PartyUserPo.STATUS_EXPIRED.equals(status)) {
			throw new ExpiredAccountException("账号已过期");
		} else if (PartyUserPo.STATUS_EXPIRED_CREDENTIALS.equals(status)) {
			throw new ExpiredCredentialsException("密码已过期");
		} else if (PartyUserPo.STATUS_DISABLED.equals(status)) {
			throw new DisabledAccountException("账号已禁用");
		} else if (PartyUserPo.STATUS_LOCKED.equals(status)) {
			throw new LockedAccountException("账号已锁定");
		}

		// The failure counter is kept per account, while the captcha mark is kept per client IP.
		String retryKey = appConfig.getRedisKey("login.retry", username);
		String captchaKey = appConfig.getRedisKey("login.captcha", RequestUtil.getIpAddr(request));
		if (!userConfig.encrypt(password).equals(user.getPassword())) {
			// Redis INCR starts a missing key at 1. Nothing here sets an expiry, so the count
			// keeps growing until a correct password deletes it.
			long count = RedisUtil.redisTemplateInteger.opsForValue().increment(retryKey);
			logger.debug("account {} incorrect password {} times.", username, count);
			// The lock threshold is tested before the captcha threshold. For example, with a
			// captcha retry of 3 and a lock retry of 5: failures 1 and 2 give
			// IncorrectCredentials, failures 3 and 4 set the IP mark and ask for a captcha, and
			// the 5th failure locks the account.
			if (count >= userLimitConfig.getRetry()) {
				// Setting LOCKED makes later logins stop at the status check, even with the right
				// password.
				partyUserRepository.updateStatus(username, PartyUserPo.STATUS_LOCKED);
				PartyUserLimitPo limit = new PartyUserLimitPo();
				limit.setAccount(username);
				limit.setMode(userLimitConfig.getMode());
				// The unlock time is now plus lockTime minutes; for example, a lockTime of 30 adds
				// 1,800,000 ms.
				limit.setUnlockTime(new Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(userLimitConfig.getLockTime())));
				partyUserLimitRepository.newInstance().save(limit);
				throw new ExcessiveAttemptsException("密码错误次数过多，账号已锁定");
			}
			if (count >= userConfig.getCaptcha().getRetry()) {
				// The mark stores the username under the caller's IP key.
				RedisUtil.redisTemplateString.opsForValue().set(captchaKey, username);
				throw new ManyIncorrectCredentialsException("密码错误" + count + "次，请输入验证码");
			}
			throw new IncorrectCredentialsException("密码不正确");
		}
		// A correct password removes both keys, so the next failure counts from 1 again.
		RedisUtil.redisTemplateInteger.delete(retryKey);
		RedisUtil.redisTemplateString.delete(captchaKey);
		return user;
	}

	/**
	 * 用户解锁
	 */
	protected void unlockByAccount(String account) {
		// Only the status column changes; this method does not touch the lock record or the Redis
		// failure counter.
		partyUserRepository.updateStatus(account, PartyUserPo.STATUS_ACTIVED);
	}

	/**
	 * 删除key下记录的令牌，再删除key
	 */
	protected void cleanCacheKeys(String key) {
		// The set at key lists other Redis keys, namely the two that cleanAndCacheKeys stored.
		// Each listed key is deleted through its toString form, and then the set itself is
		// deleted.
		Set<Object> keys = RedisUtil.redisTemplate.opsForSet().members(key);
		if (BeanUtils.isNotEmpty(keys)) {
			for (Object cacheKey : keys) {
				RedisUtil.redisTemplate.delete(cacheKey.toString());
			}
		}
		RedisUtil.redisTemplate.delete(key);
	}

	/**
	 * 单点模式：移除key下原有的令牌，记录新的令牌
	 */
	protected void cleanAndCacheKeys(String key, String atkey, String rtkey) {
		// The clean must come first. Adding atkey and rtkey before it would delete them along with
		// the old entries.
		cleanCacheKeys(key);
		RedisUtil.redisTemplate.opsForSet().add(key, atkey, rtkey);
	}
}
