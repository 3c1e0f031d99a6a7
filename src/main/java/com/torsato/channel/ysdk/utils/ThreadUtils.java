/*
 * Holds one lazily built thread pool per process and runs submitted Runnables on it. getInstance
 * uses double-checked locking on the volatile instance, so concurrent first callers still build
 * just one pool.
 */
package com.torsato.channel.ysdk.utils;

import android.annotation.SuppressLint;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {
	
	private volatile static ThreadUtils instance;
	private ThreadPoolExecutor threadPool = null;
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAX_POOL_SIZE = 10; 
	private static final int KEEP_ALIVE_TIME = 0;
	
	@SuppressLint("NewApi")
	private ThreadUtils(){
		if (this.threadPool == null) {
			// With this unbounded deque, tasks beyond the five core threads wait in the queue. The
			// pool adds threads up to ten only when the queue refuses a task.
			LinkedBlockingDeque<Runnable> q = new LinkedBlockingDeque<Runnable>();
			threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
			        KEEP_ALIVE_TIME, TimeUnit.SECONDS, q);
		}
	}
	
	public static ThreadUtils getInstance(){
		if (instance == null) {
			synchronized (ThreadUtils.class) {
				if (instance == null) {
					instance = new ThreadUtils();
				}
			}
		}
		
		return instance;
	}
	
	public void execute(Runnable command){
		this.threadPool.execute(command);
	}
}
