/*
 * Forwards purchase callbacks to the game's listener almost unchanged, for the older integration.
 * Error codes are passed through without remapping, and a cancel stays a cancel. Built through the
 * two-argument parent constructor, it has no purchase action, so the inherited
 * handlePurchaseFailed finishes nothing.
 */
package com.lanrato.riversdk.core.purchase.listener;

import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;

import java.util.Map;

/**
 * 旧版本接入方式的回调监听
 */
@Deprecated
public class OldPurchaseListenerWrapper extends PurchaseListenerWrapper {

    public OldPurchaseListenerWrapper(ActionChain actionChain, PurchaseListener listener) {
        super(actionChain, listener);
    }

    @Override
    public void onCancel() {
        // Unlike the parent, the cancel is not converted into onError with a mapped code.
        handlePurchaseFailed(-1, "取消", null);
        if (purchaseListener != null) {
            purchaseListener.onCancel();
        }
    }

    @Override
    public void onError(int errCode, String errMsg, Map unifyErrMap) {
        handlePurchaseFailed(errCode, errMsg, unifyErrMap);
        if (purchaseListener != null) {
            purchaseListener.onError(errCode, errMsg, unifyErrMap);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        handlePurchaseFailed(code, msg, null);
        if (purchaseListener != null) {
            purchaseListener.onFailure(code, msg);
        }
    }

    @Override
    public void onSuccess(Object extras) {
        if (purchaseListener != null) {
            purchaseListener.onSuccess(extras);
        }
    }


}
