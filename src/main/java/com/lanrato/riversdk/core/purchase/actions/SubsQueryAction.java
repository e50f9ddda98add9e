/*
 * Looks up subscription product details for the chain's product id and hands them to the next
 * action with proceed. It tries three sources in order: an in-memory cache, the store via
 * querySubsInventory, and, after a failed retry, a file cache. Store failures get exactly one
 * retry, counted in mQueryRetryTimes, a field held on this action instance. A successful store
 * answer is written to the file cache, so a later failure can fall back to it.
 * queryProductStart/queryProductEnd bracket the lookup, with 20011 as the listener's failure code.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.utils.ProductCacheUtils;

import java.util.Map;

/**
 * Description: 订阅类的商品查询信息
 */
public class SubsQueryAction extends PurchaseNameAction<Object, PurchaseResult<PurchaseProductDetails>> {

    public static final String TAG = "SubsQueryAction";
    //内购商品查询重试次数
    protected int mQueryRetryTimes = 0;

    public SubsQueryAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, final Object params) {
        LogHelper.i(TAG, "querySubsInventory params:" + StringVerifyUtil.objectToString(params));
        ActionChain actionChain = (ActionChain) chain;
        if (actionChain.actionListener != null) {
            // Only the product id from purchaseInfo drives the lookup; params is just logged.
            actionChain.actionListener.queryProductStart(actionChain.purchaseInfo.getProductId());
        }
        LogHelper.i(TAG, "ProductCacheSettings=" + StringVerifyUtil.objectToString(actionChain.getProductCacheSettings()));
        // Both cache lookups are keyed by the product id and take the chain's
        // ProductCacheSettings.
        PurchaseProductDetails productDetails = ProductCacheUtils.getProductDetailsFromMemory(
                actionChain.getProductCacheSettings(), actionChain.purchaseInfo.getProductId());
        // A memory hit skips the store entirely and does not write the file cache.
        if (productDetails != null) {
            if (actionChain.actionListener != null) {
                actionChain.actionListener.queryProductEnd(1, "SUCCESS", productDetails);
            }
            LogHelper.i(TAG, "querySuccess get form memory productDetails=" + productDetails.toString());
            actionChain.proceed(productDetails);
        } else {
            // A miss goes to the store; the retry counter is not cleared before this call.
            querySubsInventory(actionChain);
        }
    }

    /**
     * Issues one store query and routes its callback: success goes to handleQuerySuccess, onError
     * and onFailure both go to handleQueryFailure, and cancel goes straight to finished.
     * handleQueryFailure calls it again on the same chain for the retry.
     */
    private void querySubsInventory(final ActionChain actionChain) {
        try {
            actionChain.purchaseHandler.querySubscriptionInventory(actionChain.getContext(), actionChain.purchaseInfo.getProductId(), new PurchaseListener<PurchaseProductDetails>() {
                @Override
                public void onSuccess(PurchaseProductDetails purchaseProductDetails) {
                    LogHelper.w(TAG, "subsQuery onSuccess!!productDetails=" + StringVerifyUtil.objectToString(purchaseProductDetails));
                    handleQuerySuccess(actionChain, purchaseProductDetails);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "subsQuery onCancel!!");
                    if (actionChain.actionListener != null) {
                        actionChain.actionListener.queryProductEnd(20011, "CANCEL", null);
                    }
                    actionChain.finished(TAG, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int code, String errorMsg, Map<String, Object> otherParams) {
                    // The retry count is added only to the log text; handleQueryFailure receives
                    // the original errorMsg.
                    String newErrorMsg = errorMsg + " retryTimes=" + mQueryRetryTimes;
                    LogHelper.w(TAG, "querySubsInventory onError[" + actionChain.purchaseInfo.getProductId() + "] statusCode = "
                            + code + " errorMsg = " + newErrorMsg);
                    //失败时处理
                    handleQueryFailure(actionChain, code, errorMsg);
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    String newErrorMsg = errorMsg + " retryTimes=" + mQueryRetryTimes;
                    LogHelper.w(TAG, "querySubsInventory onFailure[" + actionChain.purchaseInfo.getProductId() + "] statusCode = "
                            + code + " errorMsg = " + newErrorMsg);
                    //失败时处理
                    handleQueryFailure(actionChain, code, errorMsg);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            if (actionChain.actionListener != null) {
                actionChain.actionListener.queryProductEnd(20011, e.toString(), null);
            }
            // A synchronous exception ends the chain at once with 20011, bypassing both the retry
            // and the file-cache fallback.
            exceptionCallback(actionChain.getContext(),
                    actionChain, TAG, 20011, e);
        }
    }

    /**
     * Example: a first failure with code 6 finds mQueryRetryTimes at 0, raises it to 1 and queries
     * again. A second failure finds 1 and tries the file cache; if nothing is cached, it finishes
     * with status 0, code 6 and message errorMsg + "(1)".
     */
    protected void handleQueryFailure(ActionChain realChain, int code, String errorMsg) {
        if (mQueryRetryTimes == 0) {
            //第一次重试请求商品信息
            mQueryRetryTimes += 1;
            LogHelper.i(TAG, "subsQueryFailure retry again!!");
            querySubsInventory(realChain);
        } else {
            //重试后仍然失败-判断商品缓存中是否存在缓存的商品信息可用
            PurchaseProductDetails productDetails = ProductCacheUtils.getProductDetailsFromFile(
                    realChain.getContext(),
                    realChain.getProductCacheSettings(),
                    realChain.purchaseInfo.getProductId());
            // A cached copy counts as success: the listener gets SUCCESS and the chain proceeds as
            // if the store had answered.
            if (productDetails != null) {
                LogHelper.i(TAG, "subsQueryFailure use cache productDetails=" + productDetails.toString());
                if (realChain.actionListener != null) {
                    realChain.actionListener.queryProductEnd(1, "SUCCESS", productDetails);
                }
                realChain.proceed(productDetails);
                return;
            }
            String newErrorMsg = "[ code = " + code + " ] " + errorMsg;
            LogHelper.w(TAG, "querySubsInventory onError msg = " + newErrorMsg);
            if (realChain.actionListener != null) {
                // The listener gets the raw errorMsg, while finished gets it with the retry count
                // appended in parentheses.
                realChain.actionListener.queryProductEnd(20011, errorMsg, null);
            }
            realChain.finished(TAG, 0, code, errorMsg + "(" + mQueryRetryTimes + ")", null);
        }

    }

    /**
     * A null result from a successful callback is treated as a final failure with 20011 and is not
     * retried.
     */
    private void handleQuerySuccess(ActionChain realChain, PurchaseProductDetails productDetails) {
        if (productDetails == null) {
            if (realChain.actionListener != null) {
                realChain.actionListener.queryProductEnd(20011, "query subs inventory error! productDetails is null", null);
            }
            LogHelper.w(TAG, "query subs inventory error! productDetails is null");
            realChain.finished(TAG, 0, 20011,
                    "query subs inventory error! productDetails is null(" + mQueryRetryTimes + ")", null);
            return;
        }
        // The listener is told first, and the file-cache save is requested before proceed hands
        // the details to the next action.
        if (realChain.actionListener != null) {
            realChain.actionListener.queryProductEnd(1, "SUCCESS", productDetails);
        }
        LogHelper.i(TAG, "subsQuerySuccess retryTimes=" + mQueryRetryTimes + " productDetails=" + productDetails.toString());
        //缓存商品信息
        ProductCacheUtils.saveProductDetailsToFile(
                realChain.getContext(),
                realChain.getProductCacheSettings(),
                realChain.purchaseInfo.getProductId(),
                productDetails);
        //继续执行下一个action
        realChain.proceed(productDetails);
    }
}
