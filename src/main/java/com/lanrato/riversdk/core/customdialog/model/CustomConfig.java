/*
 * Custom dialog config from the server (sdkDialog/getInfo): a dialog shown after showDelay ms, or a
 * web page.
 */
package com.lanrato.riversdk.core.customdialog.model;

public class CustomConfig {
    private DialogParams dialogParams;
    private WebviewParams webviewParams;
    private long showDelay;

    public DialogParams getDialogParams() {
        return dialogParams;
    }

    public WebviewParams getWebviewParams() {
        return webviewParams;
    }

    public long getShowDelay() {
        return showDelay;
    }
}
