// Stand-in for Google Play services Tasks: not the real library; receives a successful task's result.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
