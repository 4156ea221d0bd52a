/*
 * Runs DBHelper's overloads without a source name against the default source, in sequence: create
 * a table, save two rows, query, page and delete, printing each result.
 */
package com.common.example;

import com.common.dbcp.DBHelper;
import com.common.util.page.Pager;

import java.util.List;
import java.util.Map;

/**
 * Example: a table on the default source (H2, from the test application.properties), two rows
 * saved, read back, paged and one deleted.
 */
public class Example {
	public static void main(String[] args) {
		DBHelper.executeUpdate("create table book (id int auto_increment primary key, title varchar(50))", null);
		System.out.println("saved: "+DBHelper.save("book", List.of(Map.of("title", "Dune"), Map.of("title", "Emma"))));
		System.out.println("found: "+DBHelper.find("select * from book where title like ?", List.of("%")));
		Pager pager=new Pager(1, 1, "title desc");
		// String concatenation evaluates left to right, so getTotal is read only after findPage
		// has run with this pager.
		System.out.println("page 1: "+DBHelper.findPage(pager, "select * from book", null)+" of "+pager.getTotal());
		// On the fresh table, auto_increment gave the first saved row id 1, which is the key
		// passed here.
		System.out.println("deleted: "+DBHelper.delete("book", new Object[]{1}));
		System.out.println("left: "+DBHelper.find("select * from book", null));
	}
}
