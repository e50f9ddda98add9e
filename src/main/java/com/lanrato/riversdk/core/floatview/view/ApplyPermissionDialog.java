/*
 * Shows a two-button confirmation dialog whose layout and views are looked up by resource name.
 * The constructor runs initView, which inflates the layout and wires both buttons to this
 * listener, then initData, which copies text from DialogParams over the layout's own text. A click
 * is recorded with RiverDataMonitor, closes the dialog and is forwarded to the OnBtnClickListener.
 * Builder collects the text and listener in one DialogParams that the dialog keeps by reference.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class ApplyPermissionDialog extends BaseDialog implements View.OnClickListener {

    private Context         mContext;
    private TextView        tvCancel, tvConfirm, tvContent;
    private DialogParams mParams;

    public ApplyPermissionDialog(Context context, DialogParams params) {
        super(context);
        mParams = params;
        mContext = context;
        // initView must come first, because initData writes into the text views it finds.
        initView();
        initData();
    }

    private void initData() {
        // Values StringVerifyUtil.isNotEmpty rejects are skipped, leaving the layout's default
        // text.
        if (StringVerifyUtil.isNotEmpty(mParams.content)) {
            tvContent.setText(mParams.content);
        }
        if (StringVerifyUtil.isNotEmpty(mParams.cancelText)) {
            tvCancel.setText(mParams.cancelText);
        }
        if (StringVerifyUtil.isNotEmpty(mParams.comfirmText)) {
            tvConfirm.setText(mParams.comfirmText);
        }
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "r1_sdk_floatview_apply_permission_dialog"), null);
        setContentView(view);
        tvContent = view.findViewById(ResourceUtils.getResourceId(mContext, "tv_content"));
        tvCancel = view.findViewById(ResourceUtils.getResourceId(mContext, "tv_cancel"));
        tvConfirm = view.findViewById(ResourceUtils.getResourceId(mContext, "tv_confirm"));
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // Both buttons dismiss before calling the listener, so it runs with the dialog already
        // closed; a click on any other view is only tracked.
        if ( v.equals(tvCancel)){
            dismiss();
            if (mParams.onBtnClickListener != null) {
                mParams.onBtnClickListener.onCancel();
            }
        } else if (  v.equals(tvConfirm)){
            dismiss();
            if (mParams.onBtnClickListener != null) {
                mParams.onBtnClickListener.onConfirm();
            }
        }
    }

    public static final class Builder {

        private DialogParams params;

        public Builder() {
            params = new DialogParams();
        }

        /**
         * The dialog receives this builder's params object itself; text is read once in the
         * constructor, but the listener is read on each click, so calling setOnBtnClickListener
         * after build changes what an existing dialog calls.
         */
        public ApplyPermissionDialog build(Context ctx) {
            return new ApplyPermissionDialog(ctx, params);
        }

        public Builder setCancelText(String text) {
            params.cancelText = text;
            return this;
        }

        public Builder setComfirmText(String comfirmText) {
            params.comfirmText = comfirmText;
            return this;
        }

        public Builder setContent(String content) {
            params.content = content;
            return this;
        }

        public Builder setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
            params.onBtnClickListener = onBtnClickListener;
            return this;
        }

    }

    public static class DialogParams {

        public String content;
        public String cancelText;
        public String comfirmText;
        public OnBtnClickListener onBtnClickListener;
    }

}
