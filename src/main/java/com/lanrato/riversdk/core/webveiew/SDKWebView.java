/*
 * Sets up a WebView for SDK pages. initSetting enables JavaScript, DOM storage, cookies, zoom and
 * mixed content, and SDKWebChromeClient and SDKWebViewClient are attached, optionally with a
 * progress bar or progress dialog. JavaScript interfaces added through this view are mirrored in a
 * map so they can be queried later. Back navigation asks the page first: goBackPage calls the
 * page's hideDialog function through canReturn and invokeJSMethod, and goes back in history only
 * when the answer is false. When a presenter is set, it is told about creation, each loadUrl and
 * disposal. onDestroy tears the view down in a fixed order ending with destroy().
 */
package com.lanrato.riversdk.core.webveiew;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.webveiew.model.IWebviewPresenter;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

import java.util.HashMap;
import java.util.Map;

public class SDKWebView extends WebView {

    public static final String TAG = "SDKWebView";
    /**
     * Name of the page-side function that is asked whether the phone's back action should be
     * intercepted; used by canReturn(JSMethodCallback).
     */
    private static final String JSMETHOD_PHONE_RETURNFN = "phoneReturnFn";
    //WebView 内部返回事件的钩子
    private static final String JSMETHOD_HIDE_DIALOG = "hideDialog";

    protected IWebviewPresenter mPresenter;

    protected Context mContext;
    protected SDKWebChromeClient webChromeClient;
    protected SDKWebViewClient webViewClient;
    /**
     * Mirror of the interfaces passed to addJavascriptInterface, keyed by JavaScript name. A
     * second add under the same name replaces the entry.
     */
    protected Map<String, Object> javascriptInterfaces = new HashMap<String, Object>();
    protected IExtendView extendView;

    public SDKWebView(Activity activity) {
        super(activity, null);
        // The wrapper, not the activity, is what init stores and hands to both clients. Its base
        // is set to the activity, so closePage can unwrap it and finish that activity.
        MutableContextWrapper context = new MutableContextWrapper(RiverSDKApplicationProxy.getContext());
        context.setBaseContext(activity);
        init(context, null, null);

        // The presenter hook runs after init, so settings and clients are already in place when it
        // receives the view.
        if (mPresenter != null) {
            mPresenter.onCreate(this);
        }
    }

    public SDKWebView(final MutableContextWrapper context) {
        this(context, null, null);
    }

    public SDKWebView(final MutableContextWrapper context, final ProgressBar progressBar) {
        this(context, progressBar, null);
    }

    public SDKWebView(final MutableContextWrapper context, final Dialog progressDialog) {
        this(context, null, progressDialog);
    }

