/*
 * Runs purchase tasks one at a time. execute starts a task at once when none is running and
 * otherwise queues it. runTask wraps the action's listener in a ProxyPurchaseListener, so any
 * final callback calls onTaskFinished, which disposes the action and calls dispatchNext to start
 * the next queued task. The shared state is runningTask plus waitingQueue, and app events
 * (activity results, backgrounding, cancel) go to whichever task is running. A WatchDog posted on
 * the main looper checks a queued task after a delay and, if it is still waiting behind another
 * task, fails the running task so the queue keeps moving.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseActivityLifeCycleCallback;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseAppStatusCallback;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseCancelCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 购买任务池
 */
public class PurchaseTaskPool implements OnPurchaseAppStatusCallback,
        OnPurchaseCancelCallback, OnPurchaseActivityLifeCycleCallback {
    private static final String TAG = "PurchaseTaskPool";

    /**
     * Created lazily in getInstance with double-checked locking; volatile lets threads that skip
     * the lock see the fully built pool.
     */
    private static volatile PurchaseTaskPool instance = null;

    /**
     * Holds tasks submitted while another was running, in arrival order; handleTimeout can move a
     * task to the tail.
     */
    private final ConcurrentLinkedQueue<PurchaseTask> waitingQueue = new ConcurrentLinkedQueue<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The single task that owns the purchase flow, or null when idle; the lifecycle forwarders
     * read it to choose where events go.
     */
    private volatile PurchaseTask runningTask;

    private PurchaseTaskPool() {

    }

    public static PurchaseTaskPool getInstance() {
        if (instance == null) {
            synchronized (PurchaseTaskPool.class) {
                if (instance == null) {
                    instance = new PurchaseTaskPool();
                }
            }
        }
        return instance;
    }

    /**
     * 添加看门狗，防止异常
     */
    public void addWatchDog(PurchaseTask task) {
        // Fires on the main thread after WatchDog.TIMEOUT (5000 ms) and acts only if the task is
        // still in waitingQueue and is not the running task.
        mainHandler.postDelayed(new WatchDog(task), WatchDog.TIMEOUT);
    }

    public void disposeTaskIfRun(String taskName) {
        if (StringVerifyUtil.isEmpty(taskName)) {
            LogHelper.w(TAG, "disposeTask but taskName is empty!!");
            return;
        }
        LogHelper.i(TAG, "disposeTask taskName=" + taskName);
        LogHelper.i(TAG, "runningTask=" + (runningTask == null ? "NULL" : runningTask.getName()));
        // Only the task now running is disposed; a name from a task that already finished and was
        // replaced is ignored.
        if (runningTask == null || !runningTask.getName().equals(taskName)) {
            LogHelper.w(TAG, "runningTask is null!! or taskName not match！！");
            return;
        }
        PurchaseAction action = runningTask.getAction();
        // If the action has already finished, runningTask is left as it is here, and the queue
        // advances only through the normal finish path.
        if (action != null && !action.isFinish()) {
            LogHelper.i(TAG, "purchase met exception!! force finish and callback onCancel!!");
            action.finish();
            PurchaseListener originListener = action.getPurchaseListener();
            if (originListener != null) {
                // The proxy is marked force-finished only after this call, so this failure still
                // reaches the wrapped listener; any later result from the purchase flow is then
                // dropped by the proxy.
                originListener.onFailure(10003, "app into background");
            }
            if (originListener instanceof ProxyPurchaseListener) {
                ((ProxyPurchaseListener) originListener).forceFinished();
            }
            action.setCancel(true);

            // Clearing the slot lets the execute inside dispatchNext start the next queued task
            // instead of queuing it.
            runningTask = null;
            dispatchNext();
        }
    }

    /**
     * Synchronized so that checking runningTask and then queuing or starting is one step with
     * respect to other execute and handleTimeout calls; a null task is logged and dropped.
     */
    public synchronized void execute(PurchaseTask command) {
        if (command == null) {
            LogHelper.e(TAG, "PurchaseTask is null!!");
            return;
        }
        if (runningTask != null) {
            waitingQueue.offer(command);
            LogHelper.e(TAG, "PurchaseTask[" + runningTask.getName() + "] is running!!");
            LogHelper.e(TAG, "PurchaseTask[" + command.getName() + "] add waitingQueue!!");
            return;
        }

        runTask(command);
    }

    private void runTask(final PurchaseTask task) {
        LogHelper.i(TAG, "PurchaseTask[" + task.getName() + "] run!!");
        // Set before the task is handed to the executor, so an execute that arrives during the
        // hand-off already finds the pool busy.
        runningTask = task;
        PurchaseAction action = task.getAction();
        PurchaseListener listener = action.getPurchaseListener();

        // Every final callback now goes through the proxy and so through onTaskFinished; the
        // caller's original listener becomes its delegate.
        PurchaseListener proxyPurchaseListener = new ProxyPurchaseListener(task, listener);
        action.setPurchaseListener(proxyPurchaseListener);

        // runOnWorkThread picks where task.run executes: the executor's worker or the main thread.
        if (task.runOnWorkThread()) {
            SDKExecutorService.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    task.run();
                }
            });
        } else {
            SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    task.run();
                }
            });
        }
    }

    /**
     * 防止异常挂起,超时结束任务并调用Callback
     */
    private synchronized void handleTimeout(PurchaseTask nextTask) {
        if (nextTask == null) {
            return;
        }

        // Remove then add moves the timed-out task to the tail, so other waiting tasks are
        // dispatched before it.
        waitingQueue.remove(nextTask);
        waitingQueue.add(nextTask);

        // With a task still running, it is failed with code 0 and its proxy is marked
        // force-finished; because onFailure passes through the proxy first, onTaskFinished frees
        // the slot and dispatches the head of the queue.
        if (runningTask != null) {
            LogHelper.w(TAG, "PurchaseTask[" + runningTask.getName() + "] force finishing!!");
            PurchaseListener listener = runningTask.getAction().getPurchaseListener();
            if (listener instanceof ProxyPurchaseListener) {
                ProxyPurchaseListener proxyListener = (ProxyPurchaseListener) listener;
                proxyListener.onFailure(0, "timeout!!force finishing.");
                proxyListener.forceFinished();
            } else {
                listener.onFailure(0, "timeout!!force finishing.");
            }
        } else {
            // Nothing is running but tasks are waiting, so the head of the queue is started
            // directly.
            dispatchNext();
        }
    }

    private void onTaskFinished(PurchaseTask task) {
        if (task == null) {
            LogHelper.i(TAG, "onFinished but PurchaseTask is null!!");
            return;
        }
        LogHelper.i(TAG, "PurchaseTask[" + task.getName() + "] finished!!");
        PurchaseAction action = task.getAction();

        // The action is disposed with the application context even when this task is no longer the
        // running one.
        action.dispose(RiverSDKApplicationProxy.getApplication());

        // Only the running task, or any task when none is recorded, advances the queue; a late
        // finish from an older task leaves the current one in place.
        if (runningTask == null || task.equals(runningTask)) {
            runningTask = null;
            dispatchNext();
        }
    }

    /**
     * execute re-enters the pool's lock; the callers have just cleared runningTask, so the polled
     * task starts at once unless another execute claimed the slot first.
     */
    private void dispatchNext() {
        if (!waitingQueue.isEmpty()) {
            PurchaseTask dispatchTask = waitingQueue.poll();
            if (dispatchTask != null) {
                LogHelper.i(TAG, "dispatchTask[" + dispatchTask.getName() + "] ready to run!!");
                execute(dispatchTask);
            }
        } else {
            LogHelper.i(TAG, "dispatchTask the queue is empty!!");
        }
    }

    /**
     * Events go only to the running task, and only when it supplied a matching callback; queued
     * tasks never receive them.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (runningTask != null && runningTask.getOnPurchaseActivityLifeCycleCallback() != null) {
            LogHelper.d(TAG, "onActivityResult runningTask=" + runningTask.getName() + "!!");
            runningTask.getOnPurchaseActivityLifeCycleCallback().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * The running task's own background callback runs first; then the same task is disposed by
     * name, which fails it with code 10003 if its action is not finished.
     */
    @Override
    public void onAppIntoBackground(Context context) {
        if (runningTask != null && runningTask.getOnPurchaseAppStatusCallback() != null) {
            LogHelper.d(TAG, "onAppIntoBackground runningTask=" + runningTask.getName() + "!!");
            runningTask.getOnPurchaseAppStatusCallback().onAppIntoBackground(context);

            disposeTaskIfRun(runningTask.getName());
        }
    }

    @Override
    public void onCancel() {
        if (runningTask != null && runningTask.getOnPurchaseCancelCallback() != null) {
            LogHelper.d(TAG, "onCancel runningTask=" + runningTask.getName() + "!!");
            runningTask.getOnPurchaseCancelCallback().onCancel();
        }
    }

    /**
     * Wraps one task's listener. Each final callback goes to the delegate and then ends the task
     * through onTaskFinished, unless forceFinished was called, in which case the callback is only
     * logged. A null delegate still ends the task.
     */
    private class ProxyPurchaseListener implements PurchaseListener {
        private PurchaseListener delegate;
        private PurchaseTask task;
        /**
         * Once set, it is never reset, so this proxy ignores every later callback.
         */
        private boolean forceFinishedFlag = false;

        public ProxyPurchaseListener(PurchaseTask task, PurchaseListener listener) {
            delegate = listener;
            this.task = task;
        }

        public void forceFinished() {
            forceFinishedFlag = true;
        }

        @Override
        public void onSuccess(Object params) {
            if (forceFinishedFlag) {
                if (task != null) {
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] onSuccess");
                }
                return;
            }

            if (delegate != null) {
                delegate.onSuccess(params);
            }
            onTaskFinished(task);
        }

        @Override
        public void onCancel() {
            if (forceFinishedFlag) {
                if (task != null) {
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] onCancel");
                }
                return;
            }

            if (delegate != null) {
                delegate.onCancel();
            }
            onTaskFinished(task);
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            if (forceFinishedFlag) {
                if (task != null) {
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] onFailure code=" + errorCode + " msg=" + errorMessage);
                }
                return;
            }

            if (delegate != null) {
                delegate.onFailure(errorCode, errorMessage);
            }
            onTaskFinished(task);
        }

        @Override
        public void onError(int errorCode, String errorMessage, Map map) {
            if (forceFinishedFlag) {
                if (task != null) {
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
                    LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] onError code=" + errorCode + " msg=" + errorMessage);
                }
                return;
            }

            if (delegate != null) {
                delegate.onError(errorCode, errorMessage, map);
            }
            onTaskFinished(task);
        }
    }

    /**
     * Holds the task through a WeakReference, so a pending check does not keep a discarded task
     * reachable.
     */
    private class WatchDog implements Runnable {
        public static final int TIMEOUT = 5000;
        private WeakReference<PurchaseTask> taskRef;

        public WatchDog(PurchaseTask task) {
            taskRef = new WeakReference<>(task);
        }

        @Override
        public void run() {
            try {
                // 如果为空,不处理
                if (taskRef == null || taskRef.get() == null) {
                    return;
                }

                // 如果是正在执行的,先不处理
                if (taskRef.get().equals(runningTask)) {
                    return;
                }

                // 如果等待队列中不包含该任务,不处理
                if (!waitingQueue.contains(taskRef.get())) {
                    return;
                }

                // 处理等待中的任务挂起情况
                handleTimeout(taskRef.get());
            } catch (Exception e) {
                // Exceptions from the check are printed here rather than thrown into the main
                // looper.
                e.printStackTrace();
            }
        }
    }
}
