/*
 * Checks that DBHelper calls on a data source registered through DBPool.setDataSourceMap take part
 * in a Spring transaction on that same source. An insert inside a rollback-only template vanishes,
 * while one made outside it stays.
 */
package com.common.dbcp;

import static org.junit.Assert.*;

import java.util.Map;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * A data source handed in as a Spring application does, before first use.
 */
public class SpringSourceTest {
	@Test
	public void injectedSourceJoinsSpringTransactions() {
		JdbcDataSource ds=new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the table
		// outlives each separate DBHelper call.
		ds.setURL("jdbc:h2:mem:spring;DB_CLOSE_DELAY=-1");
		DBPool.setDataSourceMap(Map.of("spring", ds));
		DBHelper.executeUpdate("spring", "create table t (id int)", null);
		new TransactionTemplate(new DataSourceTransactionManager(ds)).executeWithoutResult(status->{
			DBHelper.executeUpdate("spring", "insert into t values (1)", null);
			status.setRollbackOnly();
		});
		// Zero rows means the insert ran on the connection the template bound, and was rolled back
		// with it; H2 returns count(*) as a Long, hence 0L.
		assertEquals(0L, DBHelper.findFirstColum("spring", "select count(*) from t", null));
		DBHelper.executeUpdate("spring", "insert into t values (2)", null);
		assertEquals(2, DBHelper.findFirstColum("spring", "select id from t", null));
	}
}
