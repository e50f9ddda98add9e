/*
 * Base for the web screen's content, which receives activity lifecycle calls. It forwards each
 * call first to an optional IActivityPresenter created by reflection, then to the SDKWebView. The
 * constructor reads the presenter class path and WebviewOptions from the DataBundle. Subclasses
 * must create sdkWebView and call initJSData. onCreate loads the bundle's URL, and onDestroy
 * releases the web view and nulls it so later calls skip it. Scroll callbacks from the web view
 * show or hide the extend view.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.core.util.ObjectUtil;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;

public abstract class IContentView extends IView implements SDKWebView.WebviewScroolCallback {
    public static final String TAG = "IContentView";

    protected SDKWebView sdkWebView;
    protected SDKJSMethod sdkJSMethod;

    protected IActivityPresenter activityPresenter;
    protected DataBundle dataBundle;
    protected IExtendView extendView;
    protected WebviewOptions options;

    public IContentView(Activity activity, DataBundle dataBundle) {
        super(activity);

        this.dataBundle = dataBundle;
        createActivityPresenter();

        // Missing options fall back to a default WebviewOptions, so options is never null after
        // construction.
        options = (WebviewOptions) dataBundle.getParcelableData("WEBVIEW_OPTIONS");
        if (options == null) {
            options = new WebviewOptions();
        }
    }

    /**
     * 实例化Activity回调类
     */
    protected void createActivityPresenter() {
        if (dataBundle == null) {
            return;
        }

        String presenterCalssPath = dataBundle.getStringData("ACTIVITY_PRESENTER_CLASS_PATH");
        if (StringVerifyUtil.isNotEmpty(presenterCalssPath)) {
            // The class named under ACTIVITY_PRESENTER_CLASS_PATH must implement
            // IActivityPresenter, or the cast throws. A failed lookup leaves activityPresenter
            // null, and all forwarding to it is skipped.
            Object object = ReflectUtil.getObject(presenterCalssPath);

            if (object != null) {
                activityPresenter = (IActivityPresenter) object;
            }
        }
    }

    public IActivityPresenter getActivityPresenter() {
        return activityPresenter;
    }

    public IExtendView getExtendView() {
        return extendView;
    }

    public SDKJSMethod getSdkJSMethod() {
        return sdkJSMethod;
    }

    public SDKWebView getSdkWebView() {
        return sdkWebView;
    }

    public WebviewOptions getWebviewOptions() {
        return options;
    }

    /**
     * addChild
     *
     * @param child view
     */
    public abstract void addChild(View child);

    /**
     * 创建 SDKWebView
     */
    public abstract void createSDKWebView();

    protected void initJSData() {
        if (sdkWebView != null && dataBundle != null) {
            String classPath = dataBundle.getStringData("JS_METHOD_CLASS_PATH");
            String tag = dataBundle.getStringData("INJECT_OBJECT_NAME");

            // An interface already registered under tag is reused as sdkJSMethod when it is an
            // SDKJSMethod, instead of a second one being registered.
            if (sdkWebView.existJavascriptInterface(tag)) {
                Object object = sdkWebView.getJavascriptInterface(tag);
                if (object instanceof SDKJSMethod) {
                    sdkJSMethod = (SDKJSMethod) object;
                }
            } else if (StringVerifyUtil.isNotEmpty(classPath) || StringVerifyUtil.isNotEmpty(tag)) {
                Object object = ObjectUtil.getObject(classPath);
                if (object != null) {
                    sdkJSMethod = (SDKJSMethod) object;
                    sdkJSMethod.setWebView(sdkWebView);
                    sdkWebView.addJavascriptInterface(sdkJSMethod, tag);
                }
            }
        }
    }


    /**
     * 加载URL
     *
     * @param url webview url
     */
    public void loadUrl(String url) {

        LogHelper.i(TAG, "loadUrl url = " + url);
        // An empty URL closes the screen: the web view is destroyed and the activity finished. So
        // onCreate with no URL in the bundle ends the activity.
        if (StringVerifyUtil.isEmpty(url)) {
            onDestroy(getActivity());
            getActivity().finish();
            return;
        }

        if (sdkWebView != null) {
            sdkWebView.load(url);
        }
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activityPresenter != null) {
            // The presenter sees the result before the web view, the same order used by the other
            // lifecycle forwards.
            activityPresenter.onActivityResult(activity, requestCode, resultCode, data);
        }

        if (sdkWebView != null) {
            sdkWebView.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (sdkWebView != null && sdkWebView.canGoBack()) {
            sdkWebView.goBack();
        } else if (CommonUtils.isValidActivity(getActivity())) {
            if (options.isBackToFinish()) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCreate(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onCreate(activity);
        }

        if (dataBundle != null) {
            String url = dataBundle.getStringData("URL");
            loadUrl(url);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onDestroy(activity);
        }

        if (sdkWebView != null) {
            // Nulling the field makes the null checks in later calls such as onPause, onResume and
            // loadUrl skip the destroyed web view.
            sdkWebView.onDestroy();
            sdkWebView = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new DataBundle built from the new intent's extras shadows the field, which keeps the
        // original bundle. Unlike onCreate, an empty URL here is ignored rather than closing the
        // activity.
        DataBundle dataBundle = new DataBundle();
        dataBundle.putBundle(intent.getExtras());
        if (StringVerifyUtil.isNotEmpty(dataBundle.getStringData("URL"))) {
            loadUrl(dataBundle.getStringData("URL"));
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onPause(activity);
        }
        if (sdkWebView != null) {
            sdkWebView.onPause();
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onResume(activity);
        }
        if (sdkWebView != null) {
            sdkWebView.onResume();
        }
    }

    /**
     * Scrolling down shows the extend view and scrolling up hides it. Both do nothing when no
     * extend view was created.
     */
    @Override
    public void onScrollDown() {
        if (extendView != null) {
            extendView.show();
        }
    }

    @Override
    public void onScrollUp() {
        if (extendView != null) {
            extendView.hide();
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onStart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onStop(activity);
        }

    }
}
