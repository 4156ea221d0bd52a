/*
 * Base class for per-row work. One prototype is cloned per row, receives its row map and position
 * through setData, and runs on an Executer that it can reach in order to call stop.
 */
package com.common.thread;

import java.util.Map;

/**
 * 线程任务：每行数据使用一个克隆的任务，run()读取数据
 */
public abstract class Job implements Runnable, Cloneable {
	protected Executer executer;
	protected Map data;
	/**
	 * 第几页，从1开始
	 */
	protected int page;
	/**
	 * 当前页中的行号，从0开始
	 */
	protected int row;
	/**
	 * 总条数
	 */
	protected long total;
	
	public void setExecuter(Executer executer) {
		this.executer=executer;
	}
	
	public void setData(Map data,int page,int row,long total) {
		this.data=data;
		this.page=page;
		this.row=row;
		this.total=total;
	}
	
	/**
	 * 浅拷贝
	 */
	@Override
	public Job clone() {
		// Shallow copy: clones share the executer and any fields a subclass holds. Only the fields
		// set by setData are per-clone, so rows don't overwrite each other's data.
		try {
			return (Job)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
