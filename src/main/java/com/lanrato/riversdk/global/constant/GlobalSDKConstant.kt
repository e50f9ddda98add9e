/*
 * Holds the global SDK's constants. These are fully qualified class names for the login, purchase
 * and web views, a log tag, the injected JavaScript method name, and storage paths. The storage
 * paths are computed once, when the companion object first loads.
 */
package com.lanrato.riversdk.global.constant

import android.os.Environment

import com.lanrato.riversdk.core.constant.SDKConstant

class GlobalSDKConstant : SDKConstant() {

    companion object {
        /**
         * These class names are plain strings, so moving or renaming a view class is not caught at
         * compile time.
         */
        const val LOGIN_VIEW_PATH = "com.lanrato.riversdk.global.login.view.GlobalLoginContentView"
        const val LOGIN_VIEW_V2_PATH = "com.lanrato.riversdk.global.login.view.GlobalLoginContentViewV2"
        const val PURCHASE_VIEW_PATH = "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView"

        const val FB_SECRETKEY = "YOUR_FB_SECRET_KEY"

        const val LOG_TAG = "RiverSDK_GLOBAL"

        const val WEBCONTENTVIEW_CLASS_PATH = "com.lanrato.riversdk.global.webview.view.GlobalWebContentView"
        const val WEBCONTENTVIEWV2_CLASS_PATH = "com.lanrato.riversdk.global.webview.view.GlobalWebContentViewV2"
        const val WEBVIEW_JS_METHOD_PATH = "com.lanrato.riversdk.global.webview.model.GlobalJSMethod"
        const val WEBVIEW_ACTIVITY_PRESENTER_CLASS_PATH = "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter"
        const val WEBVIEW_INJECT_JS_METHOD_NAME = "sdkCtrl"

        var SDCARD_PATH: String? = Environment.getExternalStorageDirectory().absolutePath
        /**
         * ROOT_PATH is built from SDCARD_PATH only at initialization, so a later reassignment of
         * SDCARD_PATH leaves ROOT_PATH unchanged. If SDCARD_PATH were null here, the concatenation
         * would yield "null/Android/data/global37".
         */
        var ROOT_PATH = SDCARD_PATH + "/Android/data/global37"
    }

}
