/*
 * Told the size of a watched view when watching starts and whenever the size changes.
 */
package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.view.View;

public interface OnViewSizeChangedListener {
    void onViewSizeChanged(View view, int width, int height);
}
