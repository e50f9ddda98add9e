/*
 * The executor the router runs background work on; the SDK hands it its shared pool.
 */
package com.lanrato.riversdk.router.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RouterThreadPool {

    private static class Holder {
        private static final RouterThreadPool INSTANCE = new RouterThreadPool();
    }

    private volatile Executor executor;

    public static RouterThreadPool getInstance() {
        return Holder.INSTANCE;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    /**
     * The executor given by setExecutor, or a single background thread without one.
     */
    public Executor getExecutor() {
        if (executor == null) {
            synchronized (this) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return executor;
    }
}
