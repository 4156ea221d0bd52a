/*
 * Holds a 1-based page number, a page size and optional sort text for PageUtil. It also holds a
 * total, which PageUtil sets when counting, and a content list that callers may fill.
 */
package com.common.util.page;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页对象
 */
public class Pager {
	private int page;
	private int rows;
	private String sort;
	private long total;
	private List content=new ArrayList();
	
	/**
	 * @param page 第几页，从1开始
	 * @param rows 每页条数
	 * @param sort 排序，为空时不排序
	 */
	public Pager(int page,int rows,String sort) {
		this.page=page;
		this.rows=rows;
		this.sort=sort;
	}
	
	public void addContent(List data) {
		// Appends rather than replaces, so repeated calls add up their rows.
		content.addAll(data);
	}
	
	public List getContent() {
		return content;
	}
	
	public long getTotal() {
		return total;
	}
	
	public void setTotal(long total) {
		this.total=total;
	}
	
	public int getPage() {
		return page;
	}
	
	public int getRows() {
		return rows;
	}
	
	public String getSort() {
		return sort;
	}
}
