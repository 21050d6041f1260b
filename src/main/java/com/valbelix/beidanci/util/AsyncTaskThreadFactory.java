/*
 * Creates threads named "AsyncTask #n", numbering them upward from 1 in creation order.
 */
package com.valbelix.beidanci.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class AsyncTaskThreadFactory implements ThreadFactory {
	/**
	 * Atomic, so threads created at the same time get distinct numbers.
	 */
	private final AtomicInteger threadCount = new AtomicInteger(1);

	AsyncTaskThreadFactory() {
	}

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, "AsyncTask #" + this.threadCount.getAndIncrement());
	}
}
