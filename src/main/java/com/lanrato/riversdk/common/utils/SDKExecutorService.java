/*
 * Runs SDK background work on two shared executors built once in the static block: a bounded
 * multi-thread pool behind execute, submit and executeAsync, and a one-thread pool behind
 * executeInSingleThread. A Handler on the main looper delivers work to the UI thread and also acts
 * as the watchdog that cancels executeAsync tasks which run past their timeout. Callers reach the
 * instance methods through the lazily created singleton, while the pools and the Handler are
 * static and shared by every caller. Pool threads come from NamedThreadFactory, which sets their
 * names, priority and daemon flag and logs their uncaught exceptions.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ThreadPool ExecutorService
 */
public class SDKExecutorService {

    public static final String TAG = "SDKExecutorService";
    /**
     * 主线程阻塞3秒
     */
    public static final long TIME_OUT_IN_MAIN_THREAD = 3 * 1000;
    /**
     * 保持存活时间 单位：秒
     */
    private static final int KEEP_ALIVE_TIME = 120;
    /**
     * cpu线程数量
     */
    private static final int CPU_CORE_COUNT = DevicesUtil.refreshBestGuessNumberOfCPUCores();
    /**
     * 核心线程数
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_CORE_COUNT - 1, 4));
    /**
     * 允许创建的最大线程数
     */
    private static final int MAX_POOL_SIZE = CPU_CORE_COUNT * 2 + 1;
    /**
     * 工作队列
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>(128);
    /**
     * 内部工作线程创造工厂
     */
    public static final ThreadFactory THREAD_FACTORY = new NamedThreadFactory();

    /**
     * With a 128-slot queue the pool grows past CORE_POOL_SIZE only once the queue is full. For
     * example, on 8 cores it keeps 4 threads (max(2, min(7, 4))) until 128 tasks wait, then grows
     * to 17 (8*2+1). On 2 cores, min(1, 4) is raised to 2 core threads. With a full queue at 17
     * threads, the default abort policy throws RejectedExecutionException.
     */
    private static final ExecutorService threadPool;
    /**
     * 单线程的线程池
     */
    private static final ExecutorService singleThreadPool;
    /**
     * Bound to the main looper, so everything posted here runs on the UI thread, including the
     * executeAsync watchdogs and their onTimeout callbacks.
     */
    private static final Handler mainHandler;
    static {
        //多线程线程池
        ThreadPoolExecutor PoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, WORK_QUEUE, THREAD_FACTORY);
        // Lets even core threads exit after KEEP_ALIVE_TIME (120 s) idle, so an unused pool
        // shrinks to zero threads and creates new ones on demand.
        PoolExecutor.allowCoreThreadTimeOut(true);
        threadPool = PoolExecutor;

        //单线程线程池
        singleThreadPool = Executors.newSingleThreadExecutor(new SDKExecutorService.NamedThreadFactory("SingleWorkThread"));
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Private so that the only instance is the one getInstance creates.
     */
    private SDKExecutorService() {
    }

    /**
     * 提交执行任务
     *
     * @param executor   线程池类型
     * @param isAsync    true用execute执行，false用submit提交
     * @param command    任务
     */
    private void submitTask(Runnable command, boolean isAsync, ExecutorService executor) {
        // Null tasks are logged and dropped rather than handed to an executor.
        if (command == null) {
            LogHelper.e(TAG, "the runnable is null!");
            return;
        }
        //未指定线程池则新建线程执行
        if (executor == null) {
            // Taken only when executor is null: the task gets a fresh unpooled thread with a fixed
            // name, made without NamedThreadFactory, so it has no logging uncaught-exception
            // handler.
            new Thread(command, "RiverSDKExecutor Thread").start();
        }else {
            // A shut-down executor would reject the task with an exception; this check turns that
            // into a log line and a silent return.
            if(executor.isTerminated() || executor.isShutdown()){
                LogHelper.e(TAG, "the executor is shutDown!");
                return;
            }
            if (isAsync) {
                // execute runs the Runnable directly, so an exception it throws reaches the worker
                // thread's uncaught-exception handler and is logged there.
                executor.execute(command);
            } else {
                // submit wraps the task in a Future that is discarded here, so an exception the
                // task throws is captured in that Future and never logged.
                executor.submit(command);
            }
        }
    }

    /**
     * 单例模式
     */
    private static volatile SDKExecutorService instance;
    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the second null check inside the lock stops two threads that both saw null from
     * each creating one.
     */
    public static SDKExecutorService getInstance() {
        if (instance == null) {
            synchronized (SDKExecutorService.class) {
                if (instance == null) {
                    instance = new SDKExecutorService();
                }
            }
        }
        return instance;
    }

    /**
     * 判断是否在主线程
     * @return
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 执行（异步，加入多线程线程池）
     * @param command
     */
    public void execute(Runnable command) {
        submitTask(command, true, threadPool);
    }

    /**
     * 异步执行
     * @param command
     * @param <T>
     * @return
     */
    public  <T> Future<T> executeAsync(Callable<T> command) {
        // Uses the 3000 ms default, so an unfinished task is cancelled after 2700 ms, with no
        // timeout callback.
        return executeAsync(command, TIME_OUT_IN_MAIN_THREAD);
    }

