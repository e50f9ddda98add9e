/*
 * Login presenter for the Korean privacy dialog that adds event reporting to the base presenter.
 * Each method sends one event to RiverDataMonitor under the custom_sdk_ui category, with the
 * pressed button in the "button" field.
 */
package com.lanrato.riversdk.global.login.presenter

import com.lanrato.riversdk.core.monitor.RiverDataMonitor

/**
 * 描述：韩国网络法弹窗逻辑处理
 */
class KoreaPrivacyLoginPresenter : GlobalLoginPresenter() {

    /**
     * 韩国网络法弹窗点击事件上报
     *
     */
    fun trackShowKoreaPrivacy(buttonValue: String) {
        val map = HashMap<String, Any?>(4).apply {
            put(
                "button",
                buttonValue
            )
        }
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_ui",
            "privacy_kr_dialog",
            map
        )
    }

    /**
     * Same payload as trackShowKoreaPrivacy, but reported under pre_loginview instead of
     * privacy_kr_dialog.
     */
    fun trackShowKoreaPrivacyLoginDialog(buttonValue: String) {
        val map = HashMap<String, Any?>(4).apply {
            put("button", buttonValue)
        }
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_ui",
            "pre_loginview",
            map
        )
    }

}
