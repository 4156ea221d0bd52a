/*
 * Runs jobs on an unbounded cached thread pool, while a semaphore of size permits caps how many
 * run at once; fork blocks the caller until a permit frees up. waitlock drains every permit to
 * wait for the running jobs to finish. The stop flag is only set and read here, and is left for
 * jobs and callers to check.
 */
package com.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * 线程执行器：最多同时运行size个任务
 */
public class Executer {
	private int size;
	private Semaphore running;
	private ExecutorService service=Executors.newCachedThreadPool();
	private volatile boolean stop=false;
	
	public Executer(int size) {
		this.size=size;
		this.running=new Semaphore(size);
	}
	
	/**
	 * 运行任务，已有size个任务运行时等待
	 */
	public void fork(Job job) throws InterruptedException {
		running.acquire();
		service.execute(()->{
			try {
				job.run();
			} finally {
				// Released in finally, so a job that throws still frees its slot.
				running.release();
			}
		});
	}
	
	/**
	 * 等待所有任务结束
	 */
	public void waitlock() throws InterruptedException {
		running.acquire(size);
		// The permits are given straight back, so the executer stays usable for later forks.
		running.release(size);
	}
	
	/**
	 * 终止：不再运行新的任务
	 */
	public void stop() {
		stop=true;
	}
	
	public boolean isStop() {
		return stop;
	}
	
	/**
	 * 关闭线程
	 */
	public void close() {
		service.shutdown();
	}
}
