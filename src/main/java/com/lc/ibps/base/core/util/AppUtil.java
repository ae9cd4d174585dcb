/*
 * Spring bean that keeps the injected Environment in a static field, so static code can read
 * properties with a fallback value.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 应用上下文工具，读取Spring环境中的配置
 */
@Component
public class AppUtil implements EnvironmentAware {

	/**
	 * Stays null until Spring has created this bean, so an earlier getProperty call throws
	 * NullPointerException.
	 */
	private static Environment environment;

	@Override
	public void setEnvironment(Environment environment) {
		AppUtil.environment = environment;
	}

	public static String getProperty(String key, String defaultValue) {
		return environment.getProperty(key, defaultValue);
	}
}
