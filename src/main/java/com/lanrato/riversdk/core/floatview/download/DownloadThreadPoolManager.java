/*
 * Runs download tasks on a fixed pool of three threads, and submits each task's runnable only
 * while the pool is still open.
 */
package com.lanrato.riversdk.core.floatview.download;

import com.lanrato.riversdk.core.floatview.download.model.DownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理
 */
public class DownloadThreadPoolManager {
    public static final String TAG = "ThreadPoolManager";

    public static final int MAX_THREAD_NUM = 3;
    private ExecutorService executor;
    private boolean needNewPool = false;

    public DownloadThreadPoolManager() {
        executor = Executors.newFixedThreadPool(MAX_THREAD_NUM);
    }


    /**
     * shutdownNow interrupts running downloads and discards queued ones. executor is then null and
     * needNewPool is false, so later runTask calls submit nothing.
     */
    public void destory(){
        needNewPool = false;
        if (null != executor){
            executor.shutdownNow();
        }
        executor = null;
    }

    /**
     * 提交线程执行
     */
    public void runTask(DownloadTask loadTask) {
        if (null == loadTask || null == loadTask.getTask()) {
            return;
        }

        if (needNewPool){
            executor = Executors.newFixedThreadPool(MAX_THREAD_NUM);
        }

        if (executor != null && !executor.isTerminated() && !executor.isShutdown()) {
            executor.submit(loadTask.getTask());
        }
    }

}
