/*
 * Looks up one data source's setting by first trying the key prefixed with the source's own name,
 * then the shared pool prefix.
 */
package com.common.dbcp.impl;

import com.common.util.ConfigProperties;

import java.util.Properties;

/**
 * 一个数据源的配置：先读name.KEY，未配置时读pool.KEY
 */
public class PropertyImpl {
	private Properties properties;
	private String name;
	private String pool;
	
	/**
	 * @param file 类路径中的配置文件
	 * @param name 数据源名称
	 * @param pool 连接池配置的前缀，可以为null
	 */
	public PropertyImpl(String file,String name,String pool) {
		this.properties=ConfigProperties.load(file);
		this.name=name;
		this.pool=pool;
	}
	
	/**
	 * 获取配置
	 * @param key 配置项，不含前缀
	 * @return 值，都未配置时为null
	 */
	public String getProperty(String key) {
		// Example: with name main, pool dbpool and key maxTotal, this reads main.maxTotal and then
		// dbpool.maxTotal. When pool is null the fallback is skipped.
		String value=properties.getProperty(name+"."+key);
		if(value==null && pool!=null) {
			value=properties.getProperty(pool+"."+key);
		}
		return value;
	}
}
