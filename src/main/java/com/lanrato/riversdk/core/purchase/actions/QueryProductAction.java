/*
 * Resolves the details of the chain's single product before the purchase continues. It tries the
 * memory cache first, then the purchase handler, and after a second handler failure the file
 * cache. Every path reports queryProductStart and queryProductEnd to the optional action listener,
 * then either passes the details on with proceed or stops the chain with finished. Handler
 * callbacks arrive asynchronously and lead into handleQueryFailure or handleQuerySuccess, which
 * share mQueryRetryTimes across the retry.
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
 * Description:查询商品详情
 */
public class QueryProductAction extends PurchaseNameAction<Object, PurchaseResult<PurchaseProductDetails>> {

    public static final String TAG = "QueryAction";
    // 查询重试次数
    protected int mQueryRetryTimes;

    public QueryProductAction(String name) {
        super(name);
    }

    /**
     * 查询商品信息
     */
    private void queryProduct(final ActionChain realChain) {
        // queryProduct is entered again from handleQueryFailure for the retry, so each call
        // registers a new listener. An exception thrown directly by queryInventory becomes
        // queryProductEnd(20010) plus exceptionCallback and does not reach the caller of run.
        try {
            realChain.purchaseHandler.queryInventory(realChain.getContext(), realChain.purchaseInfo.getProductId(), new PurchaseListener<PurchaseProductDetails>() {
                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "queryInventory onCancel[" + realChain.purchaseInfo.getProductId() + "]");

                    if (realChain.actionListener != null) {
                        // 查询商品结束回调
                        realChain.actionListener.queryProductEnd(20010, "CANCEL", null);
                    }
                    // A cancel ends the chain with status -1 and code -1 and skips both the retry
                    // and the file cache fallback.
                    realChain.finished(TAG, -1, -1, "CANCEL", null);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    String tempMsg = errorMsg + " retryTimes=" + mQueryRetryTimes;
                    LogHelper.w(TAG, "queryInventory onFailure[" + realChain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + tempMsg);

                    // Only the log line carries the retry count; handleQueryFailure gets the
                    // unchanged errorMsg, so the listener and finished never see it.
                    handleQueryFailure(realChain, statusCode, errorMsg);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> params) {
                    String tempMsg = errorMsg + " retryTimes=" + mQueryRetryTimes;
                    LogHelper.w(TAG, "queryInventory onError[" + realChain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + tempMsg);

                    // onError takes the same path as onFailure; the params map is not used.
                    handleQueryFailure(realChain, statusCode, errorMsg);
                }

                @Override
                public void onSuccess(PurchaseProductDetails productDetails) {
                    LogHelper.w(TAG, "queryInventory onSuccess " + StringVerifyUtil.objectToString(productDetails));

                    // A null details object still arrives here, and handleQuerySuccess ends the
                    // chain for it rather than retrying.
                    handleQuerySuccess(realChain, productDetails);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (realChain.actionListener != null) {
                // 查询商品结束回调
                realChain.actionListener.queryProductEnd(20010, e.toString(), null);
            }
            exceptionCallback(realChain.getContext(), realChain, TAG, 20010, e);
        }
    }

    protected void handleQueryFailure(ActionChain realChain, int statusCode, String errorMsg) {
        // Retries exactly once. On the first failure the counter goes from 0 to 1 and queryProduct
        // runs again. On the next failure the counter is 1, so the file cache is read instead. Two
        // failures in a row therefore mean two queryInventory calls.
        if (mQueryRetryTimes == 0) {
            mQueryRetryTimes = mQueryRetryTimes + 1;
            LogHelper.i(TAG, "queryFailure retry again!!");
            queryProduct(realChain);
        } else {
            //如果查询失败，则从缓存中读取
            PurchaseProductDetails productDetails = ProductCacheUtils.getProductDetailsFromFile(
                           realChain.getContext(), realChain.getProductCacheSettings(), realChain.purchaseInfo.getProductId());
            // A file cache hit is reported to the listener as SUCCESS with code 1 and the chain
            // proceeds, just as a handler success would, but nothing is written back to the cache.
            if (productDetails != null) {
                LogHelper.i(TAG, "queryFailure use file cache productDetails=" + productDetails.toString());

                // 查询商品结束回调
                if (realChain.actionListener != null) {
                    realChain.actionListener.queryProductEnd(1, "SUCCESS", productDetails);
                }
                realChain.proceed(productDetails);
            } else {
                String msg = "[ code = " + statusCode + " ] " + errorMsg;
                LogHelper.w(TAG, "queryInventory onError msg = " + msg);

                // 查询商品结束回调
                if (realChain.actionListener != null) {
                    realChain.actionListener.queryProductEnd(20010, errorMsg, null);
                }

                // The chain ends with status 0 and the handler's own statusCode, while the
                // listener was given the fixed 20010 with the raw errorMsg.
                realChain.finished(TAG, 0, statusCode, errorMsg, null);
            }
        }
    }

    protected void handleQuerySuccess(ActionChain realChain, PurchaseProductDetails productDetails) {
        if (productDetails == null) {
            LogHelper.w(TAG, "query inventory error! productDetails is null");

            // 查询商品结束回调
            if (realChain.actionListener != null) {
                realChain.actionListener.queryProductEnd(20010, "query inventory error! productDetails is null", null);
            }
            realChain.finished(TAG, 0, 20010, "query inventory error! productDetails is null", null);
        } else {
            // 查询商品结束回调
            if (realChain.actionListener != null) {
                realChain.actionListener.queryProductEnd(1, "SUCCESS", productDetails);
            }

            LogHelper.i(TAG, "querySuccess retryTimes=" + mQueryRetryTimes + " productDetails=" + productDetails.toString());

            //保存商品详情到文件缓存
            ProductCacheUtils.saveProductDetailsToFile(
                    realChain.getContext(), realChain.getProductCacheSettings(), realChain.purchaseInfo.getProductId(), productDetails);
            // The details are saved to the file cache before proceed, so a later query that fails
            // twice can fall back to them.
            realChain.proceed(productDetails);
        }
    }

    @Override
    public void run(Chain chain, Object params) {
        LogHelper.i(TAG, "queryInventory params:" + StringVerifyUtil.objectToString(params));

        // The cast requires every chain that runs this action to be an ActionChain.
        ActionChain realChain = (ActionChain) chain;

        // 查询商品开始回调
        if (realChain.actionListener != null) {
            realChain.actionListener.queryProductStart(realChain.purchaseInfo.getProductId());
        }

        LogHelper.i(TAG, "ProductCacheSettings=" + StringVerifyUtil.objectToString(realChain.getProductCacheSettings()));

        //从内存缓存读取商品详情
        PurchaseProductDetails productDetails = ProductCacheUtils.getProductDetailsFromMemory(
                realChain.getProductCacheSettings(), realChain.purchaseInfo.getProductId());
        // A memory hit skips the handler call entirely and leaves mQueryRetryTimes and the file
        // cache untouched.
        if (productDetails != null) {
            if (realChain.actionListener != null) {
                realChain.actionListener.queryProductEnd(1, "SUCCESS", productDetails);
            }

            LogHelper.i(TAG, "querySuccess get from memory productDetails=" + productDetails.toString());

            realChain.proceed(productDetails);
        } else {
            queryProduct(realChain);
        }
    }

}
