/*
 * Shows a message at the top of the screen in a Toast with a custom view that slides down in and
 * slides up out. The view is inflated in the constructor, so setters can restyle it right away.
 * show() displays the toast, starts the slide-in and, unless indeterminate, runs a DismissTimer on
 * SDKExecutorService that sleeps dismissTime milliseconds and posts dismiss() to the main thread.
 * dismiss() plays the slide-out, and the toast is cancelled and the hide listener called only when
 * that animation ends.
 */
package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;

/**
 * @title: 顶部浮层
 */

public class TopToast {

    private View view;
    private Toast toast;
    private Context context;

    private String content;
    private float textSize = 14;
    private int backgroundColor = Color.parseColor("#333333");
    private int contentColor = Color.parseColor("#FB8D14");
    private boolean indeterminate = false;
    /**
     * Milliseconds before the automatic hide, read when DismissTimer starts sleeping, so changes
     * made before show() apply.
     */
    private int dismissTime = 3000;

    private DismissTimer dismissTimer;
    private RelativeLayout contentLayout;
    private TextView contentText;
    /**
     * Typed as SnackBar's listener interface, so one listener implementation can serve both
     * components.
     */
    private SnackBar.OnHideListener onHideListener;

    public TopToast(Context context, String content) {
        this.context = context;
        this.content = content;
        toast = new Toast(context);
        dismissTimer = new DismissTimer();
        // Inflating here rather than in show() means contentLayout and contentText are ready for
        // the setters straight after construction.
        initView();
    }

    public void show() {
        toast.show();
        if (contentLayout != null) {
            invokeAnim(true);
        }
        if (!indeterminate) {
            SDKExecutorService.getInstance().execute(dismissTimer);
        }
    }

    private class DismissTimer implements Runnable {

        @Override
        public void run() {
            try {
                // Runs on an executor thread. An interrupt cuts the wait short, and the hide still
                // follows.
                Thread.sleep(dismissTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            hideInMainThread();
        }
    }

    private void hideInMainThread() {
        // Posted to the main thread because dismiss() starts a view animation and cancels the
        // toast.
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }


    public void dismiss() {
        // Starts the slide-out only; the toast itself is cancelled when that animation ends.
        if (contentLayout != null) {
            invokeAnim(false);
        }
    }

    public int getDismissTime() {
        return dismissTime;
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(backgroundColor);
        }
    }

    public void setContentColor(int contentColor) {
        this.contentColor = contentColor;
        if (contentText != null) {
            contentText.setTextColor(contentColor);
        }
    }

    public void setDismissTime(int dismissTime) {
        this.dismissTime = dismissTime;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public void setMessageTextSize(float textSize) {
        this.textSize = textSize;
        if (contentText != null) {
            contentText.setTextSize(textSize);
        }
    }

    public void setOnhideListener(SnackBar.OnHideListener onhideListener) {
        this.onHideListener = onhideListener;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(ResourceUtils.getLayoutId(context, "r1_sdk_top_toast_layout"), null, false);
        contentLayout = (RelativeLayout) view.findViewById(ResourceUtils.getResourceId(context, "rl_snackbar"));
        contentText = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        // Only the text is applied here. Colour and size come from the layout until the matching
        // setter is called.
        contentText.setText(content);
        toast.setView(view);
        toast.setGravity(Gravity.TOP, 0, 0);
        // The system also removes the toast after its long duration, whatever dismissTime is set
        // to.
        toast.setDuration(Toast.LENGTH_LONG);
    }

    private void invokeAnim(final boolean show) {
        TranslateAnimation animation;
        if (!show) {
            // slide up out of view
            animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0,
                    TranslateAnimation.RELATIVE_TO_PARENT, -1);
        } else {
            // slide down into view
            animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0,
                    TranslateAnimation.RELATIVE_TO_PARENT, -1,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0);
        }
        // Holds the end position so the view stays off-screen after sliding out, until cancel()
        // removes the toast.
        animation.setFillAfter(true);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    // Cancelled only after the 500 ms slide-out, so the animation is visible
                    // before the toast disappears.
                    toast.cancel();
                    if (onHideListener != null) {
                        onHideListener.onHide();
                    }
                }
            }
        });
        contentLayout.startAnimation(animation);
    }

    /**
     * Declared separately from SnackBar.OnHideListener, which is the type setOnhideListener
     * accepts.
     */
    public interface OnHideListener {
        void onHide();
    }
}
