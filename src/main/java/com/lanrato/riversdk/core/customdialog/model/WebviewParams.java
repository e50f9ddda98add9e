/*
 * Web page a custom dialog config opens instead of a dialog; the flags are "1" for on: transparent
 * background, back closes it, toolbar hidden, login needed, common parameters appended to the URL.
 */
package com.lanrato.riversdk.core.customdialog.model;

public class WebviewParams {
    private String url;
    private String transparent;
    private String backToFinish;
    private String hideToolbar;
    private String needLogin;
    private String appendParams;

    public String getUrl() {
        return url;
    }

    public String getTransparent() {
        return transparent;
    }

    public String getBackToFinish() {
        return backToFinish;
    }

    public String getHideToolbar() {
        return hideToolbar;
    }

    public String getNeedLogin() {
        return needLogin;
    }

    public String getAppendParams() {
        return appendParams;
    }
}
