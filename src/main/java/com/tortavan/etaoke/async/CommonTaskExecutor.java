/*
 * Runs background Runnables on one shared cached pool, which starts threads as needed and reuses
 * idle ones.
 */
package com.tortavan.etaoke.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public final class CommonTaskExecutor {

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	private CommonTaskExecutor() {
	}

	public static void execute(Runnable task) {
		sExecutor.execute(task);
	}
}
