/*
 * Recognises the Google Play pre-registration reward purchase and decides whether it should still
 * be delivered. A purchase matches only when its product id equals the configured pre-register id
 * and its platform is Google Play. Delivery depends on the pre-register flags in UserInformation,
 * which PreRegisterPurchaseFilter sets, and on whether purchaseDao already records the reward as
 * received.
 */
package com.lanrato.riversdk.core.purchase.ooap.preregister

import android.content.Context
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.purchase.manager.PurchaseUtils
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.helper.BaseOOAPBusinessDeliverHelper

class PreRegisterHelper : BaseOOAPBusinessDeliverHelper() {

    private val logTag = "PreRegisterHelper"

    private val mockOrderIdPrefix = "PRE_REGISTER_"

    private val missPlatformOrderIdPrefix = "PLAT_PRE_REG_"

    override fun instanceOf(context: Context?, purchaseData: StorePurchaseData?): Boolean {
        var isPreRegisterPurchase = false

        if (purchaseData != null) {
            val preRegisterProductId = PurchaseUtils.getPreRegisterProductId(context)
            if (purchaseData.productId == preRegisterProductId && isGooglePlay(purchaseData.platform)) {
                isPreRegisterPurchase = true
            }
        }

        return isPreRegisterPurchase
    }

    private fun isGooglePlay(platform: PlatformInfo.Platform): Boolean {
        return platform == PlatformInfo.Platform.GOOGLEPLAY
    }

    override fun needDeliver(context: Context?, purchaseData: StorePurchaseData): Boolean {
        // Either flag lets the check continue: flagged and already rewarded gives false, flagged
        // and not rewarded gives true, and with neither flag set the user counts as not from
        // pre-registration and nothing is delivered.
        if (UserInformation.getInstance().isFromPreRegisterNotSet || UserInformation.getInstance().isFromPreRegister) {
            if (purchaseDao.isGetPreRegisterReward(context)) {
                LogHelper.i(logTag, "you had got the pre-register reward.")
                return false
            }
        } else {
            LogHelper.d(logTag, "用户不是来自于预注册！")
            return false
        }

        return true
    }

    override fun rewardType(): String {
        return "1"
    }

    override fun mockSDKOrderId(purchaseData: StorePurchaseData): String {
        return mockOrderIdPrefix + MD5Util.getMd5(purchaseData.originPurchaseData)
    }

    fun handleMissPlatformOrderId(preRegisterDatas: List<StorePurchaseData>?) {
        // 使用本地算法生成订单号，前缀避免与正常 platform orderId 重复
        if (!preRegisterDatas.isNullOrEmpty()) {
            preRegisterDatas.forEach {
                // Every purchase in the list gets its orderId overwritten, even one that already
                // had an id; PLAT_PRE_REG_ differs from the PRE_REGISTER_ prefix used by
                // mockSDKOrderId, so the two kinds of generated id stay apart.
                it.orderId = missPlatformOrderIdPrefix + MD5Util.getMd5(it.originPurchaseData)
                LogHelper.i(logTag, "handleMissPlatformOrderId purchaseData:${StringVerifyUtil.objectToString(it)}")
            }
        }
    }
}
