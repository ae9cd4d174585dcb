/*
 * Binds app.* properties: the Redis key prefix and a map from client ID to client secret.
 */
package com.lc.ibps.cloud.oauth.server.config;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 应用配置：Redis键前缀与已注册的客户端
 */
@Configuration
@ConfigurationProperties(prefix = "app")
public class AppConfig {

    /**
     * Redis键前缀
     */
    private String redisPrefix = "ibps:oauth";

    /**
     * 已注册的客户端，客户端ID -> 客户端密钥
     */
    private Map<String, String> clients = new HashMap<>();

    /**
     * 以前缀和各部分拼接Redis键，用冒号分隔
     */
    public String getRedisKey(String... parts) {
        // With the default prefix, getRedisKey("token", "abc") gives ibps:oauth:token:abc. With no
        // parts, String.join returns an empty string, so the key becomes ibps:oauth: with a
        // trailing colon.
        return redisPrefix + ":" + String.join(":", parts);
    }

    public String getRedisPrefix() {
        return redisPrefix;
    }

    public void setRedisPrefix(String redisPrefix) {
        this.redisPrefix = redisPrefix;
    }

    public Map<String, String> getClients() {
        return clients;
    }

    public void setClients(Map<String, String> clients) {
        this.clients = clients;
    }
}
