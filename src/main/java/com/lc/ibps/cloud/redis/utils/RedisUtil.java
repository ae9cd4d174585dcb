/*
 * Builds three Redis templates from the injected connection factory when Spring constructs this
 * bean. It publishes them in static fields, so static code can use them afterward. All three use
 * string keys and differ only in how values are serialized.
 */
package com.lc.ibps.cloud.redis.utils;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.GenericToStringSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Component;

/**
 * Redis模板，启动时由Redis连接创建，键均为字符串
 */
@Component
public class RedisUtil {

	/**
	 * 字符串键、字段与值
	 */
	public static RedisTemplate<String, Object> redisTemplate;

	/**
	 * 字符串值
	 */
	public static StringRedisTemplate redisTemplateString;

	/**
	 * 整数值
	 */
	public static RedisTemplate<String, Integer> redisTemplateInteger;

	public RedisUtil(RedisConnectionFactory factory) {
		RedisTemplate<String, Object> template = new RedisTemplate<>();
		template.setConnectionFactory(factory);
		// The string serializer is the default for keys, hash keys and values alike, so values
		// written through this template must be Strings or serialization fails.
		template.setDefaultSerializer(RedisSerializer.string());
		// The template is built outside the container, so afterPropertiesSet must be called here
		// to initialize it before use.
		template.afterPropertiesSet();
		redisTemplate = template;

		redisTemplateString = new StringRedisTemplate(factory);

		RedisTemplate<String, Integer> integerTemplate = new RedisTemplate<>();
		integerTemplate.setConnectionFactory(factory);
		integerTemplate.setKeySerializer(RedisSerializer.string());
		// Integers are stored as decimal text (5 becomes "5"), which lets Redis increment commands
		// act on them.
		integerTemplate.setValueSerializer(new GenericToStringSerializer<>(Integer.class));
		integerTemplate.afterPropertiesSet();
		redisTemplateInteger = integerTemplate;
	}
}
