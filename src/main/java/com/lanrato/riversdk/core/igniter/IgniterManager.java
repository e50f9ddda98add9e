/*
 * Runs tasks in dependency order, set up through a fluent chain. addTask makes a task current,
 * dependsOn hangs it behind unfinished tasks, and start or refresh moves every task without
 * pending prerequisites into a ready queue and dispatches one. Each finished task calls back
 * onTaskFinished, which unregisters it, releases successors whose last prerequisite it was, and
 * dispatches the next ready task, so tasks proceed one at a time as completions arrive.
 * currentTask and pendingTasks are plain fields with no locking, unlike the concurrent queue,
 * registry and copy-on-write listener list.
 */
package com.lanrato.riversdk.core.igniter;

import android.os.Looper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class IgniterManager implements OnTaskExecuteListener {
    private static final String TAG = "IgniterManager";

    private Task currentTask;
    private List<OnTaskExecuteListener> listeners = new CopyOnWriteArrayList<>();

    /** 任务依赖延时标志: 当前任务声明了未完成的前置依赖时置位, 此时不加入暂存区, 由依赖完成后触发就绪 */
    private AtomicBoolean hasPendingDependency = new AtomicBoolean(false);
    // 准备就绪队列
    private ConcurrentLinkedQueue<Task> readyQueue = new ConcurrentLinkedQueue<>();
    /**
     * Tasks with no outstanding prerequisites wait here until start or refresh moves them all into
     * readyQueue at once.
     */
    private List<Task> pendingTasks = new ArrayList<>();

    // 任务簿
    private ConcurrentHashMap<String, Task> tasksByName = new ConcurrentHashMap<>();

    /**
     * 添加当前处理的任务到暂存区以待后续调度
     */
    private void addCurrentToPending() {
        // 有依赖的任务即使回调了任务的完成也不应该启动当前事件
        if(!hasPendingDependency.get()) {
            // Nothing is filed when currentTask is null, which is the case before any addTask and
            // after start or refresh clear it. Calling start twice therefore does not queue the
            // last task again.
            if(currentTask!=null) {
                pendingTasks.add(currentTask);
            }
        }
    }

    /**
     * 运行就绪队列中的下一个任务。UI任务通过 {@link SDKExecutorService#executeInMainThread(Runnable)} 运行;
     * 其余任务在主线程上调用时交给线程池执行, 否则在当前线程直接执行。
     */
    private void dispatchNextTask() {
        // With an empty queue only a log line is written, so start on a manager with no tasks does
        // nothing.
        if(readyQueue.isEmpty()) {
            LogHelper.i(TAG, "dispatchTask runQueue isEmpty!");
            return ;
        }
        StringBuilder remains = new StringBuilder();
        if(readyQueue!=null
                && !readyQueue.isEmpty()) {
            Object[] tasks = readyQueue.toArray();
            for(Object item:tasks) {
                if(item instanceof Task) {
                    Task  task = (Task) item;
                    remains.append(task.getTaskName());
                    remains.append(",");
                }
            }
        } else {
            remains.append("null");
        }
        LogHelper.i(TAG, "dispatchTask remain tasks:" + remains.toString());
        // Only one task is taken. The rest wait until this task's completion reaches
        // onTaskFinished, which calls dispatchNextTask again.
        Task task = readyQueue.poll();
        if(task!=null) {
            LogHelper.i(TAG, "dispatchTask run task=" + task.getTaskName());
            if (task.runOnUiThread()) {
                SDKExecutorService.getInstance().executeInMainThread(task);
            } else {
                // A non-UI task dispatched from the main thread goes to the pool so the main
                // thread is not blocked. When called from another thread, such as a finished
                // task's thread via onTaskFinished, the task runs inline on that thread.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    SDKExecutorService.getInstance().execute(task);
                } else {
                    task.run();
                }
            }
        }
    }


    /**
     * Files the previous current task using the dependency flag that task accumulated, then resets
     * the flag for the new one. For example, addTask(A).addTask(B).dependsOn(A).start() puts A in
     * pending, makes B a successor of A and skips it at start; when A finishes, B is released and
     * dispatched. Each task gets its own TaskExecuteMonitor and this manager as its finish
     * listener.
     */
    public IgniterManager addTask(Task task) {
        if(task == null) {
            LogHelper.e(TAG, "target task is null!!!");
            return this;
        }
        // 添加当前处理的任务(启动)
        addCurrentToPending();

        // 监听任务完成事件
        task.registerTaskExecuteListener(this);

        // 任务监控
        task.setMonitor(new TaskExecuteMonitor());

        // 当前无依赖
        hasPendingDependency.set(false);
        currentTask = task;

        // 添加进任务队列(完成后取消)
        tasksByName.put(task.getTaskName(), task);

        return this;
    }

    /**
     * ConcurrentHashMap.contains tests values, so this checks that the task object itself is still
     * registered, meaning it was added and has not finished. A finished prerequisite is ignored,
     * and the current task is filed as independent.
     */
    public IgniterManager dependsOn(Task task) {
        if(currentTask==null) {
            LogHelper.e(TAG, "please add a task first!!!");
            return this;
        }

        if(task==null) {
            LogHelper.e(TAG, "target task is null!!!");
            return this;
        }

        /** 可能已被完成并移除出就绪列表 */
        if(!tasksByName.contains(task)) {
            LogHelper.e(TAG, "the dependsOn task[" + task.getTaskName() + "] is finished!!!");
            return this;
        }

        /** 给还没完成的任务添加后续 */
        // Checked and added under the task's lock, which Task.run holds while it marks itself
        // finished, so the successor is either seen by onTaskFinished or not added at all.
        synchronized (task) {
            if(!task.isFinished()) {
                task.addAfterTask(currentTask);
                hasPendingDependency.set(true);
            }
        }

        return this;
    }

    /**
     * Same check per element. Null or unregistered entries are logged and skipped, while the
     * remaining entries still add edges and may set the flag.
     */
    public IgniterManager dependsOn(Task ... tasks) {
        if(currentTask==null) {
            LogHelper.e(TAG, "please add a task first!!!");
            return this;
        }

        if(tasks==null
                || tasks.length==0) {
            LogHelper.e(TAG, "target tasks is empty!!!");
            return this;
        }

        for(Task task:tasks) {
            /** 可能已被执行完成并移除出任务列表 */
            if(task!=null
                    && tasksByName.contains(task)) {
                /** 知会正在执行中的任务 */
                synchronized (task) {
                    if(!task.isFinished()) {
                        task.addAfterTask(currentTask);
                        hasPendingDependency.set(true);
                    }
                }
            } else {
                LogHelper.e(TAG, "the dependsOn task[" + StringVerifyUtil.objectToString(task) + "] is null or finished!!!");
            }
        }

        return this;
    }

    /**
     * The prerequisite is looked up by name. An empty or unknown name is treated as an already
     * finished task, and no edge is added.
     */
    public IgniterManager dependsOn(String taskName) {
        if(currentTask==null) {
            LogHelper.e(TAG, "please add a task first!!!");
            return this;
        }

        /** 可能已被执行完成并移除出任务列表 */
        if(TextUtils.isEmpty(taskName)
                || !tasksByName.containsKey(taskName)) {
            LogHelper.w(TAG, "taskName["+taskName+"] target task finished!!!");
            return this;
        }

        Task task = tasksByName.get(taskName);
        if(task!=null) {
            synchronized (task) {
                if(!task.isFinished()) {
                    task.addAfterTask(currentTask);
                    hasPendingDependency.set(true);
                }
            }
        }

        return this;
    }

    /**
     * 根据任务名，查找异步等待任务
     *
     * 异步任务会在执行完后自动从队列中移除,即余下的任务都是未完成的异步任务,可以添加依赖以
     * 异步等待其结束
     *
     * @param taskName 任务名称
     * @return 找到的任务
     */
    public Task findTaskByTaskName(String taskName) {
        // Returns null for an empty name and for a task that has finished and been unregistered.
        if(!TextUtils.isEmpty(taskName)
                && tasksByName.containsKey(taskName)) {
            return tasksByName.get(taskName);
        }
        return null;
    }

    /**
     * 前置任务完成回调
     *
     * @param doneTask 完成的任务
     * @param onEdge   在影响的任务DAG上的边
     */
    public void onPreTaskFinished(Task doneTask, Task onEdge) {
        //判定当前对应的结点是否已经处理了
        if (onEdge.getPreTasks().isEmpty()) {
            return;
        }
        //否则从后面任务的前面依赖中移除最上游的DoneTask
        onEdge.getPreTasks().remove(doneTask);
        //判定如果前面任务都已经执行完毕,那么就把自己加入就绪队列
        if (onEdge.getPreTasks().isEmpty()) {
            // If C depends on A and B, A finishing leaves [B] and queues nothing. B finishing
            // empties the list and offers C once, and the empty-list check above keeps C from
            // being offered again.
            readyQueue.offer(onEdge);
        }
    }

    /**
     * Runs on the thread that executed the finished task, because Task.run calls notifyFinished.
     * The order is: external listeners, unregistration, releasing successors, then dispatch.
     */
    @Override
    public void onTaskFinished(Task task) {
        StringBuilder remains = new StringBuilder();
        if(readyQueue!=null
                && !readyQueue.isEmpty()) {
            Object[] tasks = readyQueue.toArray();
            for(Object item:tasks) {
                if(item instanceof Task) {
                    Task taskTmp = (Task) item;
                    remains.append(taskTmp.getTaskName());
                    remains.append(",");
                }
            }
        } else {
            remains.append("null");
        }
        LogHelper.i(TAG, "onTaskFinished task="+task.getTaskName() + " remain tasks="+remains.toString());

        // 通知外部监听
        if(!listeners.isEmpty()) {
            for (OnTaskExecuteListener listener : listeners) {
                listener.onTaskFinished(task);
            }
        }

        // 移除完成的任务簿
        if(tasksByName.containsKey(task.getTaskName())) {
            tasksByName.remove(task.getTaskName());
        }

        //通知 有后续任务的任务(DoneTask)的后续任务 自己的前置依赖任务已经执行完毕
        if (task.hasNext()) {//afterTasks不为空时
            //对afterTasks按照设置的优先级进行排序
            IgniterUtils.sortTaskList(task.getAfterTasks());
            // The sort decides the order in which released successors enter the FIFO ready queue,
            // and so which of them runs first.
            for (final Task afterTask : task.getAfterTasks()) {
                onPreTaskFinished(task, afterTask);
            }
        }

        // 分发就绪任务
        dispatchNextTask();
    }

    protected void recycle() {
        // Clears listeners, the registry and the ready queue. pendingTasks, currentTask and the
        // dependency flag are left as they are.
        listeners.clear();
        tasksByName.clear();
        readyQueue.clear();
    }

    /**
     * 再次启动就绪队列中任务
     *
     * 如部分任务需要等待异步任务回调,需要通过此方法手动触发,
     * 任务依赖全由调用者处理，此方法只提供外部调用以触发任务调用
     */
    public void refresh() {
        // 刷新时，优先将当前触发事件暂存进等待队列
        addCurrentToPending();
        // 将所有暂存队列中的任务加入 就绪队列中
        readyQueue.addAll(pendingTasks);
        // 清理全部 暂存队列中的任务
        pendingTasks.clear();
        // Clearing currentTask keeps a later addCurrentToPending from filing the same task a
        // second time.
        currentTask = null;
        dispatchNextTask();
    }

    public void registerTaskExecuteListener(OnTaskExecuteListener listener) {
        // External listeners are told of each completion before its successors are released.
        listeners.add(listener);
    }

    /**
     * Must come after the addTask/dependsOn chain, because the last added task only reaches
     * pending inside this call.
     */
    public void start() {
        // 开启前先将 暂存的任务加入 就绪队列中
        addCurrentToPending();
        // 将所有暂存队列中的任务加入 就绪队列中
        readyQueue.addAll(pendingTasks);
        // 清理全部 暂存队列中的任务
        pendingTasks.clear();
        currentTask = null;
        dispatchNextTask();
    }

    public void unregisterTaskExecuteListener(OnTaskExecuteListener listener) {
        if(listener!=null) {
            if(listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

}
