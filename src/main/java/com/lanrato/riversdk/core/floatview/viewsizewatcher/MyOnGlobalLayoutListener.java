/*
 * Registers itself on the given view's ViewTreeObserver as soon as it is constructed, so
 * subclasses receive onGlobalLayout calls until dispose removes the registration from that same
 * view.
 */
package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.view.View;
import android.view.ViewTreeObserver;

public abstract class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener, Dispose {
    private View mView;

    public MyOnGlobalLayoutListener(View view) {
        mView = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void dispose() {
        mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public abstract void onGlobalLayout();
}