    /**
     * 主线程执行
     * @param command
     */
    public void executeInMainThread(Runnable command) {
        if (command == null) {
            return;
        }
        // On the main thread the task runs at once, before this method returns; from any other
        // thread it is queued and runs later.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            command.run();
        } else {
            mainHandler.post(command);
        }
    }

    /**
     * 单线程执行
     * @param command
     */
    public void executeInSingleThread(Runnable command) {
        // The single pool thread runs tasks one after another in submission order, so tasks sent
        // here never overlap each other.
        submitTask(command, true, singleThreadPool);
    }

    /**
     * getSingleThreadPoolExecutor
     * @return
     */
    public ExecutorService getSingleThreadPoolExecutor() {
        return singleThreadPool;
    }

    /**
     * getThreadPoolExecutor
     * @return
     */
    public ExecutorService getThreadPoolExecutor() {
        // Both getters hand out the shared executors; shutting one down makes every later
        // submitTask call on it a logged no-op.
        return threadPool;
    }

    /**
     * submit
     * @param command
     */
    public void submit(Runnable command) {
        submitTask(command, false, threadPool);
    }

    /**
     * 异步执行
     * @param command
     * @param maxTimeout
     * @param <T>
     * @return
     */
    public  <T> Future<T> executeAsync(Callable<T> command, long maxTimeout) {
        return executeAsync(command, maxTimeout, null);
    }

    /**
     * 异步执行
     * @param command
     * @param onTimeout
     * @param <T>
     * @return
     */
    public  <T> Future<T> executeAsync(Callable<T> command, final Runnable onTimeout) {
        return executeAsync(command, TIME_OUT_IN_MAIN_THREAD, onTimeout);
    }

    /**
     * 异步执行
     * @param command
     * @param maxTimeout
     * @param onTimeout
     * @param <T>
     * @return
     */
    public  <T> Future<T> executeAsync(Callable<T> command, long maxTimeout, final Runnable onTimeout) {
        final Future<T> future;
        try {
            // submit can throw, e.g. RejectedExecutionException when the queue is full at maximum
            // threads or after shutdown; callers then get null instead of a Future and must check
            // for it.
            future = threadPool.submit(command);
        } catch (Exception e) {
            LogHelper.e(TAG, "Async task throws exception " + e);
            LogHelper.exception(TAG, e);
            return null;
        }

        // Cancels at 90% of maxTimeout, so 3000 ms becomes 2700 ms. The watchdog is posted even
        // for tasks that finish quickly; it then finds the future done and does nothing.
        long timeAdvanceToCancel = (long) (0.9 * maxTimeout);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!future.isDone() && !future.isCancelled()) {       //如果没有完成也没有取消
                    // cancel(true) interrupts the worker if the task has started; the result is
                    // discarded and get() throws CancellationException.
                    future.cancel(true);
                    LogHelper.w(TAG, "Async task is taking too long, cancel it!");
                    if (onTimeout != null) {
                        // Runs on the main thread, because the watchdog itself was posted to
                        // mainHandler.
                        onTimeout.run();
                    }
                }
            }
        }, timeAdvanceToCancel);            //延迟超时时间提前取消时间
        return future;
    }

    /**
     * 设置线程的名字
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private static final String NAME_PREFIX = "RiverSDK #";
        private final ThreadGroup threadGroup;
        /**
         * The counter starts at 1 for each factory, so unnamed threads become "RiverSDK #1",
         * "RiverSDK #2" and so on; AtomicInteger keeps the numbers unique when threads are created
         * concurrently.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String threadName;

        public NamedThreadFactory() {
            this("");
        }

        public NamedThreadFactory(String name) {
            SecurityManager securityManager = System.getSecurityManager();
            threadName = name;
            // Uses the SecurityManager's group when one is installed, otherwise the group of the
            // thread that builds the factory.
            threadGroup = securityManager != null
                    ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(Runnable r) {
            // A non-empty name is reused for every thread, so all single-pool threads are named
            // "RiverSDK #SingleWorkThread" with no number.
            String name = StringVerifyUtil.isEmpty(threadName) ? NAME_PREFIX + threadNumber.getAndIncrement()
                    : NAME_PREFIX + threadName;
            LogHelper.i(TAG, "Thread production, name is [" + name + "]");
            // A stack size of 0 means the platform default.
            Thread thread = new Thread(threadGroup, r, name, 0);
            // New threads inherit daemon status and priority from the thread that creates them, so
            // both are reset to give pool threads the same settings whoever triggered their
            // creation.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            // Only the exception's message is logged, not its stack trace; the worker thread still
            // dies, and the pool replaces it when needed.
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread t, Throwable e) {
                    LogHelper.w(TAG, "Running task appeared exception! " +
                            "Thread [" + t.getName() + "]" +
                            ", because [" + e.getMessage() + "]");
                }
            });
            return thread;
        }
    }

    /**
     * 在主线程中延时执行
     * @param command
     * @param delayTime
     */
    public void executeInMainThread(Runnable command, long delayTime) {
        // Always posts, even when already on the main thread, so the task runs on the UI thread
        // after delayTime ms and never inline.
        mainHandler.postDelayed(command, delayTime);
    }
}
