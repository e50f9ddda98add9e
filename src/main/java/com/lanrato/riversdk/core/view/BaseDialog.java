/*
 * Base class for the SDK's dialogs: both constructors apply the context's locale through SDKUtil,
 * and show() wraps the platform show with window setup. Before the window appears it is made
 * non-focusable and font scaling is pinned through ResourceUtils. After showing, the navigation
 * bar is hidden, focus is restored, and the show is reported to RiverDataMonitor. Subclasses call
 * fullScreen() and setBackgroundAlpha() to reshape the window, and setTag() labels its decor view.
 */
package com.lanrato.riversdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.SDKUtil;

/**
 * 弹窗基类
 */

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        // The default theme is looked up by name at runtime rather than through a compiled
        // resource id.
        super(context, ResourceUtils.getStyleId(context, "r1_dialog_style"));
        applyConfig();
    }

    private void applyConfig() {
        SDKUtil.configActivityLocale(getContext());
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        applyConfig();
    }

    /**
     * Clearing the decor view's padding matters because MATCH_PARENT alone still leaves the
     * decor's default inset around the content.
     */
    protected void fullScreen() {
        // 去除父控件padding
        // 设置宽高match_parent
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        final View decorView = getWindow().getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }

    /**
     * bgAlpha becomes dimAmount, where 0 leaves the activity behind undimmed and 1 makes it fully
     * dark; FLAG_DIM_BEHIND is what makes the value take effect.
     */
    protected void setBackgroundAlpha(float bgAlpha) {
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = bgAlpha;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void hideNavigationBar(final Window window) {
        // Only the hide-navigation flag is set now; the listener then reapplies the full
        // immersive-sticky set each time the system changes visibility, for example after a swipe
        // brings the bars back.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // 设置监听
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // 当系统变化时会走到这里，重新设置全屏
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View
                        .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View
                        .SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    private void focusNotAle(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void clearFocusNotAle(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * A null or empty tag is ignored, leaving any earlier tag in place; returns this for chaining.
     */
    public BaseDialog setTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            getWindow().getDecorView().setTag(tag);
        }
        return this;
    }

    @Override
    public void show() {
        // The window stays non-focusable until the navigation-bar flags have been applied after
        // super.show(); clearing the flag at the end lets the dialog take input again.
        focusNotAle(getWindow());
        Resources res = getContext().getResources();
        ResourceUtils.forbidFontChange(getContext(), res);
        super.show();

        hideNavigationBar(getWindow());
        clearFocusNotAle(getWindow());

        RiverDataMonitor.getInstance().trackUIShow(this);
    }
}
