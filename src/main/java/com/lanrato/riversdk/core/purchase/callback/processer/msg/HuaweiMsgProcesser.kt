/*
 * Rewrites a purchase error message when it contains a Huawei error code that has a mapped string
 * resource. onProcess splits params["msg"] with ErrorMsgHandler into platform type, code and
 * message. The code is parsed and looked up in purchaseErrorTips, and a hit replaces params["msg"]
 * with "[type][code]" followed by the localised text. Unrecognised messages are copied to the
 * dialog as they are.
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
 *@desc 华为支付错误消息处理器
 */
class HuaweiMsgProcesser(context: Context?) :
    MsgProcesser {
    private val appContext = context?.applicationContext

    companion object {
        const val ORDER_STATE_CANCEL = 60000
        const val ORDER_PRODUCT_OWNED = 60051
        const val ORDER_PRODUCT_NOT_OWNED = 60052
        const val ORDER_STATE_NET_ERROR = 60005
        const val ORDER_STATE_PRODUCT_COUNTRY_NOT_SUPPORTED = 60007
        const val ORDER_ACCOUNT_AREA_NOT_SUPPORTED = 60054
        const val NOT_SUPPORT = 70000
    }

    /**
     * The capacity of 4 is only an initial size; SparseArray grows to hold all seven entries added
     * in init.
     */
    private val purchaseErrorTips = SparseArray<String>(4)

    init {
        purchaseErrorTips.put(ORDER_STATE_CANCEL, "r1_gp_user_canceled")
        purchaseErrorTips.put(ORDER_PRODUCT_OWNED, "r1_gp_item_already_owned")
        purchaseErrorTips.put(ORDER_PRODUCT_NOT_OWNED, "ORDER_PRODUCT_OWNED")
        purchaseErrorTips.put(ORDER_STATE_NET_ERROR, "r1_gp_purchase_error")
        purchaseErrorTips.put(
            ORDER_STATE_PRODUCT_COUNTRY_NOT_SUPPORTED,
            "r1_gp_item_unavailable"
        )
        purchaseErrorTips.put(ORDER_ACCOUNT_AREA_NOT_SUPPORTED, "r1_gp_item_unavailable")
        purchaseErrorTips.put(NOT_SUPPORT, "r1_gp_item_unavailable")
    }

    override fun onProcess(
        dialogParams: PurchaseErrorTipDialog.DialogParams,
        statusCode: Int,
        params: MutableMap<String, String>
    ) {
        val errorMsg = params["msg"]

        // Only this no-code branch writes dialogParams; the branch that finds a code updates
        // params alone.
        val findPlatErrorCode = ErrorMsgHandler.findPlatErrorCode(errorMsg)
        if (findPlatErrorCode == null) {
            dialogParams.content = errorMsg
            return
        }

        val platType = findPlatErrorCode[0]
        val platErrorCodeStr = findPlatErrorCode[1]
        val platErrorMsg = findPlatErrorCode[2]
        var purchaseError = -127
        try {
            // A null code string makes !! throw. The catch absorbs this like a format error, so
            // purchaseError stays -127.
            purchaseError = platErrorCodeStr!!.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (purchaseError == -127) {
            return
        }

        // Codes not put in init have no entry, so SparseArray returns null here.
        val stringId = purchaseErrorTips[purchaseError]
        if (StringVerifyUtil.isEmpty(stringId)) {
            return
        }
        var detailMsg = ResourceUtils.getString(appContext, stringId)

        // For example, platType "A", code 60000 and text T for r1_gp_user_canceled give
        // "[A][60000]T". An empty text falls back to the platform message.
        detailMsg = "[" + platType + "][" + purchaseError + "]" + (
                if (!TextUtils.isEmpty(detailMsg)) detailMsg else platErrorMsg
                )
        params["msg"] = detailMsg
    }

}
