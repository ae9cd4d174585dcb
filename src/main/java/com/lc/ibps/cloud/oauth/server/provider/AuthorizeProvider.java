/*
 * Exposes a POST endpoint at /authorize that trades a one-time login state for an authorization
 * code. It hands the client id to the inherited validate, reads the username that a login stored
 * in Redis under the login-state key, deletes that key so the state works only once, and then
 * saves the client id and username in a Redis hash under a new code key that expires after the
 * configured acexpires seconds. The code is returned as data, the caller's state is echoed as a
 * variable, and failures are reported in the returned APIResult rather than thrown.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.concurrent.TimeUnit;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 授权请求
 * 
 */
@Api(tags = "授权中心", value = "授权")
@RestController
@RequestMapping(value = "/authorize")
public class AuthorizeProvider extends BaseProvider {
	/**
	 * 申请授权
	 */
	@ApiOperation(value = "申请授权", notes = "传入授权AppKey，申请授权")
	@RequestMapping(value = "", method = { RequestMethod.POST })
	public APIResult<String> authorize(
			@ApiParam(name = "client_id", value = "申请应用时分配的AppKey", required = true) 
			@RequestParam(name = "client_id", required = true) String clientId,
			@ApiParam(name = "login_state", value = "用户登录后返回的状态码", required = true) 
			@RequestParam(name = "login_state", required = true) String loginState,
			@ApiParam(name = "redirect_uri", value = "授权回调地址", required = false) 
			@RequestParam(name = "redirect_uri", required = false) String redirectUri,
			@ApiParam(name = "scope", value = "申请scope权限所需参数，可一次申请多个scope权限，用逗号分隔", required = false) 
			@RequestParam(name = "scope", required = false) String scope,
			@ApiParam(name = "state", value = "用于保持请求和回调的状态", required = false) 
			@RequestParam(name = "state", required = false, defaultValue = "#d*9^n") String state,
			@ApiParam(name = "auto_approve", value = "自动授权，不跳转到授权页面", required = false) 
			@RequestParam(name = "auto_approve", required = false, defaultValue = "true") boolean autoApprove,
			@ApiParam(name = "display", value = "授权页面的终端类型", required = false) 
			@RequestParam(name = "display", required = false, defaultValue = "default")String display,
			@ApiParam(name = "forcelogin", value = "是否强制用户重新登录", required = false) 
			@RequestParam(name = "forcelogin", required = false, defaultValue = "false")boolean forcelogin
			) {
		logger.debug("request authorize");
		APIResult<String> result = new APIResult<>();
		// The state is added first, so it is echoed even when the request fails.
		result.addVariable("state", state);
		try {
			// 校验AppKey是否合法
			validate(clientId);
			String lskey = appConfig.getRedisKey("login.state", loginState);
			// A missing key and a blank value are reported the same way, with ILLEGAL_LOGIN_STATE
			// and the message 用户未登录.
			if (!RedisUtil.redisTemplateString.hasKey(lskey)) {
				result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
				throw new RuntimeException("用户未登录");
			}
			String username = RedisUtil.redisTemplateString.opsForValue().get(lskey);
			if (StringUtil.isBlank(username)) {
				result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
				throw new RuntimeException("用户未登录");
			}
			// 授权码
			String code = uuid();
			// data is set before the delete, so if the delete then fails the response carries the
			// code together with ILLEGAL_LOGIN_STATE, and no code key is written to Redis.
			result.setData(code);
			// Deleting the login-state key makes it single-use: a second request with the same
			// login_state finds no key. A false result, e.g. when another request deleted it
			// first, is treated as not logged in.
			if (!RedisUtil.redisTemplateString.delete(lskey)) {
				result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
				throw new RuntimeException("用户未登录");
			}

			// 保存到redis等待认证
			String key = appConfig.getRedisKey("authorize.code", code);
			RedisUtil.redisTemplate.opsForHash().put(key, "client.id", clientId);
			RedisUtil.redisTemplate.opsForHash().put(key, "user.name", username);
			// The lifetime is in seconds; e.g. acexpires 300 keeps the code for five minutes. The
			// hash fields are written before expire is applied.
			RedisUtil.redisTemplate.expire(key, tokenConfig.getAcexpires(), TimeUnit.SECONDS);
		} catch (Exception e) {
			// Only failures that left the state equal to SUCCESS's code, such as a rejected client
			// id or a Redis error, are mapped to ILLEGAL_CLIENT_ID_SECRET; the login-state checks
			// keep ILLEGAL_LOGIN_STATE.
			if (StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
			}
			// The exception message becomes the cause, e.g. 用户未登录 for an unknown login state.
			result.setCause(e.getMessage());
			logger.error("authorize failed:", e);
		}
		return result;
	}
}
