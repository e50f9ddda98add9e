/*
 * Helpers for the task scheduler.
 */
package com.lanrato.riversdk.core.igniter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class IgniterUtils {

    /**
     * Sorts the tasks in place by task priority, highest first; tasks of equal priority keep
     * their order.
     */
    public static void sortTaskList(ArrayList<Task> tasks) {
        if (tasks == null || tasks.size() < 2) {
            return;
        }
        Collections.sort(tasks, new Comparator<Task>() {
            @Override
            public int compare(Task t1, Task t2) {
                return Integer.compare(t2.getTaskPriority(), t1.getTaskPriority());
            }
        });
    }
}
