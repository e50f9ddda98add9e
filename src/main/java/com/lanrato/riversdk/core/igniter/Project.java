/*
 * Packages a group of tasks as one Task bounded by two anchors. The start anchor precedes every
 * inner task that has no explicit dependency, and the finish anchor follows the tasks that nothing
 * inside depends on. Edges added to the Project are redirected: predecessors go to the start
 * anchor and successors to the finish anchor, so an outer scheduler can treat the group as a
 * single node. Inner tasks and anchors report completion to the project, which relays it to its
 * own listeners, so a scheduler listening to the project advances the inner graph. Builder wires
 * the graph and returns a fresh Project from each build.
 */
package com.lanrato.riversdk.core.igniter;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 由 {@link Project.Builder} 组装的任务DAG, 以 StartTask 锚点开始、FinishTask 锚点结束,
 * 整体作为一个任务执行。
 * <p>
 */
public class Project extends Task implements OnProjectExecuteListener {
    private static final String TAG = "Project";
    private static final String PROJECT_NAME = "RiverProject";

    /**
     * Receives the project's predecessors; running the project means running this anchor.
     */
    private ProjectAnchorTask startAnchor;
    /**
     * Receives the project's successors and, when it executes, finishes the project.
     */
    private ProjectAnchorTask finishAnchor;

    private List<OnProjectExecuteListener> projectListeners = new ArrayList<>();


    /**
     * AnchorTask是特殊的Task，没有耗时的任务
     */
    private static final class ProjectAnchorTask extends Task {
        private static final String ANCHOR_TASK_NAME = "AnchorTask";

        /** 标示是start还是finish任务 */
        private boolean isStartAnchor;
        private OnProjectExecuteListener listener;
        /**
         * The project is registered as this anchor's finish listener, so the anchor's completion
         * is relayed just like an inner task's.
         */
        public ProjectAnchorTask(String taskName, boolean isStartAnchor, OnProjectExecuteListener listener) {
            super(taskName);
            this.isStartAnchor = isStartAnchor;
            this.listener = listener;
            registerTaskExecuteListener(listener);
        }

        /**
         * The finish anchor's execute is what ends the project. It runs inside the anchor's own
         * run, before the anchor itself is marked finished and notifies the project.
         */
        @Override
        public void execute() {
            if(listener!=null) {
                if (isStartAnchor) {
                    listener.onPorjectExecuteStart();
                } else {
                    listener.onPorjectExecuteFinished();
                }
            }

        }
    }


    public Project() {
        super(PROJECT_NAME);
    }

    /**
     * Successors are attached after the finish anchor, so they wait for every inner task. For
     * example, addAfterTask(X) lists X after FinishTask and adds FinishTask to X's predecessors.
     */
    @Override
    protected void addAfterTask(Task afterTask) {
        finishAnchor.addAfterTask(afterTask);
    }

    /**
     * The parameter named afterTask is actually a predecessor; it is attached before the start
     * anchor.
     */
    @Override
    protected void addPreTask(Task afterTask) {
        startAnchor.addPreTask(afterTask);
    }

    @Override
    public ArrayList<Task> getAfterTasks() {
        return finishAnchor.getAfterTasks();
    }

    @Override
    public ArrayList<Task> getPreTasks() {
        return startAnchor.getPreTasks();
    }

    @Override
    public boolean hasNext() {
        return finishAnchor.hasNext();
    }

    /**
     * Marks the project FINISHED and informs project listeners. notifyFinished then reports the
     * project itself as finished to its task listeners, which releases the project's successors
     * held by the finish anchor. Finally recycle clears the project listeners and the project's
     * own edge lists, but not the anchors' lists.
     */
    @Override
    public void onPorjectExecuteFinished() {
        LogHelper.i(TAG, getTaskName() + " onPorjectExecuteFinished");
        if(monitor!=null) {
            monitor.end(getTaskName());
        }
        switchState(Task.TaskState.FINISHED);
        if(!projectListeners.isEmpty()) {
            for(OnProjectExecuteListener listener:projectListeners) {
                listener.onPorjectExecuteFinished();
            }
        }
        notifyFinished();
        recycle();

    }

    /**
     * Starts monitor timing under the project name and sets START before any inner task runs.
     */
    @Override
    public void onPorjectExecuteStart() {
        LogHelper.i(TAG, getTaskName() + " onPorjectExecuteStart");
        if(monitor!=null) {
            monitor.start(getTaskName());
        }
        switchState(Task.TaskState.START);
        if(!projectListeners.isEmpty()) {
            for(OnProjectExecuteListener listener:projectListeners) {
                listener.onPorjectExecuteStart();
            }
        }
    }

    /**
     * Relays every inner completion, anchors included, first to project listeners and then to the
     * project's task listeners, such as an IgniterManager the project was added to.
     */
    @Override
    public void onTaskFinished(Task task) {
        LogHelper.i(TAG, getTaskName() + "-" + task.getTaskName() + " onTaskFinished");
        if(!projectListeners.isEmpty()) {
            for(OnProjectExecuteListener listener:projectListeners) {
                listener.onTaskFinished(task);
            }
        }
        if(!taskExecuteListeners.isEmpty()) {
            for (OnTaskExecuteListener listener : taskExecuteListeners) {
                listener.onTaskFinished(task);
            }
        }
    }

    @Override
    protected void recycle() {
        super.recycle();
        projectListeners.clear();
    }

