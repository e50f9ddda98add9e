/*
 * Guards a DownloadQueue so that adding, inserting, removing, popping and size reads from several
 * threads happen one at a time under the manager's lock.
 */
package com.lanrato.riversdk.core.floatview.download;

import com.lanrato.riversdk.core.floatview.download.model.DownloadQueue;
import com.lanrato.riversdk.core.floatview.download.model.DownloadTask;

/**
 * 线程池管理队列
 */
public class QueueManager {
    public static final String TAG = "QueueManager";
    private DownloadQueue queue;

    public QueueManager() {
        queue = new DownloadQueue();
    }

    /**
     * 向队列中添加loadTask
     */
    public synchronized void add(final DownloadTask task) {
        // Null tasks are ignored rather than stored, so pop never hands back a task that was added
        // as null.
        if (null != task && null != queue) {
            queue.add(task);
        }
    }

    /**
     * 清除
     */
    public synchronized void clear() {
        if (null != queue) {
            queue.clear();
        }
    }

    /**
     * 获取队列长度
     */
    public synchronized int getQueueSize() {
        // Each call takes the lock on its own, so the queue can change between a size read and a
        // following pop unless the caller holds the same lock.
        if (null != queue) {
            return queue.size();
        }

        return 0;
    }

    /**
     * 向队列中插入loadTask
     */
    public synchronized void insert(final DownloadTask task, int pos) {
        if (null != task && null != queue) {
            queue.insert(task, pos);
        }
    }

    /**
     * 从队列中取个loadTask
     */
    public synchronized DownloadTask pop() {
        if (null != queue) {
            return queue.pop();
        }

        return null;
    }

    /**
     * 移除任务
     */
    public synchronized void remove(final DownloadTask task) {
        if (null != task && null != queue) {
            queue.remove(task);
        }
    }

}
