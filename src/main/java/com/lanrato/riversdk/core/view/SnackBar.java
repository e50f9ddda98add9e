/*
 * Shows a short message in a title-less dialog anchored to the bottom centre of the activity
 * window. The message slides in when shown and slides out before the dialog closes. show() starts
 * the slide-in and, unless the bar is indeterminate, hands a DismissTimer to SDKExecutorService;
 * the timer sleeps in the background and then posts dismiss() back to the main thread. dismiss()
 * only starts the slide-out, and the real Dialog dismissal and the OnHideListener callback run
 * when that animation ends. Style setters store the value and also update the view once it exists,
 * so they work before or after the first show.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;

/**
 * @title: SnackBar View
 */

public class SnackBar extends BaseDialog {

    private float mTextSize = 14;
    private int mBackgroundSnackBar = Color.parseColor("#333333");
    private int mContentColor = Color.parseColor("#FB8D14");
    private boolean mIndeterminate = false;
    /**
     * Auto-hide delay in milliseconds. DismissTimer reads it only when it starts sleeping, so a
     * value set before show() takes effect.
     */
    private int mTimer = 3000;

    private Activity mActivity;
    private String mContent;

    private DismissTimer dismissTimer;
    /**
     * Set by initView during onCreate and null until the dialog is first shown, which is why show,
     * dismiss and the setters check it.
     */
    private RelativeLayout rl_content;
    private TextView tv_content;
    private OnHideListener mOnHideListener;

    public interface OnHideListener {
        void onHide();
    }

    public SnackBar(Activity activity, String content) {
        super(activity);
        mActivity = activity;
        mContent = content;
        // A single timer instance is reused, so each non-indeterminate show() submits the same
        // Runnable again.
        dismissTimer = new DismissTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutId(mActivity, "r1_baseview_snackbar_layout"));
        setCanceledOnTouchOutside(false);
        initView();
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    @Override
    public void show() {
        // Dialog.show() runs onCreate on the first call, so the views exist by the null check
        // below.
        super.show();
        if (rl_content != null) {
            invokeAnim(true);
        }
        if (!mIndeterminate) {
            SDKExecutorService.getInstance().execute(dismissTimer);
        }
    }

    private class DismissTimer implements Runnable {

        @Override
        public void run() {
            try {
                // Runs on an executor thread. An interrupt ends the wait early, and the bar is
                // still hidden afterwards.
                Thread.sleep(mTimer);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            hideInMainThread();
        }
    }

    private void hideInMainThread() {
        // Posted to the main thread because dismiss() starts a view animation and closes the
        // dialog.
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }


    @Override
    public void dismiss() {
        // If the dialog was never shown there is no view to animate, so the call does nothing and
        // the dialog is not closed.
        if (rl_content != null) {
            invokeAnim(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forwards touches the dialog's views do not consume to the activity underneath, so the
        // bar does not block input to the screen behind it.
        return mActivity.dispatchTouchEvent(event);
    }

    /**
     * Left empty so the back key cannot close the bar; it hides only through dismiss().
     */
    @Override
    public void onBackPressed() {
    }

    public int getDismissTimer() {
        return mTimer;
    }

    public boolean isIndeterminate() {
        return mIndeterminate;
    }

    public void setBackgroundSnackBar(int backgroundSnackBar) {
        this.mBackgroundSnackBar = backgroundSnackBar;
        if (rl_content != null) {
            rl_content.setBackgroundColor(backgroundSnackBar);
        }
    }

    public void setContentColor(int contentColor) {
        this.mContentColor = contentColor;
        if (tv_content != null) {
            tv_content.setTextColor(contentColor);
        }
    }

    public void setDismissTimer(int dismissTimer) {
        this.mTimer = dismissTimer;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.mIndeterminate = indeterminate;
    }

    public void setMessageTextSize(float messageTextSize) {
        this.mTextSize = messageTextSize;
        if (tv_content != null) {
            tv_content.setTextSize(messageTextSize);
        }
    }

    public void setOnhideListener(OnHideListener onhideListener) {
        this.mOnHideListener = onhideListener;
    }

    private void initView() {
        rl_content = (RelativeLayout) findViewById(ResourceUtils.getResourceId(mActivity, "rl_snackbar"));
        tv_content = (TextView) findViewById(ResourceUtils.getResourceId(mActivity, "tv_content"));
        tv_content.setText(mContent);
        rl_content.setBackgroundColor(mBackgroundSnackBar);
        tv_content.setTextColor(mContentColor);
        tv_content.setTextSize(mTextSize);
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
        // Keeps the view at its end position, so after the slide-out it stays off-screen instead
        // of snapping back before the dialog closes.
        animation.setFillAfter(true);
        // Both slides take 500 ms, so an automatic hide completes about mTimer + 500 ms after
        // show(), which is 3500 ms with the default timer.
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
                    // Calls Dialog.dismiss directly, because this class's own dismiss() would only
                    // start another slide-out.
                    SnackBar.super.dismiss();
                    if (mOnHideListener != null) {
                        mOnHideListener.onHide();
                    }
                }
            }
        });
        rl_content.startAnimation(animation);
    }
}
