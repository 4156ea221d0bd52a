/*
 * Subclass of the commons-dbcp2 pool whose setSchema property maps to the pool's default schema
 * for every connection.
 */
package com.common.dbcp;

/**
 * 连接池数据源，支持设置schema
 */
public class BasicDataSource extends org.apache.commons.dbcp2.BasicDataSource {
	/**
	 * 每个连接使用的schema
	 */
	public void setSchema(String schema) {
		setDefaultSchema(schema);
	}
}
