/*
 * Presenter contract with three callbacks, each given the SDKWebView: creation, URL loading and
 * disposal.
 */
package com.lanrato.riversdk.core.webveiew.model;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

public interface IWebviewPresenter {
    void onCreate(SDKWebView sdkWebView);
    void loadUrl(SDKWebView sdkWebView, String url);
    void onDispose(SDKWebView sdkWebView);

}
