/*
 * Exercises the static DBHelper facade against the default source and the source named second. It
 * covers map queries, bean mapping, updates and batches, table metadata, row streaming and SQL
 * printing. Before the tests run, the users table is created once and three rows are
 * batch-inserted. On second, other.users is created and then filled through an unqualified name.
 * The last test expects failures to come back as null or zero rather than as exceptions.
 */
package com.common.dbcp;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Queries, updates, batches, metadata and row streaming through DBHelper.
 */
public class DBHelperTest {
	/**
	 * A bean with primitive int and long fields, used to check numeric conversion from database
	 * types.
	 */
	public static class User {
		private int id;
		private long score;
		private String name;
		public int getId() { return id; }
		public void setId(int id) { this.id=id; }
		public long getScore() { return score; }
		public void setScore(long score) { this.score=score; }
		public String getName() { return name; }
		public void setName(String name) { this.name=name; }
	}
	
	@BeforeClass
	public static void tables() {
		DBHelper.executeUpdate("create table users (id int primary key, name varchar(20), score bigint)", null);
		DBHelper.executePreBatch("insert into users values (?,?,?)", List.of(List.of(1, "ann", 10), List.of(2, "bob", 20), List.of(3, "cy", 30)));
		DBHelper.executeUpdate("second", "create table other.users (id int, name varchar(20))", null);
		// The unqualified "users" on source second is expected to reach other.users through that
		// source's schema.
		DBHelper.executeUpdate("second", "insert into users values (9, 'zed')", null);
	}
	
	@Test
	public void queries() {
		assertEquals(3, DBHelper.find("select * from users", null).size());
		// Map.equals ignores order. score must equal 20L because a bigint column comes back as a
		// Long.
		assertEquals(Map.of("id", 2, "name", "bob", "score", 20L), DBHelper.findFirst("select * from users where id=?", List.of(2)));
		// The rows with score above 10 are ids 2 and 3, and descending id puts cy first.
		assertEquals("cy", DBHelper.findFirstColum("select name from users where score>? order by id desc", List.of(10)));
		assertNull(DBHelper.findFirst("select * from users where id=?", List.of(99)));
		// The integer ids become the keys of the returned map.
		assertEquals(Map.of(1, "ann", 2, "bob", 3, "cy"), DBHelper.findForMap("select * from users", "id", "name", null));
		assertEquals("zed", DBHelper.find("second", "select name from users", null).get(0).get("name"));
		assertEquals("zed", DBHelper.findFirst("second", "select * from users where id=?", List.of(9)).get("name"));
		assertEquals(Map.of(9, "zed"), DBHelper.findForMap("second", "select * from users where id=?", "id", "name", List.of(9)));
	}
	
	@Test
	public void beans() {
		// The alias NAME still fills setName because bean matching ignores case.
		User user=DBHelper.findFirst(User.class, "select id, name as NAME, score from users where id=?", List.of(3));
		assertEquals(3, user.getId());
		assertEquals("cy", user.getName());
		assertEquals(30L, user.getScore());
		// There is one group, zed with id 9, and its count(*) of 1 goes into the long score.
		List<User> users=DBHelper.find("second", User.class, "select id, name, count(*) as score from users group by id, name", null);
		assertEquals(1, users.get(0).getScore());
		assertEquals(9, users.get(0).getId());
	}
	
	@Test
	public void updatesAndBatches() {
		DBHelper.executeUpdate("create table log (n int)", null);
		// One update count per statement.
		assertArrayEquals(new int[]{1, 1}, DBHelper.executeBatch(List.of("insert into log values (1)", "insert into log values (2)")));
		assertArrayEquals(new int[]{1, 1}, DBHelper.executePreBatch("insert into log values (?)", List.of(List.of(3), List.of(4))));
		// Values 3 and 4 are above 2, so two rows change and rows 1 and 2 stay as they are.
		assertEquals(2, DBHelper.executeUpdate("update log set n=0 where n>?", List.of(2)));
		assertEquals(2L, DBHelper.findFirstColum("select count(*) from log where n=0", null));
	}
	
	@Test
	public void metadata() {
		DBHelper.executeUpdate("create table meta (a int primary key, b int)", null);
		assertEquals(List.of("a", "b"), new ArrayList<>(DBHelper.getMetaData("meta", true).keySet()));
		DBHelper.executeUpdate("alter table meta add c varchar(5)", null);
		// The cached call still reports two columns after c was added, which shows the cache was
		// used.
		assertEquals(2, DBHelper.getMetaData("meta", true).size());
		// The uncached read sees c, with H2's name for its type.
		assertEquals("CHARACTER VARYING", DBHelper.getMetaData("meta", false).get("c"));
		assertArrayEquals(new String[]{"id"}, new DBHelper().getPrimaryKey("users"));
		assertEquals("h2", DBHelper.getDbType("second"));
	}
	
	@Test
	public void eachSeesEveryRowInOrder() {
		List<String> rows=new ArrayList<>();
		DBHelper.each("select name from users order by id", null, (row, num)->rows.add(num+":"+row.get("name")));
		// Row numbers start at 0 and follow the query's order.
		assertEquals(Arrays.asList("0:ann", "1:bob", "2:cy"), rows);
	}
	
	@Test
	public void printSQL() {
		PrintStream out=System.out;
		ByteArrayOutputStream printed=new ByteArrayOutputStream();
		// Standard output is swapped so the printed SQL can be captured, and the finally block
		// restores it even if the query fails.
		System.setOut(new PrintStream(printed));
		try {
			DBPool.isPrintSQL=true;
			DBHelper.find("select * from users where id=?", List.of(1));
		} finally {
			DBPool.isPrintSQL=false;
			System.setOut(out);
		}
		// The expected format is the SQL, a space, then the parameter list's toString.
		assertTrue(printed.toString().contains("select * from users where id=? [1]"));
	}
	
	@Test
	public void wrongSQLGivesNullOrZero() {
		// Each helper is expected to absorb the SQL error: lookups give null and updates give 0.
		assertNull(DBHelper.find("select * from nosuch", null));
		assertNull(DBHelper.findFirstColum("second", "select * from nosuch", null));
		assertEquals(0, DBHelper.executeUpdate("delete from nosuch", null));
		assertNull(DBHelper.executeBatch(List.of("delete from nosuch")));
		assertNull(DBHelper.getMetaData("nosuch", false));
	}
}