    @Override
    protected void removeAfterTask(Task task) {
        finishAnchor.removeAfterTask(task);
    }

    @Override
    protected void removePreTask(Task task) {
        startAnchor.removePreTask(task);
    }

    /**
     * 从开始锚点开始执行
     */
    @Override
    public void run() {
        // Only the start anchor runs here. The project gets no thread priority or state changes
        // from Task.run; its state comes from the anchor callbacks.
        if(startAnchor!=null) {
            startAnchor.run();
        }
    }

    /**
     * Links tasks lazily: a task is hooked behind the start anchor only when the next addTask or
     * build finds that no dependsOn was declared for it.
     */
    public static final class Builder {

        private Project project;

        private ProjectAnchorTask startAnchor;
        private ProjectAnchorTask finishAnchor;
        private TaskExecuteMonitor monitor;

        /**
         * 最后一个任务是否已显式声明依赖
         */
        private boolean hasDependency;

        /**
         * DAG模型链上的最后一个任务
         */
        private Task lastTask;

        public Builder() {
            resetBuilder();
        }

        /** 最后一个任务无显式依赖时, 将其挂在开始锚点之后 */
        private void linkLastTask() {
            // Tasks that declared a dependency are reached through their prerequisites instead, so
            // linking them to the start anchor too would add a second predecessor edge.
            if(!hasDependency) {
                if(lastTask!=null) {
                    startAnchor.addAfterTask(lastTask);
                }
            }
        }

        private void resetBuilder() {
            // Each reset creates a new Project with its own anchors and one monitor shared by all
            // tasks added afterwards.
            this.project = new Project();
            this.startAnchor = new ProjectAnchorTask("StartTask", true, project);
            this.finishAnchor = new ProjectAnchorTask("FinishTask", false, project);
            project.setStartAnchor(this.startAnchor);
            project.setFinishAnchor(this.finishAnchor);
            this.monitor = new TaskExecuteMonitor();
            this.hasDependency = false;
            this.lastTask = null;
        }

        /**
         * 启动(连线)链条中的每个任务
         */
        public Builder addTask(Task task) {
            // 链接前一个任务
            linkLastTask();

            // Every task is first made a predecessor of the finish anchor. For example, in
            // addTask(A).addTask(B).dependsOn(A).build(), dependsOn adds A→B and removes A→Finish,
            // giving Start→A→B→Finish.
            task.addAfterTask(this.finishAnchor);
            task.registerTaskExecuteListener(this.project);
            task.setMonitor(this.monitor);

            this.hasDependency = false;
            this.lastTask = task;
            return this;
        }

        public Project build() {
            // An empty builder links the finish anchor directly behind the start anchor, so
            // running the project finishes it immediately.
            if (this.lastTask == null) {
                lastTask = finishAnchor;
            }
            // 链接最后一个任务
            this.linkLastTask();

            final Project temp = project;

            // Resetting lets the same builder produce another independent Project.
            this.resetBuilder();
            return temp;
        }

        /**
         * 当前的任务最后一个任务添加 单个对前置任务的依赖
         *
         */
        public Builder dependsOn(Task target) {
            // With no task added yet this does nothing. Target must be non-null because it is
            // dereferenced directly, unlike in the varargs form.
            if(lastTask==null) {
                return this;
            }
            target.addAfterTask(this.lastTask);
            target.removeAfterTask(this.finishAnchor);
            this.hasDependency = true;
            return this;
        }

        /**
         * 当前的任务最后一个任务添加 多个对前置任务的依赖
         *
         */
        public Builder dependsOn(Task ... targets) {
            if(lastTask==null) {
                return this;
            }

            if(targets == null
                    || targets.length == 0) {
                return this;
            }

            for(Task target:targets) {
                // 添加基本结束点,实际为原前一个任务为后续
                if(target!=null) {
                    target.addAfterTask(this.lastTask);
                    target.removeAfterTask(this.finishAnchor);
                    this.hasDependency = true;
                }
            }
            return this;
        }

        /**
         * 将新的Project合并为当前任务的依赖
         *
         * 配置中新的Project将添加到最后一个任务的完成结尾,等待新Project执行完成后执行后续任务
         *
         */
        public Builder dependsOn(Project newProject) {
            // Only adds lastTask after the new project's finish anchor. No edge to this builder's
            // finish anchor is removed.
            if(lastTask==null
                    || newProject==null) {
                return this;
            }

            newProject.addAfterTask(this.lastTask);
            this.hasDependency = true;
            return this;
        }

        public Builder registerProjectExecuteListener(OnProjectExecuteListener listener) {
            project.addProjectListener(listener);
            return this;
        }

        public Builder setProjectName(String name) {
            // The name set here is also the one passed to the monitor and written in logs.
            this.project.setTaskName(name);
            return this;
        }

    }

    private void setFinishAnchor(ProjectAnchorTask finishAnchor) {
        this.finishAnchor = finishAnchor;
    }

    private void setStartAnchor(ProjectAnchorTask startAnchor) {
        this.startAnchor = startAnchor;
    }

    private void addProjectListener(OnProjectExecuteListener projectListener) {
        projectListeners.add(projectListener);
    }

    /**
     * Like the single form, all successors are attached behind the finish anchor.
     */
    @Override
    protected void addAfterTask(Task... afterTasks) {
        finishAnchor.addAfterTask(afterTasks);
    }

    /**
     * Empty because the project's work happens through its anchors and inner tasks.
     */
    @Override
    public void execute() {

    }
}
