/*
 * The executor the router runs background work on; the SDK hands it its shared pool.
 */
package com.lanrato.riversdk.router.thread;

import java.util.concurrent.Executor;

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
}
