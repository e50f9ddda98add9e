/*
 * A WebView screen that inflates a layout, places a pooled SDKWebView in its content frame, and
 * can add a reflectively created extend view over it. The constructor order matters. initView runs
 * first because createSDKWebView uses progressBar and contentView. The extend view is built last
 * because its constructor receives the sdkWebView that already exists. On a back press, the web
 * view first gets a chance to close a dialog, then navigates back, then may finish the activity.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.util.ObjectUtil;
import com.lanrato.riversdk.core.util.ScreenAdaptUtil;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewPool;

/**
 * 默认的 WebView 内容视图
 */
public class DefaultWebContentView extends IContentView {

    protected ProgressBar progressBar;

    protected FrameLayout contentView;


    public DefaultWebContentView(Activity activity, DataBundle dataBundle) {
        super(activity, dataBundle);

        initView();

        createSDKWebView();

        // When the toolbar is hidden no extend view is created, so extendView stays null and the
        // scroll callbacks in IContentView do nothing.
        if (!options.isHideToolbar()) {
            initExtendView();
        }
    }

    private void initView() {
        inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "r1_plat_core_view_webview_activity"), this);

        contentView = (FrameLayout) findViewById(ResourceUtils.getResourceId(getContext(), "fl_content"));
        progressBar = (ProgressBar) findViewById(ResourceUtils.getResourceId(getContext(), "pb_progress"));
    }

    @Override
    public void addChild(View view) {
        if (view != null) {
            if (contentView != null) {
                contentView.addView(view);
            }
        }
    }

    protected void createExtendView(String classPath) {
        if (StringVerifyUtil.isNotEmpty(classPath)) {
            // The class is looked up with parameter types Activity and SDKWebView and must
            // implement IExtendView, or the cast below throws.
            Object object = ObjectUtil.getObject(classPath, new Class<?>[]{Activity.class, SDKWebView.class},
                    new Object[]{getActivity(), sdkWebView});

            if (object != null) {
                extendView = (IExtendView) object;
                if (contentView != null) {
                    contentView.addView(extendView);
                }
            }
        }
    }

    @Override
    public void createSDKWebView() {
        // WEBVIEW_TAG selects which pooled web view is reused; without a bundle the empty key is
        // passed.
        String key = dataBundle == null ? "" : dataBundle.getStringData("WEBVIEW_TAG");

        sdkWebView = WebViewPool.getInstance().getWebView(mActivity, key);
        sdkWebView.setProgressBar(progressBar);
        sdkWebView.setWebviewScroolCallback(this);

        if (options.isTransparent()) {
            sdkWebView.setBackgroundColor(Color.TRANSPARENT);
            findViewById(ResourceUtils.getResourceId(getContext(), "webview_container")).setBackgroundColor(Color.TRANSPARENT);
            this.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // 没有透明背景的情况下设置背景色
            ScreenAdaptUtil.fillNorchAreaWhiteColor(mActivity, this);
        }

        // JS data is set up before the web view is added to contentView, so any interface is
        // registered before the view enters the layout.
        initJSData();

        if (contentView != null) {
            contentView.addView(sdkWebView);
        }
    }

    protected void initExtendView() {
        if (dataBundle != null) {
            String classPath = dataBundle.getStringData("EXTEND_VIEW_PATH");
            createExtendView(classPath);

            if (sdkWebView != null && extendView != null) {
                sdkWebView.setExtendView(extendView);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When canHideDialog reports that it hid something, the back press is consumed and no
        // navigation happens.
        if (sdkWebView == null) {
            return;
        }
        sdkWebView.canHideDialog(hidden -> {
            if (hidden) {
                return;
            }
            if (sdkWebView != null && sdkWebView.canGoBack()) {
                sdkWebView.goBack();
            } else if (CommonUtils.isValidActivity(getActivity())) {
                // 是否退出Activity
                if (options.isBackToFinish()) {
                    getActivity().finish();
                }
            }
        });
    }
}
