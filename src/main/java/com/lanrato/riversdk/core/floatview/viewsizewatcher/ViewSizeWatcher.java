/*
 * Reports a view's size to one OnViewSizeChangedListener: setup reads the current size and reports
 * it unless it is (0, 0), then relies on a global-layout listener to report later changes. The
 * last reported width and height are kept, so repeated layouts at the same size stay silent. Set
 * the listener before setup to get the first report, and call dispose only after setup, because
 * dispose uses the layout listener that setup creates.
 */
package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;

public class ViewSizeWatcher implements Dispose {
    public static final String TAG = "ViewSizeWatcher";

    private int lastWidth;
    private int lastHeight;
    private View view;

    private MyOnGlobalLayoutListener layoutListener;
    private OnViewSizeChangedListener sizeChangedListener;

    public ViewSizeWatcher(View view) {
        this.view = view;
    }

    @Override
    public void dispose() {
        LogHelper.d(TAG, "dispose: ");
        sizeChangedListener = null;
        layoutListener.dispose();
    }

    public void setOnViewSizeChangedListener(OnViewSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    public void setup() {
        LogHelper.d(TAG, "setup: ");
        layoutListener = new MyOnGlobalLayoutListener(view) {
            @Override
            public void onGlobalLayout() {
                int width = view.getWidth();
                int height = view.getHeight();
                // Example: after 1920x1080, a layout of 1080x1920 returns early and the stored
                // size stays 1920x1080, so only landscape-to-portrait flips are dropped.
                if (lastWidth > lastHeight && height > width) {
                    // 之前为横向尺寸、现在变为竖向尺寸时，忽略这次变化
                    return;
                }
                if (width != lastWidth || height != lastHeight) {
                    invokeViewSizeChangedListener(width, height);
                    lastWidth = width;
                    lastHeight = height;
                }
            }
        };

        // The size is stored even when it is (0, 0), so the first real layout differs from it and
        // gets reported.
        lastWidth = view.getWidth();
        lastHeight = view.getHeight();
        if (lastHeight == 0 && lastWidth == 0) {
            // 过滤尺寸为 (0, 0) 的情况
            return;
        }
        invokeViewSizeChangedListener(lastWidth, lastHeight);
    }


    private void invokeViewSizeChangedListener(int width, int height) {
        LogHelper.d(TAG, "invokeViewSizeChangedListener: (" + width + ", " + height + ")");
        if (sizeChangedListener != null) {
            sizeChangedListener.onViewSizeChanged(view, width, height);
        }
    }
}
