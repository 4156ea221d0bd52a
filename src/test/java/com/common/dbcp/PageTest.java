/*
 * Checks DBHelper paging over a five-row table p that exists on both sources. It covers an
 * explicit page and size, a Pager with a total, request maps with string or number values, bean
 * results, count-only queries and an empty page.
 */
package com.common.dbcp;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.common.util.page.Pager;

/**
 * Paging with and without a total.
 */
public class PageTest {
	public static class Row {
		private int id;
		public int getId() { return id; }
		public void setId(int id) { this.id=id; }
	}
	
	@BeforeClass
	public static void rows() {
		for(String source:new String[]{"main", "second"}) {
			DBHelper.executeUpdate(source, "create table p (id int)", null);
			DBHelper.executeUpdate(source, "insert into p values (1),(2),(3),(4),(5)", null);
		}
	}
	
	private static int id(Object row) {
		// Rows come back either as Row beans or as maps, depending on which helper is used.
		return row instanceof Row?((Row)row).getId():(Integer)((Map)row).get("id");
	}
	
	private static void assertIds(List rows, int... ids) {
		assertEquals(ids.length, rows.size());
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], id(rows.get(i)));
		}
	}
	
	@Test
	public void findOnePage() {
		// The ids below 5 are 1 to 4, so page 2 with size 2 holds 3 and 4.
		assertIds(DBHelper.find(2, 2, "select * from p where id<? order by id", List.of(5)), 3, 4);
	}
	
	@Test
	public void findPageCountsTheTotal() {
		// An empty sort adds no order by, so the query's own ordering applies.
		Pager pager=new Pager(2, 2, "");
		assertIds(DBHelper.findPage(pager, "select * from p order by id", null), 3, 4);
		// The total counts all five rows, not just the rows on the page.
		assertEquals(5, pager.getTotal());
		// Sorting by id desc, page 1 with size 2 gives 5 and 4.
		assertIds(DBHelper.findPage(new Pager(1, 2, "id desc"), "select * from p", null), 5, 4);
	}
	
	@Test
	public void findPageFromAMapAndIntoBeans() {
		// String values, as a request would send them, are parsed into numbers.
		Map request=Map.of("page", "2", "rows", "2");
		assertIds(DBHelper.findPage("second", request, "select * from p order by id", null), 3, 4);
		assertIds(DBHelper.findPage(Row.class, request, "select * from p order by id", null), 3, 4);
		// Page 3 with size 2, sorted by id, holds only the fifth row.
		assertIds(DBHelper.findPage("second", Row.class, Map.of("page", 3, "rows", 2, "sort", "id"), "select * from p", null), 5);
	}
	
	@Test
	public void countWithoutTotal() throws Exception {
		assertEquals(3, DBHelper.countResult("second", "select * from p where id>?", List.of(2)));
		Pager pager=new Pager(1, 10, null);
		// Passing false skips the count, so the total stays 0; the ids above 3 give 4 and 5.
		assertIds(DBHelper.findPage("second", pager, "select * from p where id>? order by id", List.of(3), false), 4, 5);
		assertEquals(0, pager.getTotal());
	}
	
	@Test
	public void noRowsGivesAnEmptyPage() {
		Pager pager=new Pager(1, 2, null);
		pager.setTotal(9);
		assertTrue(DBHelper.findPage(pager, "select * from p where id>5", null).isEmpty());
		// The preset total of 9 is overwritten with the real count, 0.
		assertEquals(0, pager.getTotal());
	}
}
