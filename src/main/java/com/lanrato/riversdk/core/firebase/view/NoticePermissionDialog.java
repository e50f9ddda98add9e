/*
 * Shows a permission notice dialog whose text, icon and button colour come from a DialogParams
 * object, and reports the user's choice through its OnBtnClickListener. Builder fills one
 * DialogParams and passes it to the constructor. The constructor inflates the layout, then applies
 * every field that differs from its default. Close, back and confirm all end the dialog and call
 * onCancel or onConfirm; for button clicks, the click is first logged to RiverDataMonitor.
 */
package com.lanrato.riversdk.core.firebase.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.ViewFeedbackUtils;
import com.lanrato.riversdk.core.view.BaseDialog;

public class NoticePermissionDialog extends BaseDialog implements View.OnClickListener {

    protected Context mContext;
    protected ImageView ivNoticeIcon;
    protected TextView tvContent;
    protected TextView tvTitle;
    protected Button btnCommit;
    protected ImageView ivCancel;
    protected DialogParams mParams;

    /**
     * Outside touches do not dismiss, so the user can leave only through close, back or confirm,
     * each of which notifies the listener.
     */
    public NoticePermissionDialog(Context context, DialogParams dialogParams) {
        super(context);
        setCanceledOnTouchOutside(false);
        mParams = dialogParams;
        mContext = context;
        // initView must run before initData, because initData writes into the views that initView
        // looks up; mContext must already be set, because initView inflates with it.
        initView();
        initData();
    }

    protected void initData() {
        // Empty or null strings keep the layout's own text.
        if (StringVerifyUtil.isNotEmpty(mParams.content)) {
            tvContent.setText(mParams.content);
        }
        // -1 is the not-set marker; any other value, such as 14, is applied in scaled pixels, the
        // unit setTextSize(float) uses.
        if (mParams.contentSize != -1) {
            tvContent.setTextSize(mParams.contentSize);
        }
        if (StringVerifyUtil.isNotEmpty(mParams.title)) {
            tvTitle.setText(mParams.title);
        }
        if (StringVerifyUtil.isNotEmpty(mParams.comfirmText)) {
            btnCommit.setText(mParams.comfirmText);
        }
        // 0 means no colour was chosen; any other value goes to ViewFeedbackUtils unchanged.
        if (mParams.btnBg != 0) {
            ViewFeedbackUtils.INSTANCE.setViewBackColor(btnCommit, mParams.btnBg);
        }
        if (mParams.iconRes != null) {
            ivNoticeIcon.setImageDrawable(mParams.iconRes);
        }
    }

    protected void initView() {
        View rootView = LayoutInflater.from(mContext).
                inflate(ResourceUtils.
                        getLayoutId(mContext, "r1_sdk_notice_permission_dialog"), null);
        setContentView(rootView);
        tvContent = (TextView) rootView.findViewById(ResourceUtils.getResourceId(mContext, "tv_content"));
        tvTitle = (TextView) rootView.findViewById(ResourceUtils.getResourceId(mContext, "tv_title"));
        btnCommit = (Button) rootView.findViewById(ResourceUtils.getResourceId(mContext, "btn_commit"));
        ivCancel = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(mContext, "iv_close_btn"));
        ivNoticeIcon = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(mContext, "iv_notice_icon"));
        ivCancel.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // onCancel is sent whether or not the base class actually closed the dialog, since this
        // call does not depend on what super did.
        if (mParams.onBtnClickListener != null) {
            mParams.onBtnClickListener.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is logged before any dismiss, including clicks on views that are neither
        // button.
        RiverDataMonitor.getInstance().trackViewClick(this, v);

        if (v.equals(ivCancel)) {
            // Dismiss comes before the callback, so the dialog is closed however the listener
            // behaves.
            dismiss();
            if (mParams.onBtnClickListener != null) {
                mParams.onBtnClickListener.onCancel();
            }
        } else if (v.equals(btnCommit)) {
            dismiss();
            if (mParams.onBtnClickListener != null) {
                mParams.onBtnClickListener.onConfirm();
            }
        }
    }


    /**
     * Plain holder whose defaults, -1, 0 and null, are the values initData treats as keep the
     * layout as it is.
     */
    public static class DialogParams {
        public OnBtnClickListener onBtnClickListener;
        public String title;
        public String content;
        public String comfirmText;
        public int contentSize = -1;
        public int btnBg = 0;
        public Drawable iconRes;
    }

    public static final class Builder {
        private DialogParams params;

        public Builder() {
            params = new DialogParams();
        }

        /**
         * Each build makes a new dialog that shares this one params object. Because the listener
         * is read at click time, setting it later on the builder still reaches dialogs already
         * built.
         */
        public NoticePermissionDialog build(Context context) {
            return new NoticePermissionDialog(context, params);
        }

        public Builder setBtnBg(int btnBg) {
            params.btnBg = btnBg;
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

        public Builder setContentSize(int contentSize) {
            params.contentSize = contentSize;
            return this;
        }

        public Builder setIconResId(Drawable iconRes) {
            params.iconRes = iconRes;
            return this;
        }

        public Builder setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
            params.onBtnClickListener = onBtnClickListener;
            return this;
        }
    }
}
