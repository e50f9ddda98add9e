/*
 * Debug logging gate: d forwards to LogHelper under tag WebViewLog only after init(true); logging
 * is off by default, and init(false) turns it off again.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import com.lanrato.riversdk.common.log.LogHelper;

public class WebViewLog {

    private static final String TAG = "WebViewLog";
    private static boolean enabled = false;
    public WebViewLog() {
    }


    public static void d(final String msg) {
        if (enabled) {
            LogHelper.d(TAG, msg);
        }
    }

    public static void init(boolean isDebug) {
        if (isDebug) {
            enabled = true;
        } else {
            enabled = false;
        }
    }
}
