/*
 * Tries to redeliver an existing store purchase through ResupplyPlugin, either by showing its
 * dialog or by silently queuing a task, and records the outcome as this action's PurchaseResult.
 * Every non-success outcome goes through handleResupplyError, which stores a failure result and
 * ends the chain through netErrorCallback. Only a dialog success with a non-null result JSON calls
 * proceed, passing the same purchase data on.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.callback.OnContactServiceAction;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * 订单补单
 */
public class ResupplyAction extends PurchaseNameAction<StorePurchaseData, PurchaseResult<StorePurchaseData>> {

    public static final String TAG = "ResupplyAction";

    /**
     * This hook may be null; choosing contact service then only reports a failure.
     */
    private IContactServiceAction contactServiceAction;

    /**
     * Defaults to true, which the two-argument constructor keeps, so the dialog path is used
     * unless false is passed explicitly.
     */
    private boolean showTips = true;

    public ResupplyAction(String name, IContactServiceAction contactServiceAction) {
        super(name);
        this.contactServiceAction = contactServiceAction;
    }

    public ResupplyAction(String name, IContactServiceAction contactServiceAction, boolean showTips) {
        super(name);
        this.contactServiceAction = contactServiceAction;
        this.showTips = showTips;
    }

    @Override
    public void run(Chain chain, StorePurchaseData purchaseData) {
        final ActionChain realChain = (ActionChain) chain;

        if (purchaseData == null) {
            // With no purchase data the stored failure result carries null as its data.
            handleResupplyError(realChain.getContext(), realChain, null,TAG, 20060, "", null);
        } else {
            try {
                if (showTips) {
                    startResupply(realChain, purchaseData);
                } else {
                    //加入补单列表
                    ResupplyPlugin.getInstance().addTask(purchaseData);
                    // After queuing without a dialog, the action still reports code 20060 through
                    // handleResupplyError, so the chain never proceeds in this mode.
                    handleResupplyError(realChain.getContext(), realChain, purchaseData,TAG, 20060, "", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleResupplyError(realChain.getContext(), realChain, purchaseData, TAG, 20060, "", null);
            }
        }
    }

    private void startResupply(final ActionChain realChain, final StorePurchaseData purchaseData) {
        // 补单开始回调
        if (realChain.actionListener != null) {
            realChain.actionListener.resupplyStart(purchaseData);
        }
        // The chain's context must be an Activity. This runs synchronously inside run's try, so a
        // failed cast becomes a resupply error there.
        final Activity activity = (Activity) realChain.getContext();

        ResupplyPlugin.getInstance().showResupplyDialog(activity, purchaseData, new OnContactServiceAction<JSONObject>() {
            @Override
            public void onContactService() {
                if (contactServiceAction != null)
                    contactServiceAction.contactCS(activity);

                // The optional contact hook runs first, and the choice is then reported as a
                // failure with the default network-error text.
                onResupplyFailure(null, null);
            }

            @Override
            public void onResupplyCancel() {
                onResupplyFailure(null, null);
            }

            @Override
            public void onResupplySuccess(JSONObject resultJson, ResupplyInfo resupplyInfo) {
                // 补单结束回调
                if (realChain.actionListener != null) {
                    realChain.actionListener.resupplyEnd(1, "SUCCESS", purchaseData);
                }

                if (resultJson == null) {
                    onResupplyFailure(null, resupplyInfo);
                    return;
                }
                // A result of 1 stores the purchase as dealt with status 1 and code 1. Any other
                // value, including a missing key that optInt reads as 0, stores status 0 with code
                // 20060. Either way the chain proceeds with the purchase data.
                int code = resultJson.optInt("result");
                String string = resultJson.optString("msg");

                if (code == 1) {
                    setResupplyResult(purchaseData, true, 1, 1, string);
                } else {
                    setResupplyResult(purchaseData, false, 0, 20060, string);
                }

                realChain.proceed(purchaseData);
            }

            @Override
            public void onResupplyFailure(String errorString, ResupplyInfo resupplyInfo) {
                // An empty or null error is replaced by the "r1_network_error" string resource
                // before it reaches the listener.
                if (TextUtils.isEmpty(errorString)) {
                    errorString = ResourceUtils.getString(realChain.getContext(), "r1_network_error");
                }

                // 补单结束回调
                if (realChain.actionListener != null) {
                    realChain.actionListener.resupplyEnd(20060, errorString, purchaseData);
                }

                handleResupplyError(realChain.getContext(), realChain, purchaseData,  TAG, 20060, errorString, null);
            }
        });
    }

    private void handleResupplyError(Context context, ActionChain realChain, StorePurchaseData purchaseData,  String tag, int code, String errorString, Map<String, Object> purchaseInfo) {
        if (TextUtils.isEmpty(errorString)) {
            errorString = ResourceUtils.getString(context, "r1_network_error");
        }
        // The stored message gets a "[10001]" prefix, so "timeout" becomes "[10001]timeout", while
        // netErrorCallback receives the text without the prefix.
        String errorMsg = "[10001]" + errorString;

        // Failures are always stored as not dealt, with status 2 and code 20060, whatever code was
        // passed in.
        setResupplyResult(purchaseData,false, 2, 20060, errorMsg);
        super.netErrorCallback(context, realChain, tag, code, errorString, purchaseInfo);
    }

    private void setResupplyResult(StorePurchaseData purchaseData, boolean isDealed, int status, int code, String msg) {
        PurchaseResult<StorePurchaseData> purchaseResult = new PurchaseResult<>(status, code, msg, isDealed, purchaseData);
        setPurchaseResult(purchaseResult);
    }

    public interface IContactServiceAction {
        void contactCS(Activity activity);
    }
}
