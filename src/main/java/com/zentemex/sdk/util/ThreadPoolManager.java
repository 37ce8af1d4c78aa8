/*
 * Runs background tasks on one shared cached thread pool, which starts threads as needed and
 * reuses idle ones, so a task never waits behind another.
 */
package com.zentemex.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
