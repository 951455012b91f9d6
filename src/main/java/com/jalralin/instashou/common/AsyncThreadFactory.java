package com.jalralin.instashou.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the worker threads of BaseAsyncTask's executors, numbered in the order they are made.
 */
final class AsyncThreadFactory implements ThreadFactory {
	private final AtomicInteger count = new AtomicInteger(1);

	AsyncThreadFactory() {
	}

	@Override
	public final Thread newThread(Runnable runnable) {
		return new Thread(runnable, "AsyncTask #" + this.count.getAndIncrement());
	}
}
