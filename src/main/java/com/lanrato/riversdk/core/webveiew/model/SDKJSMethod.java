/*
 * Acts as a JavaScript bridge object. Page script calls callSDKMethodWithParameters with a method
 * name and a string, the call is posted to the current activity's UI thread, and invokeMethod runs
 * the same-named one-String method of the runtime class by reflection. The web view is held weakly
 * and is set through setWebView.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class SDKJSMethod {
    public final static String TAG = "SDKJSMethod";
    /**
     * Null until setWebView runs, so getWebView needs that call first; get() then returns null
     * once the view has been collected.
     */
    public WeakReference<SDKWebView> mWebViewWF;
    private DataBundle extraData;

    @JavascriptInterface
    public void close() {

    }

    @JavascriptInterface
    public void callSDKMethodWithParameters(final String methodName, final String params) {
        // Without a current activity the call is dropped; otherwise the method runs on the UI
        // thread instead of the bridge thread that delivers JavaScript calls.
        if (getActivity() != null) {
                  getActivity().runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          invokeMethod(methodName, params);
                      }
                  });
        }
    }

    public Activity getActivity() {
        return RiverSDKApplicationProxy.getCurrentActivity();
    }

    public DataBundle getExtraData() {
        return extraData;
    }

    public SDKWebView getWebView() {
        return mWebViewWF.get();
    }

    public void invokeJSMethod(String JSMethodname, String params) {
        if (getWebView() != null && getWebView() instanceof SDKWebView) {
            getWebView().invokeJSMethod(JSMethodname, params, null);
        }
    }

    public void  invokeMethod(String methodName, String params) {
        LogHelper.i(TAG, "invokeMethod methodName = " + methodName + " params = " + params);
        if (StringVerifyUtil.isEmpty(methodName)) {
            return;
        }
        // Lookup first tries a method of any access declared on this.getClass(), then a public one
        // that may be inherited, so methodName "foo" runs a subclass's foo(String) with params;
        // failures are printed and nothing is returned.
        Method method = null;
        try {
            //支持私有方法
            method = this.getClass().getDeclaredMethod(methodName, String.class);
            method.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            try {
                // 支持公共方法
                method = this.getClass().getMethod(methodName, String.class);
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }

        if (method != null) {
            try {
                method.invoke(this, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void setExtraData(DataBundle extraData) {
        this.extraData = extraData;
    }

    public void setWebView(SDKWebView SDKWebView) {
        mWebViewWF = new WeakReference<>(SDKWebView);
    }
}
