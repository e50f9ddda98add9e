/*
 * A confirm-style dialog that inflates its layout when constructed and is then set up through
 * chained setters before it is shown. Text or a custom view fills the content area. The button
 * setters decide which of the two buttons appear and store one OnBtnClickListener. That listener
 * is reached from the button clicks and from the back key. The divider views are kept in step with
 * the visible buttons, so whichever setter is called last decides the button layout.
 */
package com.lanrato.riversdk.core.resupply.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class ResupplyDialog extends BaseDialog implements View.OnClickListener {
    public final static String TAG = "ResupplyDialog";
    /**
     * Holds either the text view or a view added by setContent(View); it is made visible by both
     * content setters.
     */
    private FrameLayout mFlContent;
    private TextView mTvContent;
    private TextView mTvConfirm;
    private TextView mTvCancel;
    /**
     * Divider between the two buttons; changeSplitStatus shows it only when both buttons are
     * visible.
     */
    private View vertical_split;
    /**
     * Divider above the button row; it is shown whenever at least one button is visible.
     */
    private View horizontal_split;
    private LinearLayout mLlBtn;
    /**
     * Receives onConfirm/onCancel; it may be null, and every call site checks for that.
     */
    private OnBtnClickListener mListener;
    private Activity mActivity;

    public ResupplyDialog(Activity context) {
        super(context);
        this.mActivity = context;
        initView(context);
    }

    /***
     * 按钮，横竖分割线的状态控制
     * @param hasConfirm
     * @param hasCancel
     */
    private void changeSplitStatus(boolean hasConfirm, boolean hasCancel) {
        // If either divider is missing from the layout, the button row's visibility is also left
        // unchanged.
        if (horizontal_split == null || vertical_split == null) {
            return;
        }
        // Example: hasConfirm=true, hasCancel=false shows the row and the horizontal divider but
        // hides the vertical one; false/false hides the whole row.
        if (hasConfirm || hasCancel) {
            horizontal_split.setVisibility(View.VISIBLE);
            mLlBtn.setVisibility(View.VISIBLE);
        } else {
            horizontal_split.setVisibility(View.GONE);
            mLlBtn.setVisibility(View.GONE);
        }
        if (hasConfirm && hasCancel) {
            vertical_split.setVisibility(View.VISIBLE);
        } else {
            vertical_split.setVisibility(View.GONE);
        }
    }

    private void initView(Activity context) {
        LogHelper.e(TAG, "initView");
        // Outside touches do not close the dialog by default; setCanceled can change this later.
        setCanceledOnTouchOutside(false);
        // The layout and ids are resolved by name at runtime, so each name must exist in the host
        // app's resources, or the view lookups return nothing.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_resupply_dialog"), null);
        setContentView(view);
        mFlContent = (FrameLayout) view.findViewById(ResourceUtils.getResourceId(context, "fl_content"));

        mTvContent = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "tv_content"));

        mTvConfirm = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "tv_confirm"));
        mTvCancel = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "tv_cancel"));
        mLlBtn = (LinearLayout) view.findViewById(ResourceUtils.getResourceId(context, "ll_btn"));
        vertical_split = view.findViewById(ResourceUtils.getResourceId(context, "vertical_split"));
        horizontal_split = view.findViewById(ResourceUtils.getResourceId(context, "horizontal_split"));
        // Both buttons share this dialog as their click handler, and onClick tells them apart by
        // identity.
        mTvConfirm.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling whether or not the dialog is cancelable, so the
        // listener's onCancel still fires when setCanceled(false) was used.
        if (mListener != null) {
            this.mListener.onCancel();
        }
    }

    @Override
    public void onClick(View view) {
        // The click is tracked before the dialog is dismissed. The dialog is dismissed before the
        // callback, so the listener can safely show another dialog.
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        if (view.equals(mTvConfirm)) {
            dismiss();
            if (mListener != null) {
                mListener.onConfirm();
            }
        } else if (view.equals(mTvCancel)) {
            dismiss();
            if (mListener != null) {
                mListener.onCancel();
            }
        }
    }

    /***
     * 是否允许点外部和返回键关闭对话框
     * flag=true 可关闭，false反之
     * @param flag
     */
    public ResupplyDialog setCanceled(boolean flag) {
        LogHelper.e(TAG, "setCanceled flag=" + flag);
        this.setCanceledOnTouchOutside(flag);
        this.setCancelable(flag);
        return this;
    }

    /**
     * 设置用户点击监听
     * 确认文案和取消文案 任意一个为空则表示不需要显示
     *
     * @param conFirm
     * @param cancel
     * @param listener
     * @return
     */
    public ResupplyDialog setClickListener(String conFirm, String cancel, OnBtnClickListener listener) {
        this.mListener = listener;
        // A null or empty label hides that button. Its old text and the divider layout are then
        // updated together through changeSplitStatus.
        boolean hasConfirm = StringVerifyUtil.isNotEmpty(conFirm);
        boolean hasCancel = StringVerifyUtil.isNotEmpty(cancel);
        if (hasConfirm) {
            mTvConfirm.setVisibility(View.VISIBLE);
            mTvConfirm.setText(conFirm);
        } else {
            mTvConfirm.setVisibility(View.GONE);
        }
        if (hasCancel) {
            mTvCancel.setVisibility(View.VISIBLE);
            mTvCancel.setText(cancel);
        } else {
            mTvCancel.setVisibility(View.GONE);
        }
        changeSplitStatus(hasConfirm, hasCancel);
        return this;
    }

    /***
     * 设置显示内容字符串
     * @param content
     * @return
     */
    public ResupplyDialog setContent(String content) {
        LogHelper.e(TAG, "setContent content=" + content);
        // Empty text returns early without touching the views, so any earlier content stays
        // visible.
        if (StringVerifyUtil.isEmpty(content)) {
            return this;
        }
        if (mFlContent != null) {
            mFlContent.setVisibility(View.VISIBLE);
        }
        if (null != mTvContent) {
            mTvContent.setVisibility(View.VISIBLE);
            mTvContent.setText(content);
        }
        return this;
    }

    public ResupplyDialog setContent(int resId) {
        LogHelper.d(TAG, "setContent resId = " + resId);
        String content = null;
        try {
            // A bad resource id is caught and leaves content null, which the String overload
            // ignores.
            content = mActivity.getApplicationContext().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.w(TAG, "setContent error = " + e.getMessage());
        }
        return setContent(content);
    }
