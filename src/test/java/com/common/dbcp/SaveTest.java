/*
 * Checks how DBHelper.save chooses between insert and update. It covers maps and beans, single and
 * composite keys, and both the default and a named source, plus delete by id or by a chosen
 * column. The tables use a default value and auto_increment to show that null values are left out
 * of inserts.
 */
package com.common.dbcp;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Save (insert or update) and delete.
 */
public class SaveTest {
	/**
	 * The bean has no setter for id or nickname, so both stay null; the null id leads to an
	 * insert, and nickname has no matching column.
	 */
	public static class Person {
		private Integer id;
		private String name;
		private String nickname;
		public Integer getId() { return id; }
		public String getName() { return name; }
		public void setName(String name) { this.name=name; }
		public String getNickname() { return nickname; }
	}
	
	@Test
	public void saveInsertsThenUpdates() {
		DBHelper.executeUpdate("create table person (id int auto_increment primary key, name varchar(20), age int default 7)", null);
		// The upper-case key ID still matches the id column. The map is mutable so its name can be
		// changed later for the update.
		Map<String,Object> ann=new HashMap<>(Map.of("ID", 1, "name", "ann"));
		// Both rows are new, so there are two inserts; the key unknown is ignored because it is
		// not a column.
		assertEquals(2, DBHelper.save("person", List.of(ann, Map.of("id", 2, "name", "bob", "unknown", 1))));
		ann.put("name", "anna");
		// Key 1 now exists, so this save is a single update.
		assertEquals(1, DBHelper.save("person", List.of(ann)));
		assertEquals(Map.of(1, "anna", 2, "bob"), DBHelper.findForMap("select * from person", "id", "name", null));
		// age was never supplied, so its default of 7 applies.
		assertEquals(7, DBHelper.findFirstColum("select age from person where id=1", null));
	}
	
	@Test
	public void saveBeanSkipsPropertiesTheTableLacks() {
		DBHelper.executeUpdate("create table people (id int auto_increment primary key, name varchar(20))", null);
		Person person=new Person();
		person.setName("cy");
		// The null id skips the existence check and inserts, letting auto_increment assign 1.
		assertEquals(1, DBHelper.save("people", List.of(person)));
		assertEquals("cy", DBHelper.findFirstColum("select name from people where id=1", null));
	}
	
	@Test
	public void saveOnTwoKeys() {
		DBHelper.executeUpdate("create table pair (a int, b int, v varchar(5))", null);
		DBHelper.executeUpdate("insert into pair values (1,1,'x'),(1,2,'y')", null);
		// Only the row with a=1 and b=2 matches, so its v becomes z while the row with b=1 keeps
		// x.
		assertEquals(1, DBHelper.save("pair", new String[]{"a", "b"}, List.of(Map.of("a", 1, "b", 2, "v", "z"))));
		assertEquals(Map.of(1, "x", 2, "z"), DBHelper.findForMap("select * from pair", "b", "v", null));
	}
	
	@Test
	public void saveOnANamedSource() {
		DBHelper.executeUpdate("second", "create table item (id int primary key, v int)", null);
		assertEquals(1, DBHelper.save("second", "item", List.of(Map.of("id", 5, "v", 1))));
		assertEquals(1, DBHelper.findFirstColum("second", "select v from item where id=5", null));
		// A null list is expected to save nothing and return 0.
		assertEquals(0, DBHelper.save("item", null));
	}
	
	@Test
	public void delete() {
		DBHelper.executeUpdate("create table d (id int, code varchar(5))", null);
		DBHelper.executeUpdate("insert into d values (1,'a'),(2,'b'),(3,'c'),(4,'d'),(5,'e')", null);
		// Values are matched against id. Ids that don't exist, such as 9, add nothing to the
		// count.
		assertEquals(1, DBHelper.delete("d", new Object[]{1}));
		assertEquals(2, DBHelper.delete("d", new Object[]{2, 3, 9}));
		// An empty array deletes nothing.
		assertEquals(0, DBHelper.delete("d", new Object[0]));
		assertEquals(2L, DBHelper.findFirstColum("select count(*) from d", null));
		DBHelper.executeUpdate("second", "create table d (id int, code varchar(5))", null);
		DBHelper.executeUpdate("second", "insert into d values (1,'a'),(2,'b')", null);
		// deleteBy matches on the named column, here code.
		assertEquals(1, DBHelper.deleteBy("second", "d", "code", new Object[]{"b"}));
		assertEquals(1L, DBHelper.findFirstColum("second", "select count(*) from d", null));
	}
}
