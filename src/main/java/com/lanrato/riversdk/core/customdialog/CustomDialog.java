/*
 * Builds a non-cancelable dialog from a DialogParams bundle of title, content and two button
 * settings, then turns a button click into an action. The constructor inflates the layout and
 * applies each part that is present. Every part styles its view with the same precedence:
 * background image URL first, then color string, then drawable. The button params are kept in
 * fields so that onClick can later pass the pressed button's action and link to executeAction.
 * That method dismisses the dialog and then opens a link, exits the process or does nothing. A
 * caller may install an OpenLinkAction beforehand to replace the built-in link opening.
 */
package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.ContentParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.customdialog.model.TitleParams;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

/**
 * 自定义对话框
 */
public class CustomDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = "CustomDialog";

    public interface OpenLinkAction {
        /**
         * 打开链接
         * @param activity 当前activity
         * @param url 要打开的地址
         * @param isOpenBrowser 是否打开系统浏览器，false 打开sdk内部webview
         */
        void openLink(Activity activity, String url, boolean isOpenBrowser);
    }

    /**
     * Kept for Glide loads and for the link and exit actions that run after a click.
     */
    private Activity activity;
    /**
     * Null unless setOpenLinkAction is called; while it is null, links go through WebViewUtil.
     */
    private OpenLinkAction openLinkAction;

    private View view;

    private TextView tvTitle;
    private TextView tvContent;
    private TextView btnConfirm;
    private TextView btnCancel;

    private ImageView ivTitleBg;
    private ImageView ivContentBg;

    /**
     * Filled in initView and read in onClick, so each button's action comes from the same params
     * that styled it. Stays null when DialogParams lacks that button.
     */
    private BtnParams confirmParams;
    private BtnParams cancelParams;

    private RelativeLayout rlContentContainer;

    public CustomDialog(Activity activity, DialogParams params) {
        super(activity);
        this.activity = activity;
        setBackgroundAlpha(0.4f);
        initView(activity, params);
    }

    private void initView(final Activity activity, DialogParams params) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        view = inflater.inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_custom_dialog_layout"), null);
        setContentView(view);
        // With cancel disabled, closing relies on the buttons, each of which dismisses through
        // executeAction.
        setCancelable(false);

        tvTitle = view.findViewById(ResourceUtils.getResourceId(activity, "tv_title"));
        tvContent = view.findViewById(ResourceUtils.getResourceId(activity, "tv_content"));
        btnConfirm = view.findViewById(ResourceUtils.getResourceId(activity, "btn_confirm"));
        btnCancel = view.findViewById(ResourceUtils.getResourceId(activity, "btn_cancel"));
        rlContentContainer = view.findViewById(ResourceUtils.getResourceId(activity, "rl_content_container"));

        ivTitleBg = view.findViewById(ResourceUtils.getResourceId(activity, "iv_title_bg"));
        ivContentBg = view.findViewById(ResourceUtils.getResourceId(activity, "iv_content_bg"));

        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Lets long content scroll inside the TextView itself. Together with the max height below,
        // text past the cap scrolls instead of growing the dialog, and the scrollbar stays
        // visible.
        tvContent.setMovementMethod(new ScrollingMovementMethod());
        tvContent.setScrollbarFadingEnabled(false);

        int pWidth = DisPlayUtil.getDeviceWidth(activity);
        int pHeight = DisPlayUtil.getDeviceHeight(activity);
        boolean isPortrait = DisPlayUtil.isScreenPortrait(activity);

        // Uses the device height in portrait and the width otherwise, then caps the content at
        // half of that value; for example, 1920 gives a max height of 960 px.
        int height = isPortrait ? pHeight : pWidth;
        tvContent.setMaxHeight(height / 2);

        // The line count is only known after layout, so the check waits for the first pre-draw.
        tvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the centering check runs only for the first frame and not on
                // every redraw.
                tvContent.getViewTreeObserver().removeOnPreDrawListener(this);
                int lineCount = tvContent.getLineCount();
                // A single line, or empty text with a count of 0, is centered; multi-line text
                // keeps its existing gravity.
                if (lineCount < 2) {
                    tvContent.setGravity(Gravity.CENTER);
                }
                // Returning true lets this frame draw as normal.
                return true;
            }
        });

        // Catches failures while applying params, such as Color.parseColor throwing on a malformed
        // color string. Parts applied before the failure stay, later parts are skipped, and the
        // dialog is still created.
        try {
            if (null != params) {
                TitleParams titleParams = params.getTitleParams();
                ContentParams contentParams = params.getContentParams();
                confirmParams = params.getConfirmBtnParams();
                cancelParams = params.getCancelBtnParams();
                if (null != titleParams) {
                    setTitle(titleParams);
                }
                if (null != contentParams) {
                    setContent(contentParams);
                }
                if (null != confirmParams) {
                    setConfirmBtn(confirmParams);
                }
                if (null != cancelParams) {
                    setCancelBtn(cancelParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The title keeps its layout background when none of URL, color or drawable is set, unlike the
     * content area, which falls back to white.
     */
    private void setTitle(TitleParams titleParams) {
        tvTitle.setText(titleParams.getText());
        if (!TextUtils.isEmpty(titleParams.getTextColor())) {
            tvTitle.setTextColor(Color.parseColor(titleParams.getTextColor()));
        }
        if (!TextUtils.isEmpty(titleParams.getBgUrl())) {
            // The root view and title are made transparent so the image loaded into ivTitleBg
            // shows through. If the load fails, Glide shows the color resource looked up by name.
            view.setBackgroundColor(Color.TRANSPARENT);
            tvTitle.setBackgroundColor(Color.TRANSPARENT);
            int errorDrawable = ResourceUtils.getColor(activity, "r1_custom_dialog_color");
            Glide.with(activity).load(titleParams.getBgUrl()).apply(new RequestOptions().error(errorDrawable)).into(ivTitleBg);
        } else if (!TextUtils.isEmpty(titleParams.getBgColor())) {
            tvTitle.setBackgroundColor(Color.parseColor(titleParams.getBgColor()));
        } else if (null != titleParams.getBgDrawable()) {
            tvTitle.setBackground(titleParams.getBgDrawable());
        }
    }

    private void setContent(final ContentParams contentParams) {
        tvContent.setText(contentParams.getText());
        if (!TextUtils.isEmpty(contentParams.getTextColor())) {
            tvContent.setTextColor(Color.parseColor(contentParams.getTextColor()));
        }
        if (!TextUtils.isEmpty(contentParams.getBgUrl())) {
            // Deferred with post so it runs after layout; before layout, the container's width and
            // height would read 0 and the image view would collapse.
            ivContentBg.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivContentBg.getLayoutParams();
                    // Sizing the image view to the container makes the centerCrop below fill
                    // exactly the content area, with white shown if the load fails.
                    layoutParams.width = rlContentContainer.getWidth();
                    layoutParams.height = rlContentContainer.getHeight();
                    ivContentBg.setLayoutParams(layoutParams);

                    RequestOptions options = new RequestOptions().error(new ColorDrawable(Color.WHITE)).centerCrop();
                    Glide.with(activity).load(contentParams.getBgUrl()).apply(options).into(ivContentBg);
                }
            });
        } else if (!TextUtils.isEmpty(contentParams.getBgColor())) {
            rlContentContainer.setBackgroundColor(Color.parseColor(contentParams.getBgColor()));
        } else if (null != contentParams.getBgDrawable()) {
            rlContentContainer.setBackground(contentParams.getBgDrawable());
        } else {
            // Default background when no URL, color or drawable is given.
            rlContentContainer.setBackgroundColor(Color.WHITE);
        }
    }

    private void setConfirmBtn(BtnParams confirmParams) {
        btnConfirm.setText(confirmParams.getText());
        if (!TextUtils.isEmpty(confirmParams.getTextColor())) {
            btnConfirm.setTextColor(Color.parseColor(confirmParams.getTextColor()));
        }
        if (!TextUtils.isEmpty(confirmParams.getBgUrl())) {
            int errorDrawable = ResourceUtils.getColor(activity, "r1_custom_dialog_confirm_color");
            // The image is loaded through TextViewTarget on the button itself rather than into a
            // separate ImageView; on failure the confirm color resource is used.
            Glide.with(activity).load(confirmParams.getBgUrl()).apply(new RequestOptions().error(errorDrawable)).into(new TextViewTarget(btnConfirm));
        } else if (!TextUtils.isEmpty(confirmParams.getBgColor())) {
            btnConfirm.setBackgroundColor(Color.parseColor(confirmParams.getBgColor()));
        } else if (null != confirmParams.getBgDrawable()) {
            btnConfirm.setBackground(confirmParams.getBgDrawable());
        }
    }

    private void setCancelBtn(BtnParams cancelParams) {
        // The only place this code makes the cancel button visible.
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setText(cancelParams.getText());
        if (!TextUtils.isEmpty(cancelParams.getTextColor())) {
            btnCancel.setTextColor(Color.parseColor(cancelParams.getTextColor()));
        }
        if (!TextUtils.isEmpty(cancelParams.getBgUrl())) {
            int errorDrawable = ResourceUtils.getColor(activity, "r1_custom_dialog_color");
            Glide.with(activity).load(cancelParams.getBgUrl()).apply(new RequestOptions().error(errorDrawable)).into(new TextViewTarget(btnCancel));
        } else if (!TextUtils.isEmpty(cancelParams.getBgColor())) {
            btnCancel.setBackgroundColor(Color.parseColor(cancelParams.getBgColor()));
        } else if (null != cancelParams.getBgDrawable()) {
            btnCancel.setBackground(cancelParams.getBgDrawable());
        }
    }

    @Override
    public void onClick(View v) {
        // The click is reported to the monitor before the action runs, so it is tracked even when
        // the action is exit.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // A click on any other view does nothing beyond tracking.
        if (v.equals(btnConfirm)) {
            executeAction(activity, confirmParams);
        } else if (v.equals(btnCancel)) {
            executeAction(activity, cancelParams);
        }
    }

    private void executeAction(final Activity activity, final BtnParams params) {
        String action = null == params ? null : params.getAction();
        String url = null == params ? null : params.getLink();
        // Dismissed before the action is examined, so the dialog closes for every action,
        // including a null, unknown or close action.
        dismiss();
        // A switch on a null String would throw NullPointerException, hence the early return.
        if (null == action) {
            return;
        }

        switch (action) {
            case BtnActions.OPEN_WEBVIEW:
                // An installed OpenLinkAction takes over; its boolean chooses the system browser
                // (true) or the in-app webview (false).
                if (null != openLinkAction) {
                    openLinkAction.openLink(activity, url, false);
                } else {
                    WebViewUtil.openWebView(activity, url);
                }
                break;
            case BtnActions.OPEN_BROWSER:
                if (null != openLinkAction) {
                    openLinkAction.openLink(activity, url, true);
                } else {
                    WebViewUtil.openBrowser(activity, url);
                }
                break;
            case BtnActions.EXIT:
                // Runs off the main thread: it waits one second, then exits with status 0. The
                // finally block makes the exit happen even if the sleep is interrupted.
                SDKExecutorService.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            System.exit(0);
                        }
                    }
                });
                break;
            // Close needs nothing further since dismiss already ran; unknown actions fall through
            // the switch the same way.
            case BtnActions.CLOSE:
                break;
        }
    }

    /**
     * 自定义如何处理 action == openWebview 和 openBrowser 的行为
     * @param openLinkAction
     * @return
     */
    public CustomDialog setOpenLinkAction(OpenLinkAction openLinkAction) {
        // Must be set before a button is clicked to take effect. Returns this so it can be chained
        // after the constructor.
        this.openLinkAction = openLinkAction;
        return this;
    }

    @Override
    public void show() {
        // Only delegates to BaseDialog.show.
        super.show();
    }
}
