/*
 * Shows a modal purchase-error dialog with a title, a message, a close icon and a themed confirm
 * button, all inflated from a layout resolved by name at runtime. Either constructor stores the
 * context, colour and type before calling initView, which binds the views and shows or hides the
 * settings icon and arrow according to the type. The chained setters fill in text only after that
 * binding, and showDialog wires them together for callers holding a DialogParams. Taps go through
 * onClick, which records the click, may open a permission settings screen, then dismisses.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.PermissionUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.ViewFeedbackUtils;
import com.lanrato.riversdk.core.view.BaseDialog;

public class PurchaseErrorTipDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Plain holder read by showDialog; a null or empty text field leaves the layout's default text
     * in place.
     */
    public static class DialogParams {
        public int themeColor;
        public String commitText;
        public String title;
        public String content;
        public Type type = Type.GENGERAL;
    }

    public enum Type {
        GENGERAL,       // 普通提示弹窗
        GOOGLE_LACK_PERM      // 缺少权限提示弹窗，显示设置图标和箭头，小米机型点击按钮跳转权限设置
    }

    // 按钮背景颜色
    protected int mThemeColor;

    protected TextView tvContent;
    protected TextView tvTitle;
    protected TextView tvCommit;
    protected ImageView ivClose;
    protected ImageView ivSetting;    // 缺少权限时显示
    protected ImageView ivArrow;    // 缺少权限时显示
    protected LinearLayout llBtnContainer;
    protected Context mContext;
    protected Type mType = Type.GENGERAL;

    /**
     * Does nothing when CommonUtils.isValidActivity rejects the activity, so no dialog is created
     * for it.
     */
    public static void showDialog(Activity activity, DialogParams dialogParams) {
        if(CommonUtils.isValidActivity(activity)) {
            PurchaseErrorTipDialog dialog = new PurchaseErrorTipDialog(activity, dialogParams.themeColor, dialogParams.type);
            dialog.setButtonText(dialogParams.commitText).setTitle(dialogParams.title)
                    .setText(dialogParams.content).show();
        }
    }

    public PurchaseErrorTipDialog(Context context, int themeColor) {
        super(context);
        this.mContext = context;
        this.mThemeColor = themeColor;
        // Touches outside the dialog do not cancel it.
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    public PurchaseErrorTipDialog(Context context, int themeColor, Type type) {
        super(context);
        this.mContext = context;
        this.mThemeColor = themeColor;
        // mType must be set before initView runs, because initView reads it to decide whether the
        // permission icons are shown.
        this.mType = type;
        this.setCanceledOnTouchOutside(false);
        initView();
    }


    protected void initView() {

        // 设置背景半透明
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Dims whatever lies behind the dialog to half strength; FLAG_DIM_BEHIND is what makes
        // dimAmount take effect.
        layoutParams.dimAmount = 0.5f;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        View mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "r1_sdk_purchase_error_tip_dialog"), null);
        setContentView(mView);

        tvContent = (TextView) mView.findViewById(ResourceUtils.getResourceId(mContext, "tv_content"));
        tvTitle = (TextView) mView.findViewById(ResourceUtils.getResourceId(mContext, "tv_title"));
        tvCommit = (TextView) mView.findViewById(ResourceUtils.getResourceId(mContext, "tv_btn"));
        ivClose = (ImageView) mView.findViewById(ResourceUtils.getResourceId(mContext, "iv_close_btn"));
        ivSetting = (ImageView) mView.findViewById(ResourceUtils.getResourceId(mContext, "iv_setting"));
        llBtnContainer = (LinearLayout) mView.findViewById(ResourceUtils.getResourceId(mContext, "ll_btn_container"));
        ivArrow = (ImageView) mView.findViewById(ResourceUtils.getResourceId(mContext, "iv_arrow"));

        ivClose.setOnClickListener(this);
        // The listener sits on the button container rather than on tvCommit, so the whole themed
        // area responds to taps.
        llBtnContainer.setOnClickListener(this);

        ViewFeedbackUtils.INSTANCE.setViewBackColor(llBtnContainer, mThemeColor);

        if (mType == Type.GOOGLE_LACK_PERM) {
            ivSetting.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.VISIBLE);
        } else {
            ivSetting.setVisibility(View.GONE);
            ivArrow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The click is recorded before the view is compared, so both close and confirm taps are
        // tracked.
        RiverDataMonitor.getInstance().trackViewClick(this,v);
        if (v.equals(ivClose)) {
            dismiss();
        } else if (v.equals(llBtnContainer)) {
            // 跳转到设置页面
            if (mType == Type.GOOGLE_LACK_PERM && "Xiaomi".equals(Build.MANUFACTURER)) {
                PermissionUtil.gotoMiuiPermissionSetting(mContext, "com.android.vending");
            }
            dismiss();
        }
    }


    /**
     * 设置按钮文案
     */
    public PurchaseErrorTipDialog setButtonText(String left) {
        // Empty or null text is ignored, keeping whatever the layout or an earlier call set; each
        // setter returns this for chaining.
        if (!TextUtils.isEmpty(left)) {
            tvCommit.setText(left);
        }

        return this;
    }

    public PurchaseErrorTipDialog setText(String value) {
        if (!TextUtils.isEmpty(value)) {
            tvContent.setText(value);
        }

        return this;
    }

    public PurchaseErrorTipDialog setTitle(String value) {
        if (!TextUtils.isEmpty(value)) {
            tvTitle.setText(value);
        }

        return this;
    }

}
