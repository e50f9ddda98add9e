/*
 * Fetches details for a fixed list of product ids through the purchase handler and turns them into
 * the chain's final result. run reports queryProductListStart, and the asynchronous callbacks then
 * lead to handleQueryFailure or handleQuerySuccess. On success the list is cached, and
 * buildJsonResult stores a JSONObject keyed by product id before ending the chain. This action
 * never calls proceed; it always ends the chain with finished or exceptionCallback.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonWrapper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.utils.ProductCacheUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description:商品列表查询
 */
public class QueryProductListAction extends PurchaseNameAction<Object, PurchaseResult<JSONObject>> {

    public static final String TAG = "QueryProductListAction";

    /**
     * The list is passed unchanged to both the listener's start callback and getSkuDetails;
     * nothing here checks it for null or empty.
     */
    private  List<String> productIds;
    /**
     * purchaseType is forwarded to getSkuDetails and also chooses the listener's error code: 1
     * gives 20010, and any other value, for example 2, gives 20011.
     */
    private int purchaseType;

    public QueryProductListAction(String name, int purchaseType, List<String> productIds) {
        super(name);
        this.purchaseType = purchaseType;
        this.productIds = productIds;
    }

    /**
     * Handler failures report the handler's own statusCode to the listener, whereas the
     * empty-result, cancel and exception paths use the code derived from purchaseType. The chain
     * then ends with status 0.
     */
    protected void handleQueryFailure(ActionChain realChain, int statusCode, String errorMsg) {
        // 拉取商品列表结束
        if (realChain.actionListener != null) {
            realChain.actionListener.queryProductListEnd(statusCode, errorMsg, null);
        }

        String msg = "[ code = " + statusCode + " ] " + errorMsg;
        LogHelper.w(TAG, "getSkuDetails onError msg = " + msg);

        realChain.finished(TAG, 0, statusCode, errorMsg, null);
    }

    protected void handleQuerySuccess(ActionChain realChain, List<PurchaseProductDetails> result) {
        // An empty list is treated like null, so the chain never finishes with an empty JSON
        // result.
        if (result == null || result.size() == 0) {
            LogHelper.w(TAG, "getSkuDetails error! JSONObject is null");
            int code = purchaseType == 1 ? 20010 : 20011;
            String msg = "getSkuDetails error! JSONObject is null";
            // 拉取商品列表结束
            if (realChain.actionListener != null) {
                realChain.actionListener.queryProductListEnd(code, msg, null);
            }
            realChain.finished(TAG, 0, code, msg, null);
        } else {
            // 拉取商品列表结束
            if (realChain.actionListener != null) {
                realChain.actionListener.queryProductListEnd(1, "SUCCESS", result);
            }

            //保存商品列表详情到缓存
            ProductCacheUtils.saveProductDetailsList(realChain.getProductCacheSettings(), result);

            // The list is saved to the cache settings before the result is built, and the listener
            // has already been told SUCCESS.
            buildJsonResult(result, realChain);
        }
    }

    @Override
    public void run(Chain chain, Object params) {
        final ActionChain realChain = (ActionChain) chain;

        // 拉取商品列表开始
        if (realChain.actionListener != null) {
            realChain.actionListener.queryProductListStart(productIds);
        }

        try {
            LogHelper.i(TAG, "ProductCacheSettings=" + StringVerifyUtil.objectToString(realChain.getProductCacheSettings()));

            realChain.purchaseHandler.getSkuDetails(realChain.getContext(), purchaseType, productIds, new PurchaseListener<List<PurchaseProductDetails>>() {
                @Override
                public void onCancel() {
                    if (realChain.actionListener != null) {
                        // The listener gets the code derived from purchaseType, while the chain
                        // itself finishes with -1 and -1 as in the other actions.
                        int code = purchaseType == 1 ? 20010 : 20011;
                        // 拉取商品列表结束
                        realChain.actionListener.queryProductListEnd(code, "CANCEL", null);
                    }
                    realChain.finished(TAG, -1, -1, "CANCEL", null);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogHelper.w(TAG, "getSkuDetails onFailure statusCode = " + statusCode + " errorMsg = " + errorMsg);

                    handleQueryFailure(realChain, statusCode, errorMsg);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> params) {
                    LogHelper.w(TAG, "getSkuDetails onError statusCode = " + statusCode + " errorMsg = " + errorMsg);

                    handleQueryFailure(realChain, statusCode, errorMsg);
                }

                @Override
                public void onSuccess(List<PurchaseProductDetails> result) {
                    handleQuerySuccess(realChain, result);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            int code = purchaseType == 1 ? 20010 : 20011;
            if (realChain.actionListener != null) {
                // 拉取商品列表结束
                realChain.actionListener.queryProductListEnd(code, e.toString(), null);
            }
            // The exception path uses the same code derived from purchaseType for both the
            // listener and exceptionCallback.
            exceptionCallback(realChain.getContext(), realChain, TAG, code, e);
        }
    }

    private void buildJsonResult(List<PurchaseProductDetails> productDetailsList, ActionChain realChain) {
        // Each entry maps a product id to that product's Gson serialisation stored as a string.
        // With duplicate ids the later entry replaces the earlier one. An entry whose put throws
        // is skipped, and the rest are still added.
        JSONObject skuDetailFromServer = new JSONObject();
        for (PurchaseProductDetails skuDetail : productDetailsList) {
            try {
                skuDetailFromServer.put(skuDetail.getProductId(), GsonWrapper.getGson().toJson(skuDetail));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The result is stored with setPurchaseResult before finished is called, with status 1,
        // code 1 and marked as dealt.
        PurchaseResult<JSONObject> purchaseResult = new PurchaseResult<JSONObject>(1, 1, "SUCCESS", true, skuDetailFromServer);
        setPurchaseResult(purchaseResult);
        realChain.finished(TAG, 1, 1, "SUCCESS", null);
    }

}
