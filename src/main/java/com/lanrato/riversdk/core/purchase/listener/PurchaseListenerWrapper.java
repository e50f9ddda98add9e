/*
 * Wraps the game's PurchaseListener so that each failure first finishes the running purchase
 * action, and is then reported with an error code chosen from the action-chain step that failed.
 * Cancel, error and failure callbacks all pass through mapErrorCode and then handlePurchaseFailed
 * before reaching the wrapped listener. Success finishes the action and forwards the extras
 * unchanged. Cancels reach the game as onError with code -1, and the mapped code travels in the
 * map.
 */
package com.lanrato.riversdk.core.purchase.listener;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PurchaseListenerWrapper implements PurchaseListener {

    /**
     * Read only by mapErrorCode: index points one past the step that failed.
     */
    protected ActionChain actionChain;
    /**
     * Stays null when the two-argument constructor is used, which turns finish() calls into
     * no-ops.
     */
    protected PurchaseAction purchaseAction;
    /**
     * The game's own listener; each forward is skipped when it is null.
     */
    protected PurchaseListener purchaseListener;

    public PurchaseListenerWrapper(PurchaseAction purchaseAction, ActionChain actionChain, PurchaseListener listener) {
        this.purchaseAction = purchaseAction;
        this.actionChain = actionChain;
        this.purchaseListener = listener;
    }

    /**
     * Maps the failing step's name to a fixed code. For example, with index 3, actions.get(2) is
     * "ConsumeAction" and the result is 20040. The flag chooses 20020 over 20021 for order-id
     * steps and 20050 over 20051 for deliver steps. Unknown step names keep the original code.
     */
    private int mapErrorCode(int originErrorCode, boolean callbackInThirdPartyOnError) {
        // With no chain, or an index outside 1..size, there is no failing step to look up, so the
        // code is kept.
        if (actionChain == null || actionChain.index <= 0 || actionChain.index > actionChain.actions.size()) {
            return originErrorCode;
        }
        // 如果已经是预定义错误码，则不需要根据失败处的 action 重新 map 错误码
        if (20000 <= originErrorCode && originErrorCode <= 20060) {
            return originErrorCode;
        }

        String failedActionName = actionChain.actions.get(actionChain.index - 1).name;
        int errorCode;
        switch (failedActionName) {
            case "InitAction":
            case "SubsInitAction":
                errorCode = 20000;
                break;
            case "ConsumeListAction":
                errorCode = 20041;
                break;
            case "SubsQueryAction":
            case "QueryAction":
                errorCode = 20010;
                break;
            case "GetOrderIdAction":
            case "GetOrderIdAsyncAction":
                if (callbackInThirdPartyOnError) {
                    errorCode = 20020;
                } else {
                    errorCode = 20021;
                }
                break;
            case "SubsPurchaseAction":
            case "InAppPurchaseAction":
                errorCode = 20030;
                break;
            case "SubsAckListAction":
                errorCode = 20046;
                break;
            case "AcknowledgeAction":
                errorCode = 20045;
                break;
            case "ConsumeAction":
                errorCode = 20040;
                break;
            case "DeliverPutExtAction":
            case "DeliverAction":
            case "DeliverAsyncAction":
                if (callbackInThirdPartyOnError) {
                    errorCode = 20050;
                } else {
                    errorCode = 20051;
                }
                break;
            default:
                errorCode = originErrorCode;
                break;
        }
        return errorCode;
    }

    /**
     * Subclasses override this to add their own failure handling; the base only ends the purchase
     * action.
     */
    protected void handlePurchaseFailed(int errCode, String errMsg, Map unifyErrMap) {
        if (purchaseAction != null) {
            purchaseAction.finish();
        }
    }

    @Override
    public void onCancel() {
        // -1 is mapped with the flag false, so an order-id step gives 20021, while an unknown step
        // leaves -1.
        int finalErrorCode = mapErrorCode(-1, false);
        handlePurchaseFailed(finalErrorCode, "取消", null);

        if (purchaseListener != null) {
            // onCancel 合并统一为 onError，多传递个参数便于游戏侧区别
            Map unifyErrMap = new HashMap();
            // The key is upper-case "EXT_MSG". The game still receives -1 as the code and must
            // read the mapped code from this map.
            unifyErrMap.put("EXT_MSG", finalErrorCode);

            purchaseListener.onError(-1, "Recharge canceled", unifyErrMap);
        }
    }

    @Override
    public void onError(int originErrCode, String errMsg, Map unifyErrMap) {
        // The flag is true only when the message text contains "10001". A null message counts as
        // false.
        int finalErrorCode = mapErrorCode(originErrCode, errMsg != null && errMsg.contains(String.valueOf(10001)));
        handlePurchaseFailed(finalErrorCode, errMsg, unifyErrMap);
        if (purchaseListener != null) {
            purchaseListener.onError(finalErrorCode, errMsg, unifyErrMap);
        }
    }

    @Override
    public void onFailure(int originErrCode, String errMsg) {
        int finalErrorCode = mapErrorCode(originErrCode, errMsg != null && errMsg.contains(String.valueOf(10001)));
        handlePurchaseFailed(finalErrorCode, errMsg, null);
        if (purchaseListener != null) {
            purchaseListener.onFailure(finalErrorCode, errMsg);
        }
    }

    @Override
    public void onSuccess(Object extras) {
        if (purchaseAction != null) {
            purchaseAction.finish();
        }
        if (purchaseListener != null) {
            purchaseListener.onSuccess(extras);
        }
    }

    /**
     * Leaves purchaseAction null, so failures and success never finish an action through this
     * wrapper.
     */
    public PurchaseListenerWrapper(ActionChain actionChain, PurchaseListener listener) {
        this.actionChain = actionChain;
        this.purchaseListener = listener;
    }

    @Deprecated
    private String appendExtMsg(final String msg, Map unifyErrMap) {
        if (unifyErrMap == null || !unifyErrMap.containsKey("ext_msg")) {
            return msg;
        }

        Object extMsg = unifyErrMap.get("ext_msg");
        String appendMsg = extMsg == null ? "" : extMsg.toString();
        if (TextUtils.isEmpty(appendMsg) || appendMsg.equals(msg)) {
            return msg;
        }
        return msg + "-" + appendMsg;
    }

    @Deprecated
    private final void reportPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errorCode,
                                            String errorMsg) {
        try {
            Class cls = Class.forName("com.lanrato.riversdk.core.monitor.RiverDataMonitor");
            try {
                Method instanceMethod = cls.getDeclaredMethod("getInstance");
                ReflectUtil.accessible(instanceMethod);
                try {
                    Object monitorObj = instanceMethod.invoke(null);

                    Method method = cls.getDeclaredMethod("trackPurchaseFailed", PurchaseInfo.class, PlatformInfo.Platform.class, int.class, String.class);
                    ReflectUtil.accessible(method);
                    method.invoke(monitorObj, purchaseInfo, platform, errorCode, errorMsg);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

}
