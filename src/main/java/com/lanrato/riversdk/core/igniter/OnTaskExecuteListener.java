/*
 * Told when a task has finished running.
 */
package com.lanrato.riversdk.core.igniter;

public interface OnTaskExecuteListener {
    void onTaskFinished(Task task);
}
