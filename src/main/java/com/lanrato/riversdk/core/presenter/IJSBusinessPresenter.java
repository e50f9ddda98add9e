/*
 * Closes a WebView-hosted screen for subclasses. closeWebView first steps back through the
 * WebView's history, and it finishes the Activity only when no history remains or no WebView is
 * given.
 */
package com.lanrato.riversdk.core.presenter;

import android.app.Activity;
import android.webkit.WebView;

import com.lanrato.riversdk.core.purchase.manager.BasePurchaseBusinessImpl;
import com.lanrato.riversdk.core.purchase.manager.PurchaseBuinessHolder;

public class IJSBusinessPresenter {

    protected final BasePurchaseBusinessImpl purchaseBusiness = PurchaseBuinessHolder.getBusiness();

    public interface BusinessCallback {
        void onFinished(String platformCode, String orderIds);
    }

    public void closeWebView(Activity mActivity) {
        if( mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    public void closeWebView(Activity mActivity, WebView webView) {
        if( webView == null ) {
            closeWebView(mActivity);
        }else {
            // Going back takes priority over closing. With two pages behind the current one, the
            // first two calls go back and the third finishes the Activity.
            if( webView.canGoBack() ) {
                webView.goBack();
            }else {
                closeWebView(mActivity);
            }
        }
    }

}
