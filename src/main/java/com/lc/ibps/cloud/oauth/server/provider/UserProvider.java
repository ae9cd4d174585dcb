/*
 * Serves the user endpoints of the OAuth server: password login with an optional captcha, logout
 * by access token, issuing captcha images, unlocking accounts that are due, and building a user's
 * context data. Redis holds the shared state. Captcha codes are stored under a request ID with a
 * timeout, so the captcha endpoint must be called before a login that needs a code, and the same
 * requestId must be passed back. A successful login leaves a random state string in Redis, mapped
 * to the username. Each endpoint catches its own exceptions and reports failure through the state
 * and cause of the returned APIResult.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import cn.hutool.captcha.AbstractCaptcha;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.org.constant.LockMode;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.exception.DisabledAccountException;
import com.lc.ibps.cloud.oauth.exception.ExcessiveAttemptsException;
import com.lc.ibps.cloud.oauth.exception.ExpiredAccountException;
import com.lc.ibps.cloud.oauth.exception.ExpiredCredentialsException;
import com.lc.ibps.cloud.oauth.exception.InactiveException;
import com.lc.ibps.cloud.oauth.exception.IncorrectCredentialsException;
import com.lc.ibps.cloud.oauth.exception.LockedAccountException;
import com.lc.ibps.cloud.oauth.exception.ManyIncorrectCredentialsException;
import com.lc.ibps.cloud.oauth.exception.UnknownAccountException;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.org.party.domain.PartyUserLimit;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;
import com.lc.ibps.org.party.persistence.entity.PartyPositionPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserLimitPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "用户中心", value = "用户")
@RestController 
@RequestMapping(value = "/user") 
@SuppressWarnings("unused")
public class UserProvider extends BaseProvider{
	
	@ApiOperation(value = "登录", notes = "传入用户名密码")
	@RequestMapping(value = "login", method = RequestMethod.POST)
	public APIResult<String> login(
			@ApiParam(name = "username", value = "账号", required = true) @RequestParam(name = "username", required = true) String username,
			@ApiParam(name = "password", value = "密码", required = true) @RequestParam(name = "password", required = true) String password,
			@ApiParam(name = "requestId", value = "请求ID", required = false) @RequestParam(name = "requestId", required = false) String requestId,
			@ApiParam(name = "captcha", value = "验证码", required = false) @RequestParam(name = "captcha", required = false) String captcha) {		
		logger.debug("starting login.");
		APIResult<String> result=new APIResult<>();
		try{
			// The captcha check runs before the credentials are checked, so a missing or wrong
			// code fails without touching the account. Its BaseException falls into the final
			// generic catch and yields ILLEGAL_LOGIN.
			captcha(requestId,username,captcha);
			
			// Credential checking is inherited. Its failures arrive as the typed exceptions caught
			// below, and each is mapped to a state code.
			login(username, password);
			
			// The random state returned to the caller is the handle to the Redis entry written
			// next. That entry's value is the username, and it expires after
			// tokenConfig.getAcexpires() seconds; for example, 1800 keeps it for half an hour.
			String state = uuid();
			result.setData(state);
			// 在redis里面保留session
			RedisUtil.redisTemplateString.opsForValue().set(appConfig.getRedisKey("login.state", state), username, tokenConfig.getAcexpires(),
					TimeUnit.SECONDS);
		}
		catch(UnknownAccountException e){
			// Each handler sets a state only while the result still reports success, so a code set
			// earlier is kept. Unknown account, incorrect credentials and too many incorrect
			// credentials all map to ILLEGAL_ACCOUNT_PASSWORD.
			if(StateEnum.SUCCESS.getCode()==result.getState())result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
			result.setCause(e.getMessage());	
			logger.error("login failed:", e);
		}
		catch(InactiveException e){
			if(StateEnum.SUCCESS.getCode()==result.getState())result.setState(StateEnum.ILLEGAL_ACCOUNT_INACTIVE.getCode());	
			result.setCause(e.getMessage());
			logger.error("login failed:", e);
		}
		catch(ExpiredAccountException e){
			if(StateEnum.SUCCESS.getCode()==result.getState())result.setState(StateEnum.ILLEGAL_ACCOUNT_EXPIRED.getCode());
			result.setCause(e.getMessage());
			logger.error("login failed:", e);
		}
		catch(ExpiredCredentialsException e){
			if(StateEnum.SUCCESS.getCode()==result.getState())result.setState(StateEnum.ILLEGAL_ACCOUNT_EXPIRED_CREDENTIALS.getCode());
			result.setCause(e.getMessage());
			logger.error("login failed:", e);
		}
		catch(DisabledAccountException e){
			if(StateEnum.SUCCESS.getCode()==result.getState())result.setState(StateEnum.ILLEGAL_ACCOUNT_DISABLED.getCode());
			result.setCause(e.getMessage());
			logger.error("login failed:", e);
		}
		catch(IncorrectCredentialsException e){
			if(StateEnum.SUCCESS.getCode()==result.getState())result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
			result.setCause(e.getMessage());
			logger.error("login failed:", e);
		}
		catch(ManyIncorrectCredentialsException e){
			if(StateEnum.SUCCESS.getCode()==result.getState())result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
			result.setCause(e.getMessage());	
			logger.error("login failed:", e);
		}
		catch(ExcessiveAttemptsException e){
			// Excessive attempts and an explicit lock both report ILLEGAL_ACCOUNT_LOCKED.
			if(StateEnum.SUCCESS.getCode()==result.getState())result.setState(StateEnum.ILLEGAL_ACCOUNT_LOCKED.getCode());	
			result.setCause(e.getMessage());	
			logger.error("login failed:", e);
		}
		catch(LockedAccountException e){
			if(StateEnum.SUCCESS.getCode()==result.getState())result.setState(StateEnum.ILLEGAL_ACCOUNT_LOCKED.getCode());
			result.setCause(e.getMessage());
			logger.error("login failed:", e);
		}
		catch(Exception e){
			// Reached by captcha BaseExceptions and any other failure, including Redis errors
			// while storing the state.
			if(StateEnum.SUCCESS.getCode()==result.getState())result.setState(StateEnum.ILLEGAL_LOGIN.getCode());
			result.setCause(e.getMessage());
			logger.error("login failed:", e);
		}
		return result;
	}
	
	//校验验证码
	private void captcha(String requestId,String account,String captcha) {
		// A captcha is required when it is globally enabled, or when Redis holds a non-blank value
		// under the key built from the client's IP address.
		String captchaKey = appConfig.getRedisKey("login.captcha", RequestUtil.getIpAddr(request));
		String userCaptcha = RedisUtil.redisTemplateString.opsForValue().get(captchaKey);
		
		if(userConfig.getCaptcha().isEnabled()||StringUtil.isNotBlank(userCaptcha)) {
			if(StringUtil.isBlank(requestId)){
				throw new BaseException("请求ID为空，请传入请求验证码响应数据中requestId变量值！");
			}
			
			if(StringUtil.isBlank(captcha)){
				throw new BaseException("验证码为空，请填写验证码！");
			}
			
			// The expected code was stored under this request ID by the captcha endpoint. An
			// absent or expired entry reads as blank.
			String key = appConfig.getRedisKey("login.captcha", requestId);
			String cacheValidCode = RedisUtil.redisTemplateString.opsForValue().get(key);
			if(StringUtil.isBlank(cacheValidCode)){
				throw new BaseException("验证码过期，请刷新验证码！");
			}
			
			// The comparison is exact and case-sensitive, so "aB3d" does not match "ab3d".
			if(!cacheValidCode.equals(captcha)){
				throw new BaseException("验证码不正确！");
	    	}
			// The code is deleted only after a match, so a code can succeed once, while a wrong
			// guess leaves it valid until its timeout.
			RedisUtil.redisTemplateString.delete(key);
		}
		
	}
	 


	@ApiOperation(value = "登出", notes = "传入令牌")
	@RequestMapping(value = "logout", method = RequestMethod.POST)
	public  APIResult<String> logout(
			@ApiParam(name = "access_token", value = "令牌", required = true) @RequestParam(name = "access_token", required = true) String accessToken) {		
		logger.debug("logout");
		APIResult<String> result=new APIResult<>();
		try{
			// An access token is a Redis hash holding grant type, refresh token, client id and
			// user name. A missing hash is reported as an illegal token.
			String atkey = appConfig.getRedisKey("access.token", accessToken);
			if(!RedisUtil.redisTemplate.hasKey(atkey)){
				// The state is set before throwing, so the catch block's success check leaves
				// ILLEGAL_TOKEN in place.
				result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
				throw new RuntimeException("非法token");
			}
			// All fields are read here, before any key is deleted below.
			Object gtObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "grant.type");
			Object rtObject= RedisUtil.redisTemplate.opsForHash().get(atkey, "refresh.token");
			Object cidObject= RedisUtil.redisTemplate.opsForHash().get(atkey, "client.id");
			Object unObject= RedisUtil.redisTemplate.opsForHash().get(atkey, "user.name");
			
			String gt=null;
			String cid=null;
			String un=null;
			if(BeanUtils.isEmpty(gtObject)){
				result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
				throw new RuntimeException("非法token");
			}
			String key=null;
			gt=gtObject.toString();		
			logger.debug("grant type {}.",gt);
			// Grant types are compared ignoring case. When the matching grant type is configured
			// as single, key becomes the per-user or per-client key and cleanCacheKeys clears it.
			// Otherwise key stays null and only this token pair is removed.
			if (("authorization_code").equalsIgnoreCase(gt)) {
				if (tokenConfig.getAuthorizationCode().isSingle()) {		
					un = unObject.toString();
					key=appConfig.getRedisKey("key", un);
				}
			}else if (("password_credentials").equalsIgnoreCase(gt)) {
				if (tokenConfig.getPassword().isSingle()) {
					un = unObject.toString();
					key=appConfig.getRedisKey("key", un);
				}
			}else if (("client_credentials").equalsIgnoreCase(gt)) {
				if (tokenConfig.getClient().isSingle()) {
					cid= cidObject.toString();
					key=appConfig.getRedisKey("key", cid);
				}
			}else{
				// Any other grant type ends with ILLEGAL_REQUEST, which the catch keeps.
				result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
				throw new RuntimeException("请求类型不支持！");
			}
			
			// A null key also counts as empty, so this branch covers every supported grant type
			// not configured as single.
			if(StringUtil.isEmpty(key)){		
				// 删除Token缓存
				RedisUtil.redisTemplate.delete(atkey);
				// 删除refresh token
				String rtkey = appConfig.getRedisKey("refresh.token", rtObject.toString());
				RedisUtil.redisTemplate.delete(rtkey);		
			}else{
				cleanCacheKeys(key);
			}	
		}
		catch(Exception e){
			if(StateEnum.SUCCESS.getCode()==result.getState())result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
			result.setCause(e.getMessage());
			logger.error("logout failed:", e);
		}
		return result;
	}
	
	@ApiOperation(value = "获取验证码", notes = "生成验证码，Base64图片是png格式")
	@RequestMapping(value = "captcha", method = RequestMethod.GET)
	public  APIResult<String> captcha(
			@ApiParam(name = "requestId", value = "请求ID", required = false) @RequestParam(name = "requestId", required = false) String requestId) {		
		logger.debug("captcha ...");
		APIResult<String> result=new APIResult<>();
		try{

			// A caller may supply its own requestId. Otherwise a fresh one is generated and
			// returned in the requestId variable for the later login.
			if(StringUtil.isBlank(requestId)){
				requestId = uuid();
			}
			
			String captchaKey = appConfig.getRedisKey("login.captcha", RequestUtil.getIpAddr(request));
			String userCaptcha = RedisUtil.redisTemplateString.opsForValue().get(captchaKey);
		
			// Uses the same condition as the check in login, so an image is issued when that check
			// would demand a code.
			if(userConfig.getCaptcha().isEnabled()||StringUtil.isNotBlank(userCaptcha)) {
				 AbstractCaptcha captchaTool = userConfig.getCaptcha().getCaptcha();
				 String captcha = captchaTool.getCode();
				 logger.debug("requestId {}.", requestId);
				 
				 // The image is returned as a PNG data URI. The code itself goes only to Redis.
				 result.setData("data:image/png;base64,"+captchaTool.getImageBase64());
				 result.addVariable("requestId", requestId);
				 
				 // 把验证码放到redis缓存
				 String key = appConfig.getRedisKey("login.captcha", requestId);
				 // The timeout is in seconds. After it, the login check reports the captcha as
				 // expired.
				 RedisUtil.redisTemplateString.opsForValue().set(key, captcha, userConfig.getCaptcha().getTimeout(), TimeUnit.SECONDS);
			}else{
				// With captchas off for this client, no code is stored and the result reports
				// NOT_IMPLEMENTED_REQUEST with its text.
				result.setState(StateEnum.NOT_IMPLEMENTED_REQUEST.getCode());
				result.setMessage(StateEnum.NOT_IMPLEMENTED_REQUEST.getText());
			}
		}catch(Exception e){
			if(StateEnum.SUCCESS.getCode()==result.getState())result.setState(StateEnum.ILLEGAL_VALID_CODE.getCode());
			result.setCause(e.getMessage());
			logger.error("logout failed:", e);
		}
		return result;
	}

	
	@ApiOperation(value = "用户解锁", notes = "用户解锁")
	@RequestMapping(value = "/unlock", method = RequestMethod.POST)
	public  APIResult<Void> unlock() {
		logger.debug("unlock user.");
		APIResult<Void> result=new APIResult<>();
		try{
			// Asks the repository for limit records matching the configured lock mode and the
			// current time.
			List<PartyUserLimitPo> limits = partyUserLimitRepository.findByUnlockTime(LockMode.get(userLimitConfig.getMode()), new Date());
			if(BeanUtils.isNotEmpty(limits)) {
				String key=null;
				// One domain instance is reused for every account's deletion.
				PartyUserLimit partyUserLimitDomain=partyUserLimitRepository.newInstance();
				Iterator<PartyUserLimitPo> iterator = limits.iterator();
				while (iterator.hasNext()) {
					PartyUserLimitPo limit = iterator.next();
					
					// For each account, the lock is lifted, its limit records are deleted and its
					// login.retry key in Redis is removed, in that order.
					unlockByAccount(limit.getAccount());// 用户解锁
					
					partyUserLimitDomain.deleteByAccount(limit.getAccount()); 
					
					key=appConfig.getRedisKey("login.retry", limit.getAccount());
					RedisUtil.redisTemplateInteger.delete(key);//清除redis中的key
				}
			}
		}
		catch(Exception e){
			// An exception ends the loop, so accounts after the failing one are left as they are.
			if(StateEnum.SUCCESS.getCode()==result.getState())result.setState(StateEnum.ERROR_ORG.getCode());
			result.setCause(e.getMessage());
			logger.error("unlock user failed:", e);
		}
		return result;
	}
	
	@ApiOperation(value = "用户上下文信息", notes = "根据用户名查询用户上下文数据")
	@RequestMapping(value = "/context", method = RequestMethod.POST)
	public  APIResult<Map<String,Object>> context(
			@ApiParam(name="X-Authorization-access_token",value = "访问令牌",required = true) @RequestHeader(name="X-Authorization-access_token",required = true) String accessToken,
			@ApiParam(name = "username", value = "用户账号", required = true) @RequestParam(name = "username", required = true) String username) {
		logger.debug("starting get context info.");
		APIResult<Map<String,Object>> result=new APIResult<>();
		try{
			// The token only has to exist in Redis; its fields are not read here.
			String atkey = appConfig.getRedisKey("access.token", accessToken);
			if(!RedisUtil.redisTemplate.hasKey(atkey)){
				result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
				throw new BaseException("非法token");
			}
			// Each lookup below throws when the account, its employee record or required tenant
			// data is missing, so the map is either filled completely or not returned.
			Map<String,Object> data=new HashMap<String,Object>();
			
			String tenantId=getTenantId(username);
			data.put("tenantId", tenantId);
			String tenantIds=getTenantIds(username);
			data.put("tenantIds", tenantIds);
			
			PartyUserPo user=getUser(username);
			data.put("user", user);
			
			PartyEmployeePo employee=getEmployee(username);
			data.put("employee", employee);
			
			PartyOrgPo org=getOrg(username);
			data.put("org", org);
			
			PartyPositionPo position=getPosition(username);
			data.put("position", position);
			result.setData(data);
		}
		catch(Exception e){
			// Missing user data is reported as ILLEGAL_TOKEN too, as is any other failure.
			if(StateEnum.SUCCESS.getCode()==result.getState())result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
			result.setCause(e.getMessage());
			logger.error("get context info failed:", e);
		}
		logger.debug("context is {}.",result);
		return result;
	}
	
	private boolean isTenant() {
		// Boolean.valueOf gives true only for "true", ignoring case. Any other value, or the
		// "false" default, turns tenant checks off.
		String  tenant=AppUtil.getProperty("auth.tenant", "false");
		return Boolean.valueOf(tenant);
	}
	
	/**
	 * 主岗
	 */
	private PartyPositionPo getPosition(String username){
		// The position and org lookups each reload the user by account, so one context call reads
		// the account several times.
		PartyUserPo user=getUser(username);
		PartyEmployeePo employee=partyEmployeeRepository.get(user.getId());
		if(BeanUtils.isNotEmpty(employee)){
			PartyPositionPo data=null;
			// A blank positions field gives a null post rather than an error. Only the main post
			// is returned.
			if(StringUtil.isNotBlank(employee.getPositions())){
				data=partyPositionRepository.findMainPostByUserId(employee.getId());
			}
			return data;
		}
		else{
			throw new RuntimeException("用户数据不存在");
		}
	}
	
	private PartyOrgPo getOrg(String username){
		PartyUserPo user=getUser(username);
		PartyEmployeePo employee=partyEmployeeRepository.get(user.getId());
		if(BeanUtils.isNotEmpty(employee)){
			PartyOrgPo data=null;
			// An employee with a blank group ID yields a null org.
			if(StringUtil.isNotBlank(employee.getGroupID())){
				data= partyOrgRepository.get(employee.getGroupID());
			}
			return data;
		}
		else{
			throw new RuntimeException("用户数据不存在");
		}
	}
	
	private PartyUserPo getUser(String username){
		PartyUserPo data= partyUserRepository.getByAccount(username);
		if(BeanUtils.isNotEmpty(data)){
			// Password and check data are cleared before the object is returned, so the context
			// response does not carry them.
			data.setPassword(null);
			data.setDataCheck(null);
			return data;
		}
		else{
			throw new RuntimeException("用户数据不存在");
		}
	}
	
	private PartyEmployeePo getEmployee(String username){
		PartyUserPo user= partyUserRepository.getByAccount(username);
		if(BeanUtils.isNotEmpty(user)){
			// The employee record is fetched by the user's ID, as in the position and org lookups.
			PartyEmployeePo data=partyEmployeeRepository.get(user.getId()); 
			if(BeanUtils.isNotEmpty(data)){
				return data;
			}
			else{
				throw new RuntimeException("用户数据不存在");
			}
		}
		else{
			throw new RuntimeException("用户数据不存在");
		}
		
	}

	private String getTenantIds(String username) {
		String tenantIds= tenantQueryService.getTenantIdsByAccount(username);
		// An empty result is an error only when tenancy is on. Otherwise the empty or null value
		// is returned as is.
		if(StringUtil.isEmpty(tenantIds)){
			if(isTenant()){
				throw new RuntimeException("租户数据不存在");
			}
		}
		
		return tenantIds;
	}
	
	private String getTenantId(String username) {
		// Uses the same rule as for tenant ids: missing data fails only under tenancy.
		String tenantId= tenantQueryService.getTenantIdByAccount(username);
		if(StringUtil.isEmpty(tenantId)){
			if(isTenant()){
				throw new RuntimeException("租户数据不存在");
			}
		}
		
		return tenantId;
	}	
}
