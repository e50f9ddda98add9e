// Stand-in for Google Play services: not the real library; the stand-ins hand it back with its
// result already known, so a callback set on it is called at once.
package com.google.android.gms.common.api;

public final class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
