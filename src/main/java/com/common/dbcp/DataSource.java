/*
 * Wraps another javax.sql.DataSource, such as one looked up through JNDI, and forwards every call
 * to it unchanged. The one change is that each connection it hands out first gets the configured
 * schema. setSchema can be called at any time: connections fetched afterwards get the new value,
 * while connections fetched earlier keep the one they had.
 */
package com.common.dbcp;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

/**
 * JNDI数据源的包装，每个连接使用设置的schema
 */
public class DataSource implements javax.sql.DataSource {
	private javax.sql.DataSource dataSource;
	private String schema;
	
	public DataSource(javax.sql.DataSource dataSource) {
		this.dataSource=dataSource;
	}
	
	public void setSchema(String schema) {
		this.schema=schema;
	}
	
	/**
	 * Runs on every connection returned by both getConnection overloads. When no schema is set,
	 * the driver's default schema is left in place.
	 */
	private Connection schema(Connection conn) throws SQLException {
		if(schema!=null)conn.setSchema(schema);
		return conn;
	}
	
	public Connection getConnection() throws SQLException {
		return schema(dataSource.getConnection());
	}
	
	public Connection getConnection(String username,String password) throws SQLException {
		return schema(dataSource.getConnection(username, password));
	}
	
	public PrintWriter getLogWriter() throws SQLException {
		return dataSource.getLogWriter();
	}
	
	public void setLogWriter(PrintWriter out) throws SQLException {
		dataSource.setLogWriter(out);
	}
	
	public void setLoginTimeout(int seconds) throws SQLException {
		dataSource.setLoginTimeout(seconds);
	}
	
	public int getLoginTimeout() throws SQLException {
		return dataSource.getLoginTimeout();
	}
	
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return dataSource.getParentLogger();
	}
	
	/**
	 * The wrapped source answers unwrap and isWrapperFor, so this wrapper itself is never reported
	 * or returned by them.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return dataSource.unwrap(iface);
	}
	
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return dataSource.isWrapperFor(iface);
	}
}
