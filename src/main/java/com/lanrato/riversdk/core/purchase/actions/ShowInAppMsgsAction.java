/*
 * Asks the purchase handler to check for and show in-app messages on the chain's Activity, then
 * ends the chain with the handler's outcome as the result. Each callback maps to one finished
 * call: cancel gives -1, success gives 1 with the EapInAppMsgsResult wrapped in a PurchaseResult,
 * and failures give status 0 with the handler's code.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.EapInAppMsgsResult;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.Map;

/**
 * EAP-显示IAP消息对话框
 */
public class ShowInAppMsgsAction extends PurchaseNameAction<Object, PurchaseResult<EapInAppMsgsResult>> {

    public static final String TAG = "ShowInAppMsgsAction";

    public ShowInAppMsgsAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, Object params) {
        LogHelper.i(TAG, "showInAppMsgs run.");
        final ActionChain realChain = (ActionChain) chain;
        try {
            // The chain's context must be an Activity; a failed cast or a synchronous handler
            // exception ends the chain through exceptionCallback with 20090.
            final Activity activity = (Activity) realChain.getContext();
            realChain.purchaseHandler.checkShowInAppMessages(activity, new PurchaseListener<EapInAppMsgsResult>() {
                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "showInAppMessages onCancel.");
                    realChain.finished(TAG, -1, -1, "CANCEL", null);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // onFailure reuses onError with null params, so both failure kinds end the
                    // chain the same way.
                    onError(errorCode, errorMsg, null);
                }

                @Override
                public void onSuccess(EapInAppMsgsResult result) {
                    LogHelper.i(TAG, "showInAppMessages onSuccess status:" + result.getCode());
                    PurchaseResult<EapInAppMsgsResult> purchaseResult = new PurchaseResult<>(1, 1, "SUCCESS", true, result);
                    // The result is stored before finished is called, with status 1, code 1 and
                    // marked as dealt.
                    setPurchaseResult(purchaseResult);
                    realChain.finished(TAG, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onError(int resultCode, String resultMsg, Map<String, Object> params) {
                    LogHelper.w(TAG, "showInAppMessages onError statusCode = " + resultCode + " errorMsg = " + resultMsg);
                    realChain.finished(TAG, 0, resultCode, resultMsg, params);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            exceptionCallback(realChain.getContext(), realChain, TAG, 20090, e);
        }
    }

}
