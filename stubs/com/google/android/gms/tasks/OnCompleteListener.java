// Stand-in for Google Play services Tasks: not the real library; told when a task has finished.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
