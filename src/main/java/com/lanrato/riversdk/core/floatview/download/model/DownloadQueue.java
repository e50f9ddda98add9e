/*
 * Keeps DownloadTask objects in an ArrayList used as a first-in-first-out line: add appends at the
 * tail, insert puts a task at a chosen index, and pop takes from the head. Null tasks are ignored.
 */
package com.lanrato.riversdk.core.floatview.download.model;

import java.util.ArrayList;
import java.util.List;

public class DownloadQueue {

    public static final String TAG = "DownloadQueue";

    private List<DownloadTask> tasks = new ArrayList<>();

    public void add(DownloadTask task) {
        if (task != null && tasks != null) {
            tasks.add(task);
        }
    }

    public void clear() {
        if (tasks != null) {
            tasks.clear();
        }
    }

    /**
     * On an empty list pos is ignored and the task is appended; otherwise pos must lie in 0..size
     * or ArrayList throws IndexOutOfBoundsException.
     */
    public void insert(DownloadTask task, int pos) {
        if (task != null && tasks != null) {
            if (tasks.size() > 0) {
                tasks.add(pos, task);
            } else {
                tasks.add(task);
            }
        }
    }

    public DownloadTask pop() {
        if (tasks != null && tasks.size() > 0) {
            return tasks.remove(0);
        }
        return null;
    }

    /**
     * Returns the argument whether or not it was in the list.
     */
    public DownloadTask remove(DownloadTask task) {
        if (task != null && tasks != null && tasks.contains(task)) {
            tasks.remove(task);
        }
        return task;
    }

    public int size() {
        if (tasks != null) {
            return tasks.size();
        }
        return 0;
    }
}
