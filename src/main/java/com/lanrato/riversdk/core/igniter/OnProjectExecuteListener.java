/*
 * Told when a project (a group of tasks) starts and finishes, and when each of its tasks finishes.
 */
package com.lanrato.riversdk.core.igniter;

public interface OnProjectExecuteListener extends OnTaskExecuteListener {
    void onPorjectExecuteStart();

    void onPorjectExecuteFinished();
}
