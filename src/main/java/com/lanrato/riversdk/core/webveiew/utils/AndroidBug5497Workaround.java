/*
 * Resizes an activity's content child as the visible window area shrinks or grows, keeping its
 * height in step with the on-screen keyboard. assistActivity builds an instance whose global
 * layout listener calls adjustContentHeight on every layout pass. That method compares the visible
 * frame height with the last one seen, then sets the layout height to either the visible height or
 * the full root height.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    //获取的contentView
    private View contentView;
    //contentView的布局
    private FrameLayout.LayoutParams contentLayoutParams;
    //之前的高度
    private int previousVisibleHeight;

    /**
     * 思路：
     *
     * 获取activity的根视图，主要是为了获取屏幕的有效高度
     * 给整个View设置一个全局的布局监听器，当键盘弹出和收起的时候，就会做出相应的反应
     * 一旦视图有变化，马上获取当前Activity中根视图在竖直方向的有效高度，如果发现有变化，重新赋值给假设的View
     * */
    public static void assistActivity (Activity activity) {
        try {
            // The listener holds the instance, so it stays alive without a stored reference; a
            // failure such as non-FrameLayout params is printed and ignored.
            new AndroidBug5497Workaround(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);  //Activity的根视图

        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adjustContentHeight();
                }
            });
            contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        }
    }

    private void adjustContentHeight() {
        try {
            if (contentView == null || contentLayoutParams == null) return;
            int visibleHeight = computeVisibleHeight();
            // previousVisibleHeight starts at 0, so the first layout pass always sets a height.
            if (visibleHeight != previousVisibleHeight){
                int rootViewHeight = contentView.getRootView().getHeight();
                int heightDifference = rootViewHeight-visibleHeight;
                // More than a quarter hidden counts as keyboard shown: with root 2000 and visible
                // 1200 the difference is 800 > 500, so the height becomes 1200; visible 1900 gives
                // 100, so the height returns to 2000.
                if ( heightDifference > (rootViewHeight / 4)) {
                    // keyboard probably just became visible
                    contentLayoutParams.height = rootViewHeight - heightDifference;
                } else {
                    // keyboard probably just became hidden
                    contentLayoutParams.height = rootViewHeight;
                }
                contentView.requestLayout();
                previousVisibleHeight = visibleHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int computeVisibleHeight() {
        Rect r = new Rect();
        //把当前contentView的可视化矩阵赋值给r
        contentView.getWindowVisibleDisplayFrame(r);

        return r.bottom - r.top;
    }
}
