/*
 * Rewrites a purchase error message when it carries a Samsung error code with a mapped string
 * resource. onProcess splits params["msg"] through ErrorMsgHandler. If no code is found, the raw
 * message goes to dialogParams.content. Otherwise the parsed code selects a resource from
 * ssPurchaseErrorTipsArray, and params["msg"] becomes the tagged localised text.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.msg

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog
import com.lanrato.riversdk.core.util.ErrorMsgHandler

class SamsungMsgProcesser(context: Context?) :
    MsgProcesser {
    /**
     * Unlike the other processors, this table is a public var, so outside code can replace or
     * extend the mapping.
     */
    var ssPurchaseErrorTipsArray: SparseArray<String> = SparseArray(4)
    private var appContext: Context? = context?.applicationContext

    companion object {
        // 用户取消支付
        const val IAP_PAYMENT_IS_CANCELED = 1
        /**
         * 1 - 1010 evaluates to -1009, and the next two constants are -1010 and -1011, so these
         * three mapped codes are negative.
         */
        const val IAP_ERROR_IOEXCEPTION_ERROR = 1 - 1010 //, 生成订单时发生了IOException，请重新发起支付流程
        const val IAP_ERROR_SOCKET_TIMEOUT = 1 - 1011 //, 生成订单时SO_TIMEOUT 失败
        const val IAP_ERROR_CONNECT_TIMEOUT = 1 - 1012 //, 生成订单时CONN_TIMEOUT 失败
    }

    init {
        ssPurchaseErrorTipsArray.put(IAP_PAYMENT_IS_CANCELED, "r1_gp_user_canceled")
        ssPurchaseErrorTipsArray.put(IAP_ERROR_IOEXCEPTION_ERROR, "r1_gp_purchase_error")
        ssPurchaseErrorTipsArray.put(IAP_ERROR_SOCKET_TIMEOUT, "r1_gp_purchase_error")
        ssPurchaseErrorTipsArray.put(IAP_ERROR_CONNECT_TIMEOUT, "r1_gp_purchase_error")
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
        // Here 227 marks a failed parse. A code string that parses to 227 also ends processing at
        // the check below.
        var purchaseError = 227
        try {
            purchaseError = platErrorCodeStr!!.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (purchaseError == 227) {
            return
        }

        // Only codes 1, -1009, -1010 and -1011 have entries; any other code yields null from
        // SparseArray.
        val stringId = ssPurchaseErrorTipsArray[purchaseError]
        if (StringVerifyUtil.isEmpty(stringId)) {
            return
        }
        var detailMsg = ResourceUtils.getString(appContext, stringId)

        // For example, platType "A", code 1 and text T for r1_gp_user_canceled give "[A][1]T".
        detailMsg = "[" + platType + "][" + purchaseError + "]" + (
                if (!TextUtils.isEmpty(detailMsg)) detailMsg else platErrorMsg
                )
        params["msg"] = detailMsg
    }
}
