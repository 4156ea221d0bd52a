/*
 * Checks that named sources from the test configuration and a JNDI-bound source each reach their
 * own database, take pool settings from a shared prefix, and apply a configured schema.
 */
package com.common.dbcp;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Sources from the test application.properties and from simple-jndi.
 */
public class DBPoolTest {
	@Test
	public void namedSourcesReachTheirOwnDatabase() {
		assertEquals("main", DBPool.getDefaultId());
		// database() reports which database each source is connected to.
		assertEquals("main", DBHelper.findFirstColum("select database()", null));
		assertEquals("second", DBHelper.findFirstColum("second", "select database()", null));
	}
	
	@Test
	public void poolSettingsComeFromThePoolPrefix() {
		// Pooled sources are expected to be this package's BasicDataSource, so the pool settings
		// can be read back.
		assertEquals(3, ((BasicDataSource)DBPool.getDataSource("second")).getInitialSize());
		// main has no pool of its own and takes the first one listed in db
		assertEquals(3, ((BasicDataSource)DBPool.getDataSource("main")).getInitialSize());
	}
	
	@Test
	public void schemaResolvesUnqualifiedNames() {
		DBHelper.executeUpdate("second", "create table other.s (x int)", null);
		DBHelper.executeUpdate("second", "insert into other.s values (?)", java.util.List.of(7));
		// A table created in other is found by its unqualified name, which shows that source
		// second uses schema other.
		assertEquals(7, DBHelper.findFirstColum("second", "select x from s", null));
	}
	
	@Test
	public void unknownSourceGivesNull() {
		// An unknown source name yields null instead of throwing.
		assertNull(DBHelper.find("nosuch", "select 1", null));
	}
	
	@Test
	public void jndiSourceWithSchema() {
		assertEquals("jndi", DBHelper.findFirstColum("jndids", "select database()", null));
		// current_schema reports the schema set on the connection, as the DataSource wrapper does
		// for each connection it hands out.
		assertEquals("other", DBHelper.findFirstColum("jndids", "select current_schema", null));
	}
	
	@Test
	public void mainRunsInit() {
		DBPool.main(new String[0]);
	}
}
