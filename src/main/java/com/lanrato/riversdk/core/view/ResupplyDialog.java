/*
 * Wraps a MaterialDialog with a title, a message and confirm/cancel buttons, all set up in the
 * constructor, so a caller only needs to call show and can optionally call
 * setCanceledOnTouchOutside. Each button click is reported to RiverDataMonitor, closes the dialog
 * and then calls onConfirm or onCancel on the listener, if one was given. show does nothing when
 * CommonUtils.isValidActivity rejects the activity.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.view.View;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

public class ResupplyDialog {
    public static final String TAG = "ResupplyDialog";
    private Activity activity;
    private MaterialDialog dialog;
    private String title;
    private String content;
    private OnBtnClickListener listener;
    private String confirmText;
    private String cancelText;

    public ResupplyDialog(Activity activity, String title, String content, String confirm, String cancel, OnBtnClickListener listener) {
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.confirmText = confirm;
        this.cancelText = cancel;
        this.listener = listener;
        this.dialog = new MaterialDialog(activity);
        // The dialog was just created above, so the null check inside setupButtons never builds a
        // second instance when called from here.
        this.setupButtons(activity, title, content, confirm, cancel, listener);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public void show() {
        // Guarding on the activity lets callers call show after the activity has gone without the
        // dialog appearing.
        if (dialog != null && CommonUtils.isValidActivity(activity)) {
            dialog.show();
        }
    }

    private void setupButtons(Activity activity, String title, String content, String confirm, String cancel, final OnBtnClickListener listener) {
        if (dialog == null) {
            dialog = new MaterialDialog(activity);
        }
        dialog.setTitle(title)
                .setMessage(content)
                .setPositiveButton(confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click is tracked first, so it is recorded even if the listener
                        // callback fails.
                        RiverDataMonitor.getInstance().trackViewClick(this, v);
                        // The dialog is already dismissed when onConfirm runs; with a null
                        // listener the button simply closes the dialog.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RiverDataMonitor.getInstance().trackViewClick(this, v);
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
    }
}
