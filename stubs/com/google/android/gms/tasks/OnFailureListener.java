// Stand-in for Google Play services Tasks: not the real library; receives a failed task's exception.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
