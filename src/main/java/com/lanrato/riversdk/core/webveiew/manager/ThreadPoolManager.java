/*
 * Wraps a fixed pool of MAX_THREAD_NUM worker threads that runs submitted tasks. A null task is
 * dropped without error, and so is any task submitted after the pool is shut down or terminated.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

    /**
     * At most five tasks run at once; further tasks wait in the pool's queue.
     */
    public static final int MAX_THREAD_NUM = 5;
    private static final String logTag = ThreadPoolManager.class.getSimpleName();
    private boolean recreatePool = false;
    private ExecutorService executor = null;

    public ThreadPoolManager() {
        executor = Executors.newFixedThreadPool(MAX_THREAD_NUM);
    }

    public void runTask(Runnable runnable) {
        if(runnable == null) return;
        if(recreatePool)
            executor = Executors.newFixedThreadPool(MAX_THREAD_NUM);
        if(executor != null && !executor.isTerminated() && !executor.isShutdown())
            executor.submit(runnable);
    }
}
