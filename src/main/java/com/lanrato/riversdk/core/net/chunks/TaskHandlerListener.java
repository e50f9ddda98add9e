/*
 * Progress of one transfer task: ready, started, bytes done of the total, finished, stopped or
 * failed (with a code and the cause).
 */
package com.lanrato.riversdk.core.net.chunks;

public interface TaskHandlerListener {
    void onReady(Task task);

    void onStart(Task task);

    void onProgress(long completedSize, long totalSize);

    void onFinished(Task task);

    void onStop(Task task);

    void onError(int code, Task task, Exception e);
}
