/*
 * Exposes the token endpoints of the authentication service: a POST on /authentication issues an
 * access token and a refresh token, and a POST on /authentication/verify resolves an access token
 * back to its owner. accessToken dispatches on grant_type to one of four private generators. Each
 * generator checks that its grant is enabled in tokenConfig, checks credentials, fills the
 * caller's TokenEntity with two fresh uuid() values and writes two Redis hashes, one keyed by the
 * access token and one by the refresh token, each naming the other. Those hashes are the state
 * that the refresh grant and verify read back. Generators record a StateEnum code on the APIResult
 * before throwing, and both public methods catch every exception and return the result instead.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.concurrent.TimeUnit;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * appConfig, tokenConfig, logger and the helpers uuid, validate, login, getByAccount and
 * cleanAndCacheKeys come from the BaseProvider hierarchy; all Redis access goes through the static
 * RedisUtil.redisTemplate.
 */
@Api(tags = "认证中心", value = "token")
@RestController
@RequestMapping("/authentication")
public class TokenProvider extends BaseProvider {
    /**
     * 申请访问令牌
     * <p>
     * 根据授权类型生成access_token和refresh_token，并将相关信息存入redis。
     *
     * @param grantType     授权类型,authorization_code/password_credentials/client_credentials/refresh_token
     * @param clientId      客户端ID,grant_type为authorization_code/client_credentials时必填
     * @param clientSecret  客户端密钥,grant_type为authorization_code/client_credentials时必填
     * @param username      用户名,grant_type为password_credentials时必填
     * @param password      密码,grant_type为password_credentials时必填
     * @param refreshToken  refreshToken,grant_type为refresh_token时必填
     * @param authorizeCode 授权码,grant_type为authorization_code时必填,调用authorize获得的code值
     * @param redirectUri   回调地址
     * @return {@code APIResult<TokenEntity>}
     */
    @ApiOperation(value = "申请access_token", notes = "传入授权AppKey，申请access_token")
    @RequestMapping(value = "", method = RequestMethod.POST)
    public APIResult<TokenEntity> accessToken(
            @ApiParam(name = "grant_type", value = "请求类型,authorization_code/password_credentials/client_credentials/refresh_token", required = true) @RequestParam(name = "grant_type", required = true) String grantType,
            @ApiParam(name = "client_id", value = "申请应用时分配的AppKey,grant_type为authorization_code/client_credentials时必填", required = false) @RequestParam(name = "client_id", required = false) String clientId,
            @ApiParam(name = "client_secret", value = "申请应用时分配的AppSecret,grant_type为authorization_code/client_credentials时必填", required = false) @RequestParam(name = "client_secret", required = false) String clientSecret,
            @ApiParam(name = "username", value = "用户名,grant_type为password_credentials时必填", required = false) @RequestParam(name = "username", required = false) String username,
            @ApiParam(name = "password", value = "密码,grant_type为password_credentials时必填", required = false) @RequestParam(name = "password", required = false) String password,
            @ApiParam(name = "refresh_token", value = "调用access_token获得的refresh_token值,grant_type为refresh_token时必填", required = false) @RequestParam(name = "refresh_token", required = false) String refreshToken,
			 @ApiParam(name = "authorize_code", value = "调用authorize获得的code值,grant_type为authorization_code时必填", required = false) @RequestParam(name = "authorize_code", required = false) String authorizeCode,
			 @ApiParam(name = "redirect_uri", value = "回调地址", required = false) @RequestParam(name = "redirect_uri", required = false) String redirectUri) {
        logger.debug("request access_token");
        APIResult<TokenEntity> result = new APIResult<>();
        try {
            // The entity is filled in place by the chosen generator and attached to the result
            // only after the generator returns, so a failed request carries no token data.
            TokenEntity token = new TokenEntity();
            logger.debug("grant type is {}", grantType);
            // grant_type is matched case-insensitively, so "PASSWORD_CREDENTIALS" selects the
            // password branch. The refresh branch also receives the user and client credentials
            // because it may compare them with the values stored at issue time.
            if ("authorization_code".equalsIgnoreCase(grantType)) {
                genTokenByAuthorizationCode(clientId, clientSecret, authorizeCode, result, token);
            } else if ("password_credentials".equalsIgnoreCase(grantType)) {
                genTokenByPasswordCredentials(username, password, result, token);
            } else if ("client_credentials".equalsIgnoreCase(grantType)) {
                genTokenByClientCredentials(clientId, clientSecret, result, token);
            } else if ("refresh_token".equalsIgnoreCase(grantType)) {
                genTokenByRefreshToken(username, password, clientId, clientSecret, refreshToken, result, token);
            } else {
                // Any other grant_type fails here. The state is set before the throw so that the
                // catch block keeps it.
                result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
                throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getText());
            }
            result.setData(token);
        } catch (Exception e) {
            // A generator that throws after setting a specific state keeps that state. An
            // exception raised while the state still equals the success code, for example from
            // validate, login or a Redis call, is reported as ILLEGAL_REQUEST.
            if (result.getState() == StateEnum.SUCCESS.getCode()) {
                result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
            }
            result.setCause(e.getMessage());
            logger.error("access token failed:", e);
        }
        return result;
    }

    /**
     * Handles grant_type refresh_token by reissuing tokens under the grant type recorded when the
     * refresh token was first issued, so a refreshed token still behaves as an authorization_code,
     * password_credentials or client_credentials token. It reads the old refresh hash, re-checks
     * that this grant is still enabled and optionally compares the caller's credentials with the
     * stored ones. It then deletes both old keys and writes a new pair carrying the same client or
     * user fields.
     */
    private void genTokenByRefreshToken(String username, String password, String clientId, String clientSecret, String refreshToken, APIResult<TokenEntity> result, TokenEntity token) {
        //是否有refreshToken，没有则排除
        if (StringUtil.isBlank(refreshToken)) {
            result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
            throw new BaseException("非法token");
        }
        //根据refreshToken 是否在redis中有数据
        String rtkey = appConfig.getRedisKey("refresh.token", refreshToken);
        //如果没有对应的key，排除
        if (!RedisUtil.redisTemplate.hasKey(rtkey)) {
            result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
            throw new BaseException("非法token");
        }
        //获取到根据refreshToken获取以下数据
        Object gtObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "grant.type");
        Object atObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "access.token");
        Object cidObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "client.id");
        Object csObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "client.secret");
        Object unObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "user.name");
        Object pObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "password");
        //未登录
        if (BeanUtils.isEmpty(gtObject)) {
            result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
            throw new BaseException("用户未登录");
        }
        String gt = gtObject.toString();
        // These locals carry the stored client or user values into the new hashes. Each stays null
        // in the branches that do not set it; for example, p is null for authorization_code.
        String cid = null, cs = null, un = null, p = null;
        //授权码模式：验证授权模式+验证授权信息+验证用户信息
        if ("authorization_code".equalsIgnoreCase(gt)) {
            //配置是否允许授权码
            if (!tokenConfig.getAuthorizationCode().isEnable()) {
                result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
                throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getText());
            }
            //沿用原令牌的client信息
            cid = BeanUtils.isEmpty(cidObject) ? null : cidObject.toString();
            cs = BeanUtils.isEmpty(csObject) ? null : csObject.toString();
            //是否验证刷新码 + client信息 完整性校验
            if (tokenConfig.isRefreshTokenValidComplex()) {
                if (StringUtil.isBlank(clientId) || StringUtil.isBlank(clientSecret)) {
                    result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
                    throw new BaseException("授权信息不完整");
                }
                // In complex mode, the supplied id and secret must equal the stored ones exactly.
                // A missing stored value leaves cid or cs null, so equals returns false and the
                // request is rejected as a mismatch.
                if (!clientId.equals(cid) || !clientSecret.equals(cs)) {
                    result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
                    throw new BaseException("授权信息不匹配");
                }
            }
            //账户验证
            un = unObject.toString();
            // The account is looked up again, so a user who can no longer be found cannot refresh.
            // The found user's id is returned as uid.
            PartyUserPo user = getByAccount(un);
            if (BeanUtils.isEmpty(user)) {
                result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
                throw new BaseException("用户信息不完整");
            }
            //存储唯一id
            token.setUid(user.getUserId());
        } else if ("password_credentials".equalsIgnoreCase(gt)) {
            //配置是否允许用户登录授权
            if (!tokenConfig.getPassword().isEnable()) {
                result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
                throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getText());
            }
            // 用户信息
            un = unObject.toString();
            //沿用原令牌的密码信息
            p = BeanUtils.isEmpty(pObject) ? null : pObject.toString();
            //是否核验刷新秘钥
            if (tokenConfig.isRefreshTokenValidComplex()) {
                if (StringUtil.isBlank(username) || StringUtil.isBlank(password)) {
                    result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
                    throw new BaseException("用户信息不完整");
                }
                // The stored password is the value that login returned at issue time. The match
                // therefore holds only when that value equals the SHA-256 of the password now
                // supplied, and the username must match exactly, case included.
                if (!username.equals(un) || !EncryptUtil.encryptSha256(password).equals(p)) {
                    result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
                    throw new BaseException("用户信息不匹配");
                }
            }
            //账户验证
            PartyUserPo user = getByAccount(un);
            if (BeanUtils.isEmpty(user)) {
                result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
                throw new BaseException("用户信息不完整");
            }
            //存储唯一id
            token.setUid(user.getUserId());
        } else if ("client_credentials".equalsIgnoreCase(gt)) {
            //如果不支持客户端授权
            if (!tokenConfig.getClient().isEnable()) {
                result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
                throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getText());
            }
            //沿用原令牌的client信息
            cid = BeanUtils.isEmpty(cidObject) ? null : cidObject.toString();
            cs = BeanUtils.isEmpty(csObject) ? null : csObject.toString();
            //若是需要对客户端进行二次检测
            if (tokenConfig.isRefreshTokenValidComplex()) {
                if (StringUtil.isBlank(clientId) || StringUtil.isBlank(clientSecret)) {
                    result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
                    throw new BaseException("授权信息不完整");
                }
                if (!clientId.equals(cid) || !clientSecret.equals(cs)) {
                    result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
                    throw new BaseException("授权信息不匹配");
                }
            }
        } else {
            result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
            throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getText());
        }
        //重新生成令牌
        token.setAccess_token(uuid());
        token.setExpires_in(tokenConfig.getExpires());
        token.setRefresh_token(uuid());
        token.setRemind_in(tokenConfig.getRemind());
        //清除旧的access_token 和 refresh_token
        String atkey = appConfig.getRedisKey("access.token", atObject.toString());
        RedisUtil.redisTemplate.delete(atkey);
        RedisUtil.redisTemplate.delete(rtkey);
        //重置新的access_token 和refresh_token
        atkey = appConfig.getRedisKey("access.token", token.getAccess_token());
        // Each new hash stores the other token's value (refresh.token here, access.token in the
        // refresh hash). This link is how a later refresh finds the access key to delete.
        RedisUtil.redisTemplate.opsForHash().put(atkey, "grant.type", gt);
        RedisUtil.redisTemplate.opsForHash().put(atkey, "refresh.token", token.getRefresh_token());
        //存储新的refresh_token
        rtkey = appConfig.getRedisKey("refresh.token", token.getRefresh_token());
        RedisUtil.redisTemplate.opsForHash().put(rtkey, "grant.type", gt);
        RedisUtil.redisTemplate.opsForHash().put(rtkey, "access.token", token.getAccess_token());
        //存储账户应用相关信息
        if ("authorization_code".equalsIgnoreCase(gt)) {
            //存储用户信息
            RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", cid);
            RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", cs);
            RedisUtil.redisTemplate.opsForHash().put(atkey, "user.name", un);

            RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", cid);
            RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", cs);
            RedisUtil.redisTemplate.opsForHash().put(rtkey, "user.name", un);
        } else if ("password_credentials".equalsIgnoreCase(gt)) {
            //存储用户信息
            RedisUtil.redisTemplate.opsForHash().put(atkey, "user.name", un);
            RedisUtil.redisTemplate.opsForHash().put(atkey, "password", p);

            RedisUtil.redisTemplate.opsForHash().put(rtkey, "user.name", un);
            RedisUtil.redisTemplate.opsForHash().put(rtkey, "password", p);
        } else if ("client_credentials".equalsIgnoreCase(gt)) {
            //存储客户信息
            RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", cid);
            RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", cs);

            RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", cid);
            RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", cs);
        }
        //设置access_token 和 refresh_token 过期时间
        RedisUtil.redisTemplate.expire(atkey, tokenConfig.getExpires(), TimeUnit.SECONDS);
        RedisUtil.redisTemplate.expire(rtkey, tokenConfig.getRemind(), TimeUnit.SECONDS);

        //单点模式下清除旧的令牌
        if ("authorization_code".equalsIgnoreCase(gt)) {
            String key = appConfig.getRedisKey("key", un);
            if (tokenConfig.getAuthorizationCode().isSingle()) {// 移除原有的token
                cleanAndCacheKeys(key, atkey, rtkey);
            }
        } else if ("password_credentials".equalsIgnoreCase(gt)) {
            String key = appConfig.getRedisKey("key", un);
            if (tokenConfig.getPassword().isSingle()) {// 移除原有的token
                cleanAndCacheKeys(key, atkey, rtkey);
            }
        } else if ("client_credentials".equalsIgnoreCase(gt)) {
            String key = appConfig.getRedisKey("key", cid);
            if (tokenConfig.getClient().isSingle()) {// 移除原有的token
                cleanAndCacheKeys(key, atkey, rtkey);
            }
        }
    }

    /**
     * Exchanges an authorization code for tokens. The code's hash must name the same client as the
     * request, and validate checks the client secret. The code is deleted only after these checks
     * pass, so a request rejected earlier leaves the code usable for a retry.
     */
    private void genTokenByAuthorizationCode(String clientId, String clientSecret, String authorizeCode, APIResult<TokenEntity> result, TokenEntity token) {
        //是否支持该模式？
        if (!tokenConfig.getAuthorizationCode().isEnable()) {
            result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
            throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getText());
        }
        //非空判断
        if (StringUtil.isBlank(authorizeCode) || StringUtil.isBlank(clientId) || StringUtil.isBlank(clientSecret)) {
            result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
            throw new BaseException("授权信息不完整");
        }
        //授权码是否存在
        String ackey = appConfig.getRedisKey("authorize.code", authorizeCode);
        if (!RedisUtil.redisTemplate.hasKey(ackey)) {
            result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
            throw new BaseException("用户未登录");
        }
        //获取授权码的信息
        Object cidObject = RedisUtil.redisTemplate.opsForHash().get(ackey, "client.id");
        Object unObject = RedisUtil.redisTemplate.opsForHash().get(ackey, "user.name");
        //非法校验
        if (BeanUtils.isEmpty(cidObject) || BeanUtils.isEmpty(unObject)) {
            result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
            throw new BaseException("用户未登录");
        }
        //客户端是否与授权码匹配
        String cid = cidObject.toString();
        // The comparison is exact and case-sensitive, so a code issued to one client cannot be
        // redeemed by another.
        if (!cid.equals(clientId)) {
            result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
            throw new BaseException("授权信息不匹配");
        }
        //校验Client信息
        validate(clientId, clientSecret);
        //生成令牌
        token.setAccess_token(uuid());
        token.setExpires_in(tokenConfig.getExpires());
        token.setRefresh_token(uuid());
        token.setRemind_in(tokenConfig.getRemind());
        // 存储用户信息
        String un = unObject.toString();
        // Unlike the refresh path, a user who cannot be found does not fail this request: the
        // token is still issued and uid stays unset.
        PartyUserPo user = getByAccount(un);
        if (BeanUtils.isNotEmpty(user)) {
            token.setUid(user.getUserId());
        }
        //删除临时授权码
        RedisUtil.redisTemplate.delete(ackey);
        //存储access_token的相关信息
        String atkey = appConfig.getRedisKey("access.token", token.getAccess_token());
        // The access hash gets every field that the refresh path and verify read back: grant type,
        // client pair, user name and the linked refresh token.
        RedisUtil.redisTemplate.opsForHash().put(atkey, "grant.type", "authorization_code");
        RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", clientId);
        RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", clientSecret);
        RedisUtil.redisTemplate.opsForHash().put(atkey, "user.name", un);
        RedisUtil.redisTemplate.opsForHash().put(atkey, "refresh.token", token.getRefresh_token());
        //设置redis过期时间
        RedisUtil.redisTemplate.expire(atkey, tokenConfig.getExpires(), TimeUnit.SECONDS);
        //存储refresh_token的相关信息
        String rtkey = appConfig.getRedisKey("refresh.token", token.getRefresh_token());
        RedisUtil.redisTemplate.opsForHash().put(rtkey, "grant.type", "authorization_code");
        RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", clientId);
        RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", clientSecret);
        RedisUtil.redisTemplate.opsForHash().put(rtkey, "user.name", un);
        RedisUtil.redisTemplate.opsForHash().put(rtkey, "access.token", token.getAccess_token());
        //设置过期时间
        RedisUtil.redisTemplate.expire(rtkey, tokenConfig.getRemind(), TimeUnit.SECONDS);

        // The single-login key is built from the user name, not the client id. cleanAndCacheKeys
        // receives it, together with the two new keys, only when single mode is on for this grant.
        String key = appConfig.getRedisKey("key", un);
        if (tokenConfig.getAuthorizationCode().isSingle()) {// 移除原有的token和刷新秘钥
            cleanAndCacheKeys(key, atkey, rtkey);
        }
    }

    /**
     * Issues tokens to a client acting for itself. After the enable and blank checks, validate
     * checks the id and secret. Both hashes store the client pair but no user name, so verify
     * reports the client id as the owner, and no uid is set on the returned token.
     */
    private void genTokenByClientCredentials(String clientId, String clientSecret, APIResult<TokenEntity> result, TokenEntity token) {
        //是否支持该类型token生成方式
        if (!tokenConfig.getClient().isEnable()) {
            result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
            throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getText());
        }
        //判空
        if (StringUtil.isBlank(clientId) || StringUtil.isBlank(clientSecret)) {
            result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
            throw new BaseException("授权ID或授权密钥为空");
        }
        //校验
        validate(clientId, clientSecret);
        //生成信息
        token.setAccess_token(uuid());
        token.setExpires_in(tokenConfig.getExpires());
        token.setRefresh_token(uuid());
        token.setRemind_in(tokenConfig.getRemind());
        //存储客户端的相关信息
        String atkey = appConfig.getRedisKey("access.token", token.getAccess_token());
        RedisUtil.redisTemplate.opsForHash().put(atkey, "grant.type", "client_credentials");
        RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", clientId);
        RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", clientSecret);
        RedisUtil.redisTemplate.opsForHash().put(atkey, "refresh.token", token.getRefresh_token());
        RedisUtil.redisTemplate.expire(atkey, tokenConfig.getExpires(), TimeUnit.SECONDS);
        //存储秘钥相关信息
        String rtkey = appConfig.getRedisKey("refresh.token", token.getRefresh_token());
        RedisUtil.redisTemplate.opsForHash().put(rtkey, "grant.type", "client_credentials");
        RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", clientId);
        RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", clientSecret);
        RedisUtil.redisTemplate.opsForHash().put(rtkey, "access.token", token.getAccess_token());
        RedisUtil.redisTemplate.expire(rtkey, tokenConfig.getRemind(), TimeUnit.SECONDS);
        //移除原有的token和刷新秘钥
        String key = appConfig.getRedisKey("key", clientId);
        if (tokenConfig.getClient().isSingle()) {// 移除原有的token和刷新秘钥
            cleanAndCacheKeys(key, atkey, rtkey);
        }
    }

    /**
     * Issues tokens to a user who gives an account and a password. login checks them and returns
     * the user record. Both hashes keep that record's stored password, not the plain text from the
     * request, and the refresh path compares against it later.
     */
    private void genTokenByPasswordCredentials(String username, String password, APIResult<TokenEntity> result, TokenEntity token) {
        //是否支持密码
        if (!tokenConfig.getPassword().isEnable()) {
            result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
            throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getText());
        }
        //判空
        if (StringUtil.isBlank(username) || StringUtil.isBlank(password)) {
            result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
            throw new BaseException("用户名或密码为空");
        }
        //校验用户信息
        PartyUserPo user = login(username, password);
        //生成token
        token.setAccess_token(uuid());
        token.setExpires_in(tokenConfig.getExpires());
        token.setRefresh_token(uuid());
        token.setRemind_in(tokenConfig.getRemind());
        token.setUid(user.getUserId());

        //存储生成token相关信息
        String atkey = appConfig.getRedisKey("access.token", token.getAccess_token());
        RedisUtil.redisTemplate.opsForHash().put(atkey, "grant.type", "password_credentials");
        // The user name is stored as the caller typed it, so a complex-mode refresh must repeat it
        // in the same form.
        RedisUtil.redisTemplate.opsForHash().put(atkey, "user.name", username);
        RedisUtil.redisTemplate.opsForHash().put(atkey, "password", user.getPassword());
        RedisUtil.redisTemplate.opsForHash().put(atkey, "refresh.token", token.getRefresh_token());
        RedisUtil.redisTemplate.expire(atkey, tokenConfig.getExpires(), TimeUnit.SECONDS);
        //存储刷新秘钥
        String rtkey = appConfig.getRedisKey("refresh.token", token.getRefresh_token());
        RedisUtil.redisTemplate.opsForHash().put(rtkey, "grant.type", "password_credentials");
        RedisUtil.redisTemplate.opsForHash().put(rtkey, "user.name", username);
        RedisUtil.redisTemplate.opsForHash().put(rtkey, "password", user.getPassword());
        RedisUtil.redisTemplate.opsForHash().put(rtkey, "access.token", token.getAccess_token());
        RedisUtil.redisTemplate.expire(rtkey, tokenConfig.getRemind(), TimeUnit.SECONDS);
        //移除原有的token和刷新秘钥
        String key = appConfig.getRedisKey("key", username);
        if (tokenConfig.getPassword().isSingle()) {// 移除原有的token和刷新秘钥
            cleanAndCacheKeys(key, atkey, rtkey);
        }
    }

    /**
     * 校验令牌
     * <p>
     * 授权码和密码模式返回用户名，客户端模式返回客户端ID，授权类型放入变量grant.type。
     *
     * @param accessToken 访问令牌
     * @return 用户名或客户端ID
     */
    @ApiOperation(value = "校验令牌", notes = "传入令牌")
    @RequestMapping(value = "verify", method = RequestMethod.POST)
    public APIResult<String> verify(
            @ApiParam(name = "access_token", value = "访问令牌", required = true) @RequestParam(name = "access_token", required = true) String accessToken) {
        logger.debug("verify access_token");
        APIResult<String> result = new APIResult<>();
        try {
            // Only the access-token prefix is consulted, so a refresh token passed here builds a
            // key that is not found and is rejected as ILLEGAL_TOKEN.
            String atkey = appConfig.getRedisKey("access.token", accessToken);
            //判断key是否存在，不存在返回非法数据
            if (!RedisUtil.redisTemplate.hasKey(atkey)) {
                result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
                throw new BaseException("非法token");
            }
            //从 redis拿数据
            Object gtObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "grant.type");
            Object unObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "user.name");
            Object cidObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "client.id");
            //转换字符串
            String gt = gtObject.toString();
            //放入变量
            result.addVariable("grant.type", gt);
            //授权码，用户密码
            if ("authorization_code".equalsIgnoreCase(gt)
                    || "password_credentials".equalsIgnoreCase(gt)) {
                // For both user-based grants, the data is the stored user name, for example the
                // username given at password login.
                String un = unObject.toString();
                //返回用户名
                result.setData(un);
                //client 校验
            } else if ("client_credentials".equalsIgnoreCase(gt)) {
                String cid = cidObject.toString();
                //返回client id
                result.setData(cid);
            } else {
                result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
                throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getText());
            }
        } catch (Exception e) {
            // Unlike accessToken, an unexpected failure here maps to ILLEGAL_TOKEN, because any
            // failure means the token could not be resolved to an owner.
            if (result.getState() == StateEnum.SUCCESS.getCode()) {
                result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
            }
            result.setCause(e.getMessage());
            logger.error("access token failed:", e);
        }
        return result;
    }
}
