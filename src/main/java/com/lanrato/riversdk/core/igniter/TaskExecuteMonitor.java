/*
 * Logs a task's start time, its end time and the milliseconds between them.
 */
package com.lanrato.riversdk.core.igniter;

import com.lanrato.riversdk.common.log.LogHelper;

public class TaskExecuteMonitor {
    private static final String TAG = "TaskExecuteMonitor";
    /**
     * Holds a single start time, so end reports the time since the most recent start call on this
     * monitor.
     */
    private long startTimeMillis;
    public synchronized void end(String taskName) {
        long endTimeMillis = System.currentTimeMillis();
        LogHelper.i(TAG, taskName + " end time: " + endTimeMillis);
        LogHelper.i(TAG, taskName + " cost time: " + (endTimeMillis - startTimeMillis) + " ms.");
    }

    public void start(String taskName) {
        startTimeMillis = System.currentTimeMillis();
        LogHelper.i(TAG, taskName + " start time:" + startTimeMillis);
    }
}
