/*
 * Untitled message dialog with a single commit button. It inflates its layout by resource name,
 * dims the background to 0.4 and by default dismisses itself on click. setText and
 * setOnBtnClickListenr return the dialog for chaining before show().
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

/**
 * 异常提示窗口（无标题）
 */

public class ErrorMsgDialog extends BaseDialog implements View.OnClickListener{
    private TextView mTvMsg;
    private Button mBtnCommit;

    public ErrorMsgDialog(Activity activity) {
        super(activity);
        initView(activity);
        // 0.4 dims the activity behind to 40 percent darkness.
        setBackgroundAlpha(0.4f);
    }

    private void initView(Activity activity) {
        String layoutName="r1_error_msg_dialog";
        View errorMsgLayout = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutId(activity, layoutName), null);
        setContentView(errorMsgLayout);

        mTvMsg = (TextView) errorMsgLayout.findViewById(ResourceUtils.getResourceId(activity, "tv_msg"));
        mBtnCommit = (Button) errorMsgLayout.findViewById(ResourceUtils.getResourceId(activity, "btn_commit"));
        // The default handler is this dialog's onClick, which tracks the click and dismisses only
        // if the dialog is showing.
        mBtnCommit.setOnClickListener(this);
    }

    /**
     * A non-null listener replaces the default handler, so the dialog no longer dismisses itself;
     * the listener receives the dialog and can close it. A null listener keeps the default.
     */
    public ErrorMsgDialog setOnBtnClickListenr(final OnBtnClickListener listener) {
        if (listener != null) {
            mBtnCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RiverDataMonitor.getInstance().trackViewClick(this, v);
                    listener.onBtnClick(ErrorMsgDialog.this, v);
                }
            });
        }
        return this;
    }

    public ErrorMsgDialog setText(String text) {
        mTvMsg.setText(text);
        return this;
    }

    @Override
    public void onClick(View view) {
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        if(isShowing()){
            dismiss();
        }
    }

    public interface OnBtnClickListener {
        void onBtnClick(Dialog dialog, View view);
    }
}
