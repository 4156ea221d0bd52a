/*
 * Runs a Job for every row of a 250-row table through DBHelper.each with a given page size. Each
 * clone records which row, page, index and total it saw. The shared static collections are
 * thread-safe because clones run on several threads at once.
 */
package com.common.dbcp;

import static org.junit.Assert.*;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.common.thread.Job;

/**
 * Parallel row jobs through DBHelper.each.
 */
public class EachJobTest {
	static Set<String> seen=ConcurrentHashMap.newKeySet();
	static AtomicInteger runs=new AtomicInteger();
	
	static class Collect extends Job {
		public void run() {
			try {
				// A short sleep makes the jobs overlap, so the clones really run concurrently.
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
			// Records a key such as 150@2/49/250: id, 1-based page, 0-based row within the page,
			// and total.
			seen.add(data.get("id")+"@"+page+"/"+row+"/"+total);
			runs.incrementAndGet();
		}
	}
	
	@BeforeClass
	public static void rows() {
		DBHelper.executeUpdate("create table r (id int)", null);
		DBHelper.executeUpdate("insert into r select * from system_range(1, 250)", null);
	}
	
	@Test
	public void everyRowOnceWithItsPage() {
		seen.clear();
		runs.set(0);
		DBHelper.each("select * from r order by id", null, 100, new Collect());
		assertEquals(250, runs.get());
		assertEquals(250, seen.size());
		assertTrue(seen.contains("1@1/0/250"));
		// With 100 rows per page, id 150 is page 2 row 49 and id 250 is page 3 row 49.
		assertTrue(seen.contains("150@2/49/250"));
		assertTrue(seen.contains("250@3/49/250"));
	}
	
	@Test
	public void stopEndsTheWalk() {
		runs.set(0);
		DBHelper.each("main", "select * from r", null, 10, new Job() {
			public void run() {
				runs.incrementAndGet();
				// Stopping from the first jobs is expected to end the walk before all 250 rows
				// have run.
				executer.stop();
			}
		});
		assertTrue(runs.get()<250);
	}
	
	@Test
	public void limitZeroHandlesNoRow() {
		runs.set(0);
		// A page size of 0 is expected to run no jobs.
		DBHelper.each("select * from r", null, 0, new Collect());
		assertEquals(0, runs.get());
	}
}
