/*
 * Startup hook: when Spring Boot calls run, the command-line arguments are ignored and only the
 * subclass's ext runs.
 */
package com.lc.ibps.cloud.bootstrap;

import org.springframework.boot.CommandLineRunner;

/**
 * 启动后执行，子类在ext中扩展
 */
public abstract class AbstractCommandLineRunner implements CommandLineRunner {

	@Override
	public void run(String... args) {
		ext();
	}

	/**
	 * 启动后的扩展处理
	 */
	protected abstract void ext();
}
