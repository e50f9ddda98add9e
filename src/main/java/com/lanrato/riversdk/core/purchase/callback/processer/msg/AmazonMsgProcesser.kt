/*
 * Rewrites a purchase error message when it carries a recognised Amazon error code. onProcess asks
 * ErrorMsgHandler to split params["msg"]. If nothing is found, the raw message becomes
 * dialogParams.content. Otherwise the code is looked up in purchaseErrorTips, and on a hit
 * params["msg"] is replaced by tagged, localised text.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.msg

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog
import com.lanrato.riversdk.core.util.ErrorMsgHandler

/**
 *@desc Amazon支付错误消息处理器
 */
class AmazonMsgProcesser(context: Context?) :
    MsgProcesser {
    private val appContext = context?.applicationContext

    companion object {
        // 已经购买过
        const val PURCHASE_FAILED_ALREADY_PURCHASED = 100031

        // 不支持此种sku或充值失败
        const val PURCHASE_FAILED_INVALID_SKU = 100032

        // 不支持此次充值
        const val PURCHASE_FAILED_NOT_SUPPORTED = 100033
    }

    /**
     * Maps platform error codes to string resource names; two codes share the generic
     * purchase-error text.
     */
    private val purchaseErrorTips = SparseArray<String>(4)

    init {
        purchaseErrorTips.put(PURCHASE_FAILED_ALREADY_PURCHASED, "r1_gp_purchase_error")
        purchaseErrorTips.put(PURCHASE_FAILED_INVALID_SKU, "r1_gp_item_unavailable")
        purchaseErrorTips.put(PURCHASE_FAILED_NOT_SUPPORTED, "r1_gp_purchase_error")
    }

    override fun onProcess(
        dialogParams: PurchaseErrorTipDialog.DialogParams,
        statusCode: Int,
        params: MutableMap<String, String>
    ) {
        val errorMsg = params["msg"]

        val findPlatErrorCode = ErrorMsgHandler.findPlatErrorCode(errorMsg)
        if (findPlatErrorCode == null) {
            dialogParams.content = errorMsg
            return
        }

        val platType = findPlatErrorCode[0]
        val platErrorCodeStr = findPlatErrorCode[1]
        val platErrorMsg = findPlatErrorCode[2]
        // -127 marks a code that could not be parsed. Integer.parseInt throws on null or
        // non-numeric text, the catch keeps -127, and the check below returns with msg unchanged.
        var purchaseError = -127
        try {
            purchaseError =
                Integer.parseInt(platErrorCodeStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (purchaseError == -127) {
            return
        }

        val stringId = purchaseErrorTips[purchaseError]
        if (StringVerifyUtil.isEmpty(stringId)) {
            return
        }
        var detailMsg = ResourceUtils.getString(appContext, stringId)

        // For example, platType "A", code 100032 and resolved text T give "[A][100032]T". If the
        // resource text is empty, the platform's own message takes T's place.
        detailMsg = "[" + platType + "][" + purchaseError + "]" + (
                if (!TextUtils.isEmpty(detailMsg)) detailMsg else platErrorMsg
                )
        params["msg"] = detailMsg
    }

}
