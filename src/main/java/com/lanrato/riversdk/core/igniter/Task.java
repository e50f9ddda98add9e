/*
 * Base unit of work: subclasses put their work in execute. run wraps that work with the thread
 * priority, state changes, monitor timing and a finish notice to listeners, then clears the task's
 * edge lists. Dependencies are mirrored lists, so adding or removing a successor also updates that
 * successor's predecessor list, and a scheduler can treat an empty predecessor list as "ready".
 * Edge methods are synchronized on each task, but the mirror update on the other task takes that
 * task's lock separately.
 */
package com.lanrato.riversdk.core.igniter;

import android.os.Looper;
import android.os.Process;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * Task是运行的基本单元 Task可由调用者自定义
 *
 */
public abstract class Task implements Runnable {
    private static final String TAG = "Task";

    /** 任务名称 */
    private String taskName;

    /**
     * 任务依赖表
     */
    private volatile ArrayList<Task> preTasks = new ArrayList<>();
    /**
     * Tasks that become eligible once this task finishes. The list is cleared by recycle after
     * listeners have been notified.
     */
    private volatile ArrayList<Task> afterTasks = new ArrayList<>();

    /**
     * 线程优先级
     */
    private int threadPriority = Process.THREAD_PRIORITY_BACKGROUND;

    /** 任务优先级 */
    private int taskPriority = TaskPriority.NORMAL;

    /** 是否运行在主线程 */
    private boolean runOnUiThread = false;

    /**
     * run moves the state from START through RUNNING to FINISHED, and isFinished reads only
     * FINISHED.
     */
    private AtomicInteger taskState = new AtomicInteger(TaskState.START);
    /**
     * Null until setMonitor is called; run skips timing in that case.
     */
    protected TaskExecuteMonitor monitor;
    /**
     * Notified in registration order when the task finishes.
     */
    protected List<OnTaskExecuteListener> taskExecuteListeners = new ArrayList<OnTaskExecuteListener>();

    public static final class TaskPriority {
        public static final int SUPER = 4;
        public static final int MAX = 3;
        public static final int NORMAL = 2;
        public static final int MIN = 1;
    }

    public static final class TaskState {
        public static final int START = 0;
        public static final int RUNNING = 1;
        public static final int FINISHED = 2;
    }

    public Task(String name) {
        this(name, TaskPriority.NORMAL, false);
    }

    public Task(String name, int priority, boolean uiThread) {
        this.taskPriority = priority;
        this.taskName = name;
        this.runOnUiThread = uiThread;
    }


    /**
     * 添加后续任务
     */
    protected synchronized void addAfterTask(Task afterTask) {
        // Null is ignored, but duplicates are not checked, so adding the same successor twice
        // lists it twice on both sides.
        if(afterTask !=null) {
            afterTasks.add(afterTask);
            /** 设置后续任务时,自动将本任务添加为其前置任务 */
            afterTask.addPreTask(this);
        }
    }
    /**
     * 添加多个后续任务
     *
     * 如 <pre>{@code dripTask.addAfterTask(A,B,C); }</pre> 表示 A,B,C 需在 dripTask 完成后才能运行,
     * 并为 A,B,C 各自添加 dripTask 为前置任务<br/><br/>
     */
    protected synchronized void addAfterTask(Task ... afterTask) {
        if (afterTask == null
                || afterTask.length == 0) {
            return;
        }
        for (Task task : afterTask) {
            addAfterTask(task);
        }
    }

    /**
     * 添加前置任务
     *
     * 由前置任务的 <code>addAfterTask</code> 方法调用以更新依赖
     *
     */
    protected synchronized void addPreTask(Task task) {
        // Called back by the predecessor's addAfterTask; it accepts any value without checks.
        preTasks.add(task);
    }
     public abstract void execute();

    public ArrayList<Task> getAfterTasks() {
        return afterTasks;
    }

    public ArrayList<Task> getPreTasks() {
        return preTasks;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getTaskPriority() {
        return taskPriority;
    }

    public int getThreadPriority() {
        return this.threadPriority;
    }

    public synchronized boolean hasNext() {
        return afterTasks.size() > 0;
    }

    public boolean isFinished() {
        return taskState.get() == TaskState.FINISHED;
    }

    protected void notifyFinished() {
        if(!taskExecuteListeners.isEmpty()) {
            for(OnTaskExecuteListener listener:taskExecuteListeners) {
                listener.onTaskFinished(this);
            }
        }
    }

    /**
     * Runs after listeners are notified, so they can still read the successor list. Afterwards the
     * task has no edges.
     */
    protected void recycle() {
        afterTasks.clear();
        preTasks.clear();
    }

    public synchronized void registerTaskExecuteListener(OnTaskExecuteListener listener) {
        taskExecuteListeners.add(listener);
    }

    /**
     * 移除后续任务(底层方法)
     */
    protected synchronized void removeAfterTask(Task task) {
        // Removes one occurrence and then drops this task from the successor's predecessors,
        // keeping both sides in step.
        if(task!=null) {
            if(afterTasks.contains(task)) {
                afterTasks.remove(task);
                /** 移除后续任务的前置依赖 */
                task.removePreTask(this);
            }
        }
    }

    /**
     * 移除前置任务(底层方法)
     */
    protected synchronized void removePreTask(Task task) {
        if(task!=null) {
            if(preTasks.contains(task)) {
                preTasks.remove(task);
            }
        }
    }

    @Override
    public void run() {
        String thread = Thread.currentThread().getName();
        LogHelper.d(TAG, getTaskName() + " run on thread[" + thread + "]");
        // Process.setThreadPriority changes the calling thread, so a task run inline on a worker
        // leaves that priority for whatever runs there next.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Process.setThreadPriority(threadPriority);
        }
        switchState(TaskState.START);
        if(monitor!=null) {
            monitor.start(getTaskName());
        }
        switchState(TaskState.RUNNING);
        // If execute throws, the state stays RUNNING, no finish notice is sent and no successors
        // are released.
        execute();
        // Under the lock that IgniterManager.dependsOn holds while it checks and adds a successor.
        synchronized (this) {
            switchState(TaskState.FINISHED);
        }
        if(monitor!=null) {
            monitor.end(getTaskName());
        }
        notifyFinished();
        recycle();
    }

    public boolean runOnUiThread() {
        return runOnUiThread;
    }

    public void setMonitor(TaskExecuteMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * 在task直接设定线程优先级
     *
     * @param threadPriority 线程优先级
     */
    public void setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    protected void switchState(int state) {
        taskState.set(state);
    }

    @Override
    public String toString() {
        return taskName +":" + super.toString();
    }
}
