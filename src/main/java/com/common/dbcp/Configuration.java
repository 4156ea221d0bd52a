/*
 * Builds a commons-dbcp2 pool from one data source's settings, copying only the keys that
 * PropertyImpl resolves, so every unset key keeps the pool's own default.
 */
package com.common.dbcp;

import com.common.dbcp.impl.PropertyImpl;

import java.time.Duration;

/**
 * 根据配置创建连接池
 */
public class Configuration {
	/**
	 * 创建连接池，只设置已配置的项
	 * @param property 数据源配置
	 * @return 连接池
	 */
	public static BasicDataSource regist(PropertyImpl property) {
		BasicDataSource ds=new BasicDataSource();
		String value;
		if((value=property.getProperty("url"))!=null)ds.setUrl(value);
		if((value=property.getProperty("username"))!=null)ds.setUsername(value);
		if((value=property.getProperty("password"))!=null)ds.setPassword(value);
		if((value=property.getProperty("driverClassName"))!=null)ds.setDriverClassName(value);
		// Numbers go through Integer.parseInt, so a non-numeric value throws NumberFormatException
		// and no pool is returned. Values come through ConfigProperties.load, which has already
		// trimmed the spaces around them.
		if((value=property.getProperty("initialSize"))!=null)ds.setInitialSize(Integer.parseInt(value));
		if((value=property.getProperty("maxTotal"))!=null)ds.setMaxTotal(Integer.parseInt(value));
		if((value=property.getProperty("maxIdle"))!=null)ds.setMaxIdle(Integer.parseInt(value));
		if((value=property.getProperty("minIdle"))!=null)ds.setMinIdle(Integer.parseInt(value));
		// The setting is in milliseconds: 5000 becomes Duration.ofMillis(5000), a five-second wait
		// for a free connection.
		if((value=property.getProperty("maxWaitMillis"))!=null)ds.setMaxWait(Duration.ofMillis(Long.parseLong(value)));
		return ds;
	}
}
