/*
 * Click listener that drops repeated clicks: a click within the interval (ms) after the last accepted
 * one goes to onClickTooFast, any other click to onClickProxy, which by default passes it on to the
 * wrapped listener.
 */
package com.lanrato.riversdk.core.view;

import android.os.SystemClock;
import android.view.View;

public abstract class OnAbortFastClickListener implements View.OnClickListener {

    private final long mInterval;
    private final View.OnClickListener mTarget;
    private long mLastClickTime;

    public OnAbortFastClickListener(long interval) {
        this(interval, null);
    }

    public OnAbortFastClickListener(long interval, View.OnClickListener target) {
        mInterval = interval;
        mTarget = target;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime != 0 && now - mLastClickTime < mInterval) {
            onClickTooFast(v);
            return;
        }
        mLastClickTime = now;
        onClickProxy(v);
    }

    protected void onClickProxy(View v) {
        if (mTarget != null) {
            mTarget.onClick(v);
        }
    }

    protected abstract void onClickTooFast(View v);
}
