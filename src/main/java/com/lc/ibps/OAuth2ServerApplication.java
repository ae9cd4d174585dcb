/*
 * Starts a Spring Boot application that loads the XML context at classpath conf/ibps-context.xml,
 * registers with service discovery, enables Feign clients and circuit breakers, and scans servlet
 * components. JDBC DataSource auto-configuration is turned off, so any data source has to come
 * from the imported context.
 */
package com.lc.ibps;

import com.lc.ibps.cloud.bootstrap.AbstractCommandLineRunner;

import java.io.IOException;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.cloud.client.circuitbreaker.EnableCircuitBreaker;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ImportResource;

@SpringBootApplication
@EnableAutoConfiguration(exclude = DataSourceAutoConfiguration.class) //排除dataSource自动配置
@ImportResource(locations= {"classpath:conf/ibps-context.xml"})
@ServletComponentScan //在Web中添加Servlet和Filter
@EnableDiscoveryClient // 注册到注册中心
@EnableFeignClients // Feign支持
@EnableCircuitBreaker // 开启熔断器
public class OAuth2ServerApplication extends AbstractCommandLineRunner{

    public static void main( String[] args ) throws IOException
    {
        SpringApplication.run(OAuth2ServerApplication.class, args);
    }

    // Empty implementation of the hook that AbstractCommandLineRunner asks for, so this class adds
    // no extra startup work.
    @Override
    protected void ext() {
    }
}
