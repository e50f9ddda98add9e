/*
 * Holds a result code, meant to match the constants below, together with an optional purchase
 * token.
 */
package com.lanrato.riversdk.core.purchase.model

data class EapInAppMsgsResult(val code :Int ,val purchaseToken:String? ) {

    companion object {
        /**
         * 没有需要处理的内容
         */
        const val NO_ACTION_NEEDED = 0
        /**
         * EAP UI 显示时更新了订阅状态
         */
        const val SUBSCRIPTION_STATUS_UPDATED = 1
        /**
         * 订阅管理CTA按钮被点击，然后导航到应用商店
         */
        const val NAVIGATE_TO_DEV_APP_STORE = 2
    }


}
