/*
 * Runs event tasks on the shared SDK executor with at most MAX_TRACKING_COUNT in flight and queues
 * the rest. After its task finishes, each submitted runnable lowers the active count and pulls the
 * next queued task, so the queue is drained only as running tasks complete.
 */
package com.lanrato.riversdk.analytics;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class EventDispatcher {

    public static final String TAG = "EventDispatcher";
    public static final int MAX_TRACKING_COUNT = 6;
    /** 当前正在进行的任务数*/
    private AtomicInteger activeTaskCount;
    /** 阻塞队列，入队任务类型 EventTask*/
    private Queue<EventTask> pendingTasks;

    /**
     * Volatile so the double-checked lazy creation in getInstance publishes a fully built
     * dispatcher.
     */
    private static volatile EventDispatcher instance;

    private EventDispatcher() {
        activeTaskCount = new AtomicInteger(0);
        pendingTasks = new LinkedBlockingDeque<>();
    }

    public static EventDispatcher getInstance() {
        if (instance == null) {
            synchronized (EventDispatcher.class) {
                if (instance == null) {
                    instance = new EventDispatcher();
                }
            }
        }
        return instance;
    }

    public void addTask(final EventTask task) {
        if (task == null) {
            LogHelper.w(TAG, "the task is null!");
            return;
        }

        // E.g. with 6 tasks running, a seventh waits in the unbounded deque until one of the six
        // completes.
        if (activeTaskCount.get() < MAX_TRACKING_COUNT) {
            // 正在进行的任务数小于最大值
            submitTask(task);
            activeTaskCount.getAndIncrement();
        } else {
            // 放入阻塞队列
            pendingTasks.offer(task);
            if (activeTaskCount.get() < MAX_TRACKING_COUNT) {
                dispatchNextPendingTask();
            }
        }
    }
    private void submitTask(final EventTask task) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    //执行完毕后结束
                    activeTaskCount.getAndDecrement();
                    dispatchNextPendingTask();
                }
            }
        };
        SDKExecutorService.getInstance().submit(runnable);
    }

    /**
     * Takes over the slot just released by the finished task, in FIFO order since poll reads the
     * head.
     */
    private void dispatchNextPendingTask() {
        // 从阻塞队列中获取下一个任务
        if (!pendingTasks.isEmpty()) {
            EventTask task = pendingTasks.poll();
            if (task != null) {
                activeTaskCount.getAndIncrement();
                submitTask(task);
            }
        }
    }
}