    public SDKWebView(final MutableContextWrapper context, final ProgressBar progressBar, final Dialog progressDialog) {
        super(context, null);
        init(context, progressBar, progressDialog);

        if (mPresenter != null) {
            mPresenter.onCreate(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static final void removeJavascriptInterfaces(final WebView webView) {
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(final Object object, final String name) {
        super.addJavascriptInterface(object, name);
        // Recorded after the platform call, so existJavascriptInterface and getJavascriptInterface
        // reflect what was registered.
        javascriptInterfaces.put(name, object);
    }

    /**
     * 是否可以关闭
     *
     * @param jsMethodCallback
     */
    public void canHideDialog(final JSMethodCallback<Boolean> jsMethodCallback) {
        canReturn(JSMETHOD_HIDE_DIALOG, jsMethodCallback);
    }

    /**
     * <p>
     * phone的返回 是否拦截
     *
     * @param jsMethodCallback
     */
    public void canReturn(JSMethodCallback<Boolean> jsMethodCallback) {
        canReturn(JSMETHOD_PHONE_RETURNFN, jsMethodCallback);
    }

    public void closePage() {
        Context context = mContext;
        if (context != null){
            // A MutableContextWrapper built by the Activity constructor has the activity as its
            // base, so unwrapping one level reaches it. Any other kind of context leaves the page
            // open.
            if (context instanceof ContextWrapper){
                context = ((ContextWrapper)context).getBaseContext();
            }
            if (context instanceof Activity) {
                ((Activity)context).finish();
            }
        }
    }

    public boolean existJavascriptInterface(final String name) {
        return javascriptInterfaces.containsKey(name);
    }

    public IExtendView getExtendView() {
        return extendView;
    }

    public Object getJavascriptInterface(final String name) {
        return javascriptInterfaces.get(name);
    }

    public void goBackPage() {
        canHideDialog(new JSMethodCallback<Boolean>() {
            @Override
            public void onResult(Boolean canHide) {
                // true means the page handled the request itself, so no history navigation
                // happens. A page returning nothing yields the string null, which parses to false
                // and falls through to goBack.
                if (canHide) {
                    return;
                }

                if (SDKWebView.this.canGoBack()) {
                    SDKWebView.this.goBack();
                }
            }
        });
    }

    public void goForwardPage() {
        if (SDKWebView.this.canGoForward()) {
            SDKWebView.this.goForward();
        }
    }

    /**
     * 隐藏webview嵌入容器
     */
    public void hideNavigationContainer() {
        LogHelper.d(TAG, "hideNavigationContainer:" + this);
        // Searches the whole window's view tree, not just this view, for the view tagged
        // NavigationContainer. If none is found, nothing changes.
        View navigationContainer = this.getRootView().findViewWithTag("NavigationContainer");
        if (navigationContainer != null) {
            navigationContainer.setVisibility(View.GONE);
        }
    }

    protected void init(final Context context, final ProgressBar progressBar, final Dialog progressDialog) {
        mContext = context;
        this.initSetting();
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);

        // A progress bar goes to the chrome client and a progress dialog to the view client.
        // Either can be replaced later through setProgressBar or setProgressDialog.
        if (progressBar != null) {
            webChromeClient = new SDKWebChromeClient(context, progressBar);
        } else {
            webChromeClient = new SDKWebChromeClient(context);
        }
        this.setWebChromeClient(webChromeClient);

        if (progressDialog != null) {
            webViewClient = new SDKWebViewClient(context, progressDialog);
        } else {
            webViewClient = new SDKWebViewClient(context);
        }
        this.setWebViewClient(webViewClient);

        removeJavascriptInterfaces(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initSetting() {
        final WebSettings settings = this.getSettings();

        // Remote debugging of web contents is switched on only for debuggable builds. The call is
        // static, so it affects every WebView in the process.
        if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // webview从5.0开始默认不允许混合模式,https当中不能加载http资源,需要设置为兼容模式开启。
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookie acceptance is set per WebView, so this applies to this instance only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置缓存
        settings.setDomStorageEnabled(true);
        // 支持缩放
        settings.setSupportZoom(true);
        // 设置出现缩放工具
        settings.setBuiltInZoomControls(true);
        // 扩大比例的缩放
        settings.setUseWideViewPort(true);

        // 设置显示缩放按钮
        settings.setDisplayZoomControls(false);

        settings.setLoadWithOverviewMode(true);
        // 设置是否允许访问文件
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setMinimumFontSize(1);
    }


    public void invokeJSMethod(final String methodName, final String params, final JSMethodCallback jsMethodCallback) {
        LogHelper.i(TAG, "invokeJSMethod methodName = "+ methodName + " params =" + params);
        // A null or empty name is ignored, and the callback is then never called.
        if (StringVerifyUtil.isEmpty(methodName)) {
            return;
        }

        String params_ = params == null ? "" : params;
        // For example, methodName hideDialog with params "" gives javascript:hideDialog(). Params
        // are inserted verbatim, so string arguments must already be quoted.
        String url = "javascript:" + methodName + "(" + params_ + ")";
        LogHelper.i(TAG, "invokeJSMethod url = " + url);
        // The result arrives asynchronously as a JSON-encoded string, such as "true", or "null"
        // when the script returns nothing.
        evaluateJavascript(url, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                LogHelper.i(TAG, "invokeJSMethod onReceiveValue value = " + value);

                if (jsMethodCallback != null) {
                    jsMethodCallback.onResult(value);
                }
            }
        });
    }

    /**
     * 通用的loadUrl方法
     *
     * @param url
     */
    public void load(String url) {
        if (StringVerifyUtil.isNotEmpty(url)) {
            // The URL is stored as the view tag, so callers can read back what was last requested
            // through these helpers.
            this.setTag(url);
            this.loadUrl(url);
        } else {
            LogHelper.w(TAG, "loadUrl the url is empty!");
        }
    }

    /**
     * 通用的loadUrl方法
     *
     * @param url
     * @param additionalHttpHeaders
     */
    public void load(String url, HashMap<String, String> additionalHttpHeaders) {
        if (StringVerifyUtil.isNotEmpty(url)) {
            this.setTag(url);
            this.loadUrl(url, additionalHttpHeaders);
        } else {
            LogHelper.w(TAG, "loadUrl the url is empty!");
        }
    }

    /**
     * 通用的loadData方法
     *
     * @param data
     */
    public void loadData(String data) {
        if (StringVerifyUtil.isNotEmpty(data)) {
            // Here the tag holds the HTML itself, not a URL.
            this.setTag(data);
            this.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        } else {
            LogHelper.w(TAG, "loadData the data is empty!");
        }
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);

        // The presenter is notified after the platform load starts. Both overloads do this, and
        // the load helpers reach it through them.
        if (mPresenter != null) {
            mPresenter.loadUrl(this, url);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);

        if (mPresenter != null) {
            mPresenter.loadUrl(this, url);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent){
        if (webChromeClient != null) {
            // The host activity must relay its results here for the chrome client to receive them.
            webChromeClient.onActivityResult(activity,requestCode, resultCode, intent);
        }
    }

    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDispose(this);
        }

        if (this.webChromeClient != null) {
            this.webChromeClient.onDestroy();
        }

        // Loading an empty document unloads the current page before the view is detached and
        // destroyed.
        this.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        // WebView.destroy() expects the view to be out of the view hierarchy, so it is detached
        // first.
        if (this.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
        this.removeAllViews();
        this.stopLoading();
        this.getSettings().setJavaScriptEnabled(false);
        this.setWebChromeClient(null);
        this.setWebViewClient(null);
        this.clearHistory();
        this.freeMemory();

        // The view must not be used after destroy(). The client fields are cleared below so later
        // setProgressBar or setProgressDialog calls do nothing.
        this.destroy();
        this.webChromeClient = null;
        this.webViewClient = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.mGestureDetector != null) {
            // Because of the short-circuit ||, a gesture the detector consumes skips the WebView's
            // own handling; otherwise the WebView processes the event as usual.
            return (this.mGestureDetector.onTouchEvent(ev)) || super.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    public void reloadPage() {
        this.reload();
    }

    @Override
    public void removeJavascriptInterface(final String name) {
        super.removeJavascriptInterface(name);
        javascriptInterfaces.remove(name);
    }

    public void setExtendView(final IExtendView extendView) {
        this.extendView = extendView;
    }

    public void setProgressBar(ProgressBar progressBar) {
        if (webChromeClient != null) {
            webChromeClient.setMProgressBar(progressBar);
        }
    }

    public void setProgressDialog(final ProgressDialog progressDialog) {
        if (this.webViewClient != null) {
            // Replaces the dialog the view client holds. Nothing happens once onDestroy has
            // cleared the client.
            this.webViewClient.mProgressDialog = progressDialog;
        }
    }


    protected GestureDetector mGestureDetector;

    public void setWebviewScroolCallback(SDKWebView.WebviewScroolCallback webviewScroolCallback) {
        if (webviewScroolCallback != null) {
            // A new detector replaces any earlier one. Passing null keeps the previous callback
            // active.
            this.mGestureDetector = new GestureDetector(new CustomGestureDetector(webviewScroolCallback));
        }
    }


    public interface JSMethodCallback<T> {
        void onResult(T object);
    }
    
    protected class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private WebviewScroolCallback mCallback;

        public CustomGestureDetector(WebviewScroolCallback callback) {
            super();
            this.mCallback = callback;
        }

        /*
         * 参数解释： e1：第1个ACTION_DOWN MotionEvent e2：最后一个ACTION_MOVE
         * MotionEvent velocityX：X轴上的移动速度，像素/秒 velocityY：Y轴上的移动速度，像素/秒
         * 触屏手势:
         * 按下触屏、快速移动后松开即触发这个事件。该事件以一次ACTION_DOWN，多次ACTION_MOVE,一次ACTION_UP触发。
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Missing events and multi-touch flings are ignored and report nothing.
            if (e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            } else {
                try {
                    // e1 is the down event and e2 the last move, and screen Y grows downward. For
                    // example, going from Y 500 to Y 300 gives 200 > 20, an upward swipe, which is
                    // reported as onScrollDown.
                    if ((e1.getY() - e2.getY()) > 20) {
                        if (mCallback != null) {
                            mCallback.onScrollDown();
                        }
                        return false;
                    }else if((e1.getY() - e2.getY()) < -20){
                        if (mCallback != null) {
                            mCallback.onScrollUp();
                        }
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Every path returns false, so the fling is never consumed and onTouchEvent also
            // passes the event to the WebView.
            return false;
        }
    }

    public interface WebviewScroolCallback {
        void onScrollDown();
        void onScrollUp();
    }

    private void canReturn(final String jsMethodName, final JSMethodCallback<Boolean> jsMethodCallback) {
        invokeJSMethod(jsMethodName, "", new JSMethodCallback() {
            @Override
            public void onResult(Object shouldTerminate) {
                LogHelper.i(TAG, "SDKWebView canReturn shouldTerminate: " + shouldTerminate);
                //默认不会关闭
                try {
                    // For example, "true" parses to true, while "false" or "null" parse to false.
                    // Any value other than true, ignoring case, gives false.
                    jsMethodCallback.onResult(Boolean.parseBoolean(shouldTerminate.toString()));
                } catch (Exception e) {
                    // If reading the value throws, for example when it is null, the callback
                    // receives true, which goBackPage treats as handled by the page.
                    jsMethodCallback.onResult(true);
                }
            }
        });
    }

    private void syncCookie(){
        // Writes the cookies held in memory to persistent storage.
        CookieManager.getInstance().flush();
    }
}
