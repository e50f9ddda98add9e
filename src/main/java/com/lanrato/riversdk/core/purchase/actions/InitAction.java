/*
 * Initialises the purchase handler with the platform config, as the first step of a purchase
 * chain. It is the only action here whose success calls proceed, handing the handler's Integer to
 * the next action, instead of ending the chain. Failure, cancel, error and an exception each end
 * the chain. The optional ActionListener gets initStart and then initEnd, with purchaseInfo
 * attached. Every failing initEnd uses code 20000.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.Map;

/**
 * 说明：初始化
 */
public class InitAction extends PurchaseNameAction<PlatformInfo.PlatformConfig, PurchaseResult<Integer>>{
    public static final String TAG = "InitAction";

    public InitAction(String name) {
        super(name);
    }

    @Override
    public void run(final Chain chain, PlatformInfo.PlatformConfig config) {
        LogHelper.i(TAG, "init config:" + StringVerifyUtil.objectToString(config));

        final ActionChain actionChain = (ActionChain)chain;

        if(actionChain.actionListener != null) {
            actionChain.actionListener.initStart(actionChain.purchaseInfo);
        }

        // A null config ends the chain with status 0 and code 20000, before purchaseHandler is
        // touched.
        if(config == null) {
            LogHelper.w(TAG, "can't not start purchase! " + "the params is null!");

            if(actionChain.actionListener != null) {
                actionChain.actionListener.initEnd(20000, "can't not start purchase! "
                        + "the params is null!", actionChain.purchaseInfo);
            }

            actionChain.finished(TAG, 0, 20000
                    , "can't not start purchase! " + "the params is null!", null);
            return;
        }

        try {
            // Unlike the other actions, the context is passed as it is, without a cast to
            // Activity.
            actionChain.purchaseHandler.init(actionChain.getContext(), config, new PurchaseListener<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    LogHelper.i(TAG, "init onSuccess!!");

                    if(actionChain.actionListener != null) {
                        actionChain.actionListener.initEnd(1, "SUCCESS", actionChain.purchaseInfo);
                    }
                    // The Integer becomes the input of the next action in the chain. Nothing is
                    // stored as this action's PurchaseResult.
                    actionChain.proceed(integer);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogHelper.w(TAG, "init onFailure statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if(actionChain.actionListener != null) {
                        actionChain.actionListener.initEnd(20000, errorMsg, actionChain.purchaseInfo);
                    }
                    // finished gets the handler's statusCode, while the listener gets 20000.
                    actionChain.finished(TAG, 0, statusCode, errorMsg, null);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "init onCancel");
                    if(actionChain.actionListener != null) {
                        actionChain.actionListener.initEnd(20000, "CANCEL", actionChain.purchaseInfo);
                    }
                    // For a cancel, both the status and the payment code are -1.
                    actionChain.finished(TAG, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> extendMsg) {
                    LogHelper.w(TAG, "init onError statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if(actionChain.actionListener != null) {
                        actionChain.actionListener.initEnd(20000, errorMsg, actionChain.purchaseInfo);
                    }
                    // Here extendMsg is passed on to finished, with status 2.
                    actionChain.finished(TAG, 2, statusCode, errorMsg, extendMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if(actionChain.actionListener != null) {
                actionChain.actionListener.initEnd(20000, e.toString(), actionChain.purchaseInfo);
            }
            // An exception thrown synchronously by init ends the chain with status 2, code 20000
            // and exception details in EXT_MSG.
            exceptionCallback(actionChain.getContext(), actionChain, TAG, 20000, e);
        }
    }
}
