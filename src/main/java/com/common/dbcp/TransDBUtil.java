/*
 * A DBUtil whose connection comes from Spring's DataSourceUtils, so inside a Spring-managed
 * transaction it shares that transaction's connection. close hands the connection back instead of
 * closing it outright.
 */
package com.common.dbcp;

import com.common.util.DBUtil;

import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * 注入数据源的DBUtil：在spring事务中使用事务的连接
 */
public class TransDBUtil extends DBUtil {
	private javax.sql.DataSource dataSource;
	
	public TransDBUtil(javax.sql.DataSource dataSource) {
		super(DataSourceUtils.getConnection(dataSource));
		this.dataSource=dataSource;
	}
	
	/**
	 * 交还连接，事务中的连接由spring关闭
	 */
	@Override
	public void close() {
		DataSourceUtils.releaseConnection(conn, dataSource);
	}
}
