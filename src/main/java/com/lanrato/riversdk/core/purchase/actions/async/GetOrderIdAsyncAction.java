/*
 * Requests an SDK order id from the server on a background thread while letting the purchase chain
 * continue immediately. run builds product details for the purchase platform, reports
 * getOrderIdStart, schedules the first request and then calls proceed without waiting. Each
 * request's outcome goes to the ActionListener through getOrderIdEnd. A server error triggers
 * another request carrying the current retry count, limited by the shared retryCount. A success
 * stores the order info as this action's result and calls finished on the chain.
 */
package com.lanrato.riversdk.core.purchase.actions.async;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.actions.PurchaseNameAction;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 获取SDK订单号
 */
public class GetOrderIdAsyncAction extends PurchaseNameAction<Object, PurchaseResult<OrderInfo>> {

    public static final String TAG = "GetOrderIdAsyncAction";

    private static final int MAX_RETRY = 3;//最大重试次数

    /**
     * Counts submitted requests across retries. It belongs to the action instance, so a reused
     * instance starts from the count left by its previous run.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    public GetOrderIdAsyncAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, final Object params) {
        LogHelper.i(TAG, "getSDKOrderId productDetails:" + StringVerifyUtil.objectToString(params));

        final ActionChain actionChain = (ActionChain) chain;
        final PurchaseProductDetails productDetails = new PurchaseProductDetails(actionChain.purchaseInfo.getPlatform());
        actionChain.actionListener.getOrderIdStart(actionChain.purchaseInfo, productDetails);
        // Only exceptions raised while scheduling are caught here; request outcomes arrive later
        // on the listener. In either case proceed below still runs.
        try {
            scheduleRetry(actionChain.getContext(), actionChain, productDetails, null);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.exception(TAG, e);
            actionChain.actionListener.getOrderIdEnd(20021, e.toString(), null);
        }
        actionChain.proceed(params);
    }

    private void requestOrderId(final Context context, final ActionChain actionChain
            , final PurchaseProductDetails productDetails, final Bundle ext) {
        // A non-Activity context, or a null one from a collected soft reference, is passed on as a
        // null activity instead of failing a cast.
        Activity activity = (context instanceof Activity) ? (Activity)context : null;
        actionChain.serverAction.getSDKOrderId(activity, actionChain.purchaseInfo, productDetails, ext, new PurchaseListener<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo orderInfo) {
                LogHelper.i(TAG, "getOrderIdAsync onSuccess orderInfo=" + StringVerifyUtil.objectToString(orderInfo));
                actionChain.actionListener.getOrderIdEnd(1, "SUCCESS", orderInfo);
                // The result is stored before finished so that the chain's success handling, which
                // finds this action by index, reads it.
                setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, orderInfo));
                actionChain.finished(TAG, 1, 1, "SUCCESS", null);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "getOrderIdAsync onFailure[" + productDetails.toString() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                actionChain.actionListener.getOrderIdEnd(20021, errorMsg, null);
            }

            @Override
            public void onCancel() {
                LogHelper.i(TAG, "getOrderIdAsync onCancel");
                actionChain.actionListener.getOrderIdEnd(20021, "CANCEL", null);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> ext) {
                LogHelper.w(TAG, "getOrderIdAsync onError code=" + code + " msg=" + msg + " retryTime=" + retryCount);
                // The terminal code 20020 is reported once the count passes MAX_RETRY, that is when
                // the last request scheduleRetry allows has failed; retryWithError is still called
                // and then makes no further request.
                if (retryCount.get() > MAX_RETRY) {
                    actionChain.actionListener.getOrderIdEnd(20020, msg, null);
                }
                retryWithError(context, actionChain, productDetails, msg);
            }
        });
    }

    /**
     * 在后台线程发起获取订单号请求，超过最大重试次数则不再发起
     */
    private void scheduleRetry(final Context context, final ActionChain actionChain
            , final PurchaseProductDetails productDetails, final Bundle ext) {
        // The check is strictly greater-than, so the count steps 0→1, 1→2, 2→3 and 3→4 with a
        // request submitted each time. Only a call made at 4 returns without submitting, so with
        // MAX_RETRY 3 up to four requests are made.
        if (retryCount.get() > MAX_RETRY) {
            return;
        }
        retryCount.getAndIncrement();
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                requestOrderId(context, actionChain, productDetails, ext);
            }
        });
    }

    private void retryWithError(Context context, ActionChain realChain, PurchaseProductDetails productDetails, String msg) {
        Bundle ext = new Bundle();
        // The value sent is the count after the earlier increments, so it is "1" on the first
        // retry, which is the second request.
        ext.putString("retry", String.valueOf(retryCount.get()));//当前重试次数
        scheduleRetry(context, realChain, productDetails, ext);
    }
}
