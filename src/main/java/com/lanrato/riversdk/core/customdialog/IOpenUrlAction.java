/*
 * Callback the host supplies to open URLs for the popup feature. CustomDialogManager calls
 * openWebview for webview configs and passes the options in the Bundle under the key
 * WEBVIEW_OPTIONS.
 */
package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.os.Bundle;

public interface IOpenUrlAction {
    /**
     * 打开 webview，由实现方决定使用哪个 webview
     * @param activity
     * @param url
     * @param appendReportParams
     * @param appendCommonParams 是否附加通用参数
     * @param bundle
     */
    void openWebview(Activity activity, String url, boolean appendReportParams, boolean appendCommonParams, Bundle bundle);

    /**
     * 使用浏览器打开
     * @param activity
     * @param url
     * @param appendReportParams
     * @param appendCommonParams 是否附加通用参数
     */
    void openBrowser(Activity activity, String url, boolean appendReportParams, boolean appendCommonParams);
}
