/*
 * Gates the subscription flow on store support: it asks the purchaseHandler whether subscriptions
 * are available and lets the chain move on only when the answer is 1. The initParams object is not
 * inspected; it is logged and then handed unchanged to the next action through proceed. The
 * listener's initStart/initEnd pair brackets the check, and 20000 is the listener and finish code
 * for every failure.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.Map;

/**
 * Description:订阅类的商品初始化action
 */
public class SubsInitAction extends PurchaseNameAction<Object, PurchaseResult<Integer>> {

    public static final String TAG = "SubsInitAction";

    public SubsInitAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, final Object initParams) {
        LogHelper.i(TAG, "subsInit params:" + StringVerifyUtil.objectToString(initParams));
        final ActionChain actionChain = (ActionChain) chain;
        if (actionChain.actionListener != null) {
            // Listener events carry the chain's purchaseInfo rather than initParams.
            actionChain.actionListener.initStart(actionChain.purchaseInfo);
        }
        try {
            actionChain.purchaseHandler.isSubscriptionsSupported(actionChain.getContext(), new PurchaseListener<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    if (actionChain.actionListener != null) {
                        // initEnd reports SUCCESS as soon as the store answers, even when that
                        // answer then ends the chain as unsupported.
                        actionChain.actionListener.initEnd(1, "SUCCESS", actionChain.purchaseInfo);
                    }
                    // Example: a result of 1 proceeds with initParams; 0 or any other value
                    // finishes with status 0, code 20000 and the localized
                    // r1_gp_subscriptions_are_not_available text.
                    if (integer == 1) {
                        actionChain.proceed(initParams);
                    } else {
                        String errorMsg = ResourceUtils.getString(actionChain.getContext(), "r1_gp_subscriptions_are_not_available");
                        actionChain.finished(TAG, 0, 20000, errorMsg, null);
                    }
                }

                @Override
                public void onError(int code, String errorMsg, Map<String, Object> otherParams) {
                    LogHelper.e(TAG, "isSubscriptionsSupported onError code:" + code + " msg:" + errorMsg);
                    if (actionChain.actionListener != null) {
                        actionChain.actionListener.initEnd(20000, errorMsg, actionChain.purchaseInfo);
                    }
                    // The chain keeps the store's code and otherParams, while the listener is
                    // given 20000.
                    actionChain.finished(TAG, 2, code, errorMsg, otherParams);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "isSubscriptionsSupported onCancel");
                    if (actionChain.actionListener != null) {
                        actionChain.actionListener.initEnd(20000, "CANCEL", actionChain.purchaseInfo);
                    }
                    actionChain.finished(TAG, -1, -1, "CANCEL", null);
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    LogHelper.e(TAG, "isSubscriptionsSupported onFailure code:" + code + " msg:" + errorMsg);
                    if (actionChain.actionListener != null) {
                        actionChain.actionListener.initEnd(20000, errorMsg, actionChain.purchaseInfo);
                    }
                    actionChain.finished(TAG, 0, code, errorMsg, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (actionChain.actionListener != null) {
                actionChain.actionListener.initEnd(20000, e.toString(), actionChain.purchaseInfo);
            }
            // Exceptions thrown synchronously by isSubscriptionsSupported are reported under TAG
            // with 20000.
            exceptionCallback(actionChain.getContext(),
                    actionChain, TAG, 20000, e);
        }
    }
}
