/*
 * Admits upload and download tasks by unique name and limits how many run at once. execute records
 * each task in runningTasks, then either starts it at once while runningCount is below
 * corePoolSize or queues it in waitingTasks. startTask gives the task to its own handler or, for
 * downloads, to a new MultiChunksHttpDownloadHandler, always through a TaskListenerWrapper. The
 * wrapper forwards every callback to the caller's listener; on finish or error it frees the name,
 * lowers runningCount and starts the next queued task through dispatchNext.
 * getInstance returns one shared instance, and init hands DownloadDao the application context that
 * the download handler's database calls use.
 */
package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.core.net.chunks.download.MultiChunksHttpDownloadHandler;
import com.lanrato.riversdk.core.net.chunks.download.db.DownloadDao;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务执行类（包括上传和下载）
 */
public class NetTaskPoolExecutor {

    private static final String TAG = "NetTaskPoolExecutor";
    /**
     * Number of tasks started directly by execute; the no-argument constructor sets it to 3.
     */
    private volatile int corePoolSize;
    private volatile int maxPoolSize;
    private static volatile NetTaskPoolExecutor instance;
    /**
     * Keyed by task name from the moment execute accepts a task until its wrapper reports finish
     * or error, so two tasks with the same name can never be queued or run together.
     */
    private final ConcurrentHashMap<String, Task> runningTasks;
    // 等待队列
    private final BlockingQueue<Task> waitingTasks;
    // 当前正在运行的任务数量
    private AtomicInteger runningCount = new AtomicInteger(0);
    private final ExecutorService executor;

    /**
     * 构造一个默认初始化的（核心池大小为3，最大池大小为6）
     */
    private NetTaskPoolExecutor() {
        this(3, 6);
    }

    /**
     * 获取单例
     */
    public static NetTaskPoolExecutor getInstance() {
        // Double-checked locking: instance is volatile, so a thread that sees it non-null also
        // sees a fully built object, and the lock is taken only on the first calls.
        if (instance == null) {
            synchronized (NetTaskPoolExecutor.class) {
                if (instance == null) {
                    instance = new NetTaskPoolExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化数据库
     */
    public static void init(Context context) {
        // Only the application context is passed on, so the DAO is given no shorter-lived context
        // than the application's.
        DownloadDao.init(context.getApplicationContext());
    }

    /**
     * 执行任务
     */
    public void execute(Task command) {
        if (command == null) {
            LogHelper.e(TAG, "Task is null!!");
            return;
        }
        // The duplicate is reported straight to the caller's listener with code 100001, not
        // through a wrapper, so runningTasks and runningCount stay unchanged.
        if (runningTasks.containsKey(command.getName())) {
            String errMsg = "Task[" + command.getName() + "] is running!!";
            LogHelper.e(TAG, errMsg);
            if (command.getTaskHandlerListener() != null) {
                command.getTaskHandlerListener().onError(100001, command, new Exception(errMsg));
            }
            return;
        }
        // The name is registered before the capacity check, which is why the last branch has to
        // remove it again.
        runningTasks.put(command.getName(), command);
        // With the default sizes, the first three calls start at once; the fourth sees
        // runningCount 3, which is less than 6, and is queued.
        if (runningCount.get() < corePoolSize) {
            startTask(command);
            runningCount.getAndIncrement(); // 增加运行中计数
        } else if (runningCount.get() < maxPoolSize) {
            // 超过核心池大小，加入等待队列
            waitingTasks.offer(command);
        } else {
            // 达到最大池大小，移除任务并提示等待
            runningTasks.remove(command.getName());
            // The task is dropped rather than queued, and its listener gets no callback.
            logWaitMessage();
        }
    }

    /**
     * @param corePoolSize    核心池大小
     * @param maximumPoolSize 最大池大小
     */
    private NetTaskPoolExecutor(int corePoolSize, int maximumPoolSize) {
        // Uses the shared thread pool from SDKExecutorService as the executor.
        this(corePoolSize, maximumPoolSize, SDKExecutorService.getInstance().getThreadPoolExecutor());
    }

    /**
     * A handler set on the task always wins; otherwise only DOWNLOAD tasks get a default handler.
     * An UPLOAD task without a handler is only logged, and no listener callback is made.
     */
    private void startTask(Task task) {
        if (task.getHandler() != null) {
            BaseTaskHandler handler = task.getHandler();
            // Wrapping is what makes finish and error free the slot, so a handler started here
            // must report through this listener.
            handler.setListener(new TaskListenerWrapper(task.getTaskHandlerListener()));
            handler.start(task);
            return;
        }
        if (task.getType() == Task.TaskType.DOWNLOAD) {
            BaseTaskHandler mHandler = new MultiChunksHttpDownloadHandler();
            mHandler.setListener(new TaskListenerWrapper(task.getTaskHandlerListener()));
            mHandler.start(task);
        } else {
            LogHelper.e(TAG, "please set a handler in Task[" + task.getName() + "]");
        }
    }

    private void logWaitMessage() {
        // 打印日志提示用户等待
        LogHelper.e(TAG, "please wait a minutes!!");
    }

    private NetTaskPoolExecutor(int corePoolSize, int maximumPoolSize, ExecutorService executorService) {
        this.corePoolSize = corePoolSize;
        maxPoolSize = maximumPoolSize;
        executor = executorService;
        waitingTasks = new LinkedBlockingQueue<Task>(); // 创建等待队列
        runningTasks = new ConcurrentHashMap<String, Task>();
    }

    /**
     * poll never blocks, and the null check covers another thread emptying the queue between
     * isEmpty and poll.
     */
    private void dispatchNext() {
        if (!waitingTasks.isEmpty()) {
            Task nextTask = waitingTasks.poll();
            if (nextTask != null) {
                startTask(nextTask);
                runningCount.getAndIncrement(); // 增加运行中计数
            }
        }
    }

    /**
     * Decorates the caller's listener, which may be null, adding the pool bookkeeping to the
     * finish and error callbacks.
     */
    private class TaskListenerWrapper implements TaskHandlerListener {
        private TaskHandlerListener realListener;
        public TaskListenerWrapper(TaskHandlerListener taskHandlerListener){
            realListener = taskHandlerListener;
        }

        /**
         * The caller's listener is told first, then the name and the count are released and, as
         * in onFinished, the next queued task is started.
         */
        @Override
        public void onError(int code, Task task, Exception msg) {
            if (realListener != null)
                realListener.onError(code, task, msg);
            runningTasks.remove(task.getName());
            runningCount.getAndDecrement(); // 减少运行中计数
            dispatchNext(); // 尝试启动下一个任务
        }

        /**
         * Releases the slot and then dispatches, so the next queued task starts on the thread that
         * delivered this callback.
         */
        @Override
        public void onFinished(Task result) {
            if (realListener != null)
                realListener.onFinished(result);
            runningTasks.remove(result.getName());
            runningCount.getAndDecrement(); // 减少运行中计数
            dispatchNext(); // 尝试启动下一个任务
        }

        /**
         * Progress, ready, start and stop callbacks are passed through with no bookkeeping.
         */
        @Override
        public void onProgress(long completeSize, long fileSize) {
            if (realListener != null)
                realListener.onProgress(completeSize, fileSize);
        }

        @Override
        public void onReady(Task task) {
            if (realListener != null)
                realListener.onReady(task);
        }

        @Override
        public void onStart(Task task) {
            if (realListener != null)
                realListener.onStart(task);
        }

        @Override
        public void onStop(Task task) {
            if (realListener != null)
                realListener.onStop(task);
        }
    }
}