/***
 * 设置显示View内容
 * @param view
 * @return
 */
    public ResupplyDialog setContent(View view) {
        // The text view is hidden in favour of the given view. Repeated calls keep adding children
        // to the same FrameLayout rather than replacing the old one.
        if (null != view && null != mTvContent && null != mFlContent) {
            mFlContent.setVisibility(View.VISIBLE);
            mTvContent.setVisibility(View.GONE);
            mFlContent.addView(view);
        }
        return this;
    }


    /**
     * 通过资源ID设置按钮文案和点击监听，资源ID为-1表示不显示
     *
     * @param conFirmResId
     * @param cancelResId
     * @param listener
     * @return
     */
    public ResupplyDialog setClickListener(int conFirmResId, int cancelResId, OnBtnClickListener listener) {
        LogHelper.d(TAG, "setClickListener confirmTextResId = " + conFirmResId);
        LogHelper.d(TAG, "setClickListener cancelTextResId = " + cancelResId);
        String conFirmStr = null;
        String cancelStr = null;
        // Passing -1 skips the lookup, so that label stays null and the button is hidden. A failed
        // lookup has the same effect.
        if (conFirmResId != -1) {
            try {
                conFirmStr = mActivity.getApplicationContext().getString(conFirmResId);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.w(TAG, "setClickListener confirmTextResId error = " + e.getMessage());
            }
        }

        if (cancelResId != -1) {
            try {
                cancelStr = mActivity.getApplicationContext().getString(cancelResId);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.w(TAG, "setClickListener cancelTextResId error = " + e.getMessage());
            }
        }


        return setClickListener(conFirmStr, cancelStr, listener);
    }

}
