/*
 * Binds the user.limit.* properties that control account locking: a mode string meant to match a
 * LockMode value, the retry threshold and the lock duration in minutes.
 */
package com.lc.ibps.cloud.oauth.server.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 用户锁定配置
 */
@Configuration
@ConfigurationProperties(prefix = "user.limit")
public class UserLimitConfig {

    /**
     * 锁定模式，见LockMode
     */
    private String mode = "auto";

    /**
     * 连续输错密码达到此次数时锁定账号
     */
    private int retry = 5;

    /**
     * 锁定时长（分钟）
     */
    private int lockTime = 30;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getRetry() {
        return retry;
    }

    /**
     * The value is stored as given, with no range check, so zero or negative values from
     * configuration are kept.
     */
    public void setRetry(int retry) {
        this.retry = retry;
    }

    public int getLockTime() {
        return lockTime;
    }

    public void setLockTime(int lockTime) {
        this.lockTime = lockTime;
    }
}
