/*
 * Adapts the store-neutral purchase handler contract to a Google Play billing manager: each public
 * call forwards to the single BillingManagerV6 instance and wraps the caller's listener in an
 * anonymous listener that converts Google types (SkuDetails, ProductDetails, Purchase,
 * BillingConfig, InAppMessageResult) into the SDK's own models before passing them on. Errors,
 * failures and cancels are always relayed unchanged. Conversion goes both ways: products and
 * purchases are kept as their original JSON so that later calls (purchase, consume) can rebuild
 * the Google objects from the SDK models. The three-argument init must run before any other
 * billing call, and dispose releases the manager.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.EapInAppMsgsResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.UserBillingConfig;
import com.lanrato.riversdk.functions.googleplay.billing.billingclient.BillingManagerV6;
import com.lanrato.riversdk.functions.googleplay.billing.billingclient.BillingResponse;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Registered under a router path, so callers obtain this handler by that path rather than by
 * constructing it directly.
 */
@RiverRoute(path = "/googleplay/purchasev9")
public class GooglePlayPurchaseHandlerV9 extends PurchaseHandler {
    /**
     * Also returned by getName, so the handler's reported name and its log tag are the same
     * string.
     */
    private static final String TAG = "GooglePlayPurchaseHandlerV9";
    /**
     * The only billing state in this class; every method below shares this one manager, which is
     * only configured by the three-argument init.
     */
    private final BillingManagerV6 billingManager = new BillingManagerV6();

    public GooglePlayPurchaseHandlerV9() {
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Does nothing; billing is only set up through the overload that receives the platform config
     * and listener.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void init(Context context, PlatformInfo.PlatformConfig platformConfig, final PurchaseListener<Integer> purchaseListener) {
        LogHelper.i(TAG, "PlatformConfig : " + StringVerifyUtil.objectToString(platformConfig));
        // With a null config the manager is never initialised and later calls go to an
        // uninitialised manager; the API key from the config is handed to it as its public key.
        if (platformConfig != null) {
            String publicKey = platformConfig.getApiKey();
            billingManager.init(context, publicKey, purchaseListener);
        }
    }

    @Override
    public void isSubscriptionsSupported(Context context, final PurchaseListener<Integer> purchaseListener) {
        billingManager.isSubscriptionsSupported(context, purchaseListener);
    }

    @Override
    public void checkShowInAppMessages(Activity activity, final PurchaseListener<EapInAppMsgsResult> purchaseListener) {
        // Keeps only the response code and purchase token of Google's in-app message result when
        // building the SDK's result object.
        PurchaseListener<InAppMessageResult> listener = new PurchaseListener<InAppMessageResult>() {
            @Override
            public void onSuccess(InAppMessageResult result) {
                EapInAppMsgsResult processResult = new EapInAppMsgsResult(result.getResponseCode(), result.getPurchaseToken());
                purchaseListener.onSuccess(processResult);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extInfo) {
                purchaseListener.onError(errorCode, errorMsg, extInfo);
            }

            @Override
            public void onFailure(int failureCode, String failureMsg) {
                purchaseListener.onFailure(failureCode, failureMsg);
            }

            @Override
            public void onCancel() {
                purchaseListener.onCancel();
            }
        };
        billingManager.showInAppMessages(activity, listener);
    }

    @Override
    public void getBillingConfig(final PurchaseListener<UserBillingConfig> purchaseListener) {
        // Reduces Google's billing config to its country code, which is all the SDK's
        // UserBillingConfig is built from here.
        PurchaseListener<BillingConfig> listener = new PurchaseListener<BillingConfig>() {
            @Override
            public void onSuccess(BillingConfig billingConfig) {
                UserBillingConfig purchaseBillingConfig = new UserBillingConfig(billingConfig.getCountryCode());
                purchaseListener.onSuccess(purchaseBillingConfig);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extInfo) {
                purchaseListener.onError(errorCode, errorMsg, extInfo);
            }

            @Override
            public void onFailure(int failureCode, String failureMsg) {
                purchaseListener.onFailure(failureCode, failureMsg);
            }

            @Override
            public void onCancel() {
                purchaseListener.onCancel();
            }
        };

        billingManager.getBillingConfig(listener); // 拉取国家信息
    }

    @Override
    public void getSkuDetails(Context context, List<String> skuList, final PurchaseListener<List<PurchaseProductDetails>> purchaseListener) {
        // Defaults to product type 1, so this overload always queries one-time products.
        getSkuDetails(context, 1, skuList, purchaseListener);
    }

    @Override
    public void getSkuDetails(Context context, final int productType, List<String> skuList, final PurchaseListener<List<PurchaseProductDetails>> purchaseListener) {
        // Only 1 maps to "inapp"; every other value, for example 2 or 0, queries "subs".
        final String googleProductType = 1 == productType ? "inapp" : "subs";
        billingManager.queryProducts(context, skuList, googleProductType, new PurchaseListener<List<Object>>() {
            @Override
            public void onSuccess(List<Object> detailsList) {
                // A null or empty result is still a success with an empty list, unlike the
                // single-product queries, which report not found.
                if (detailsList != null && !detailsList.isEmpty()) {
                    List<PurchaseProductDetails> productDetailsList = new ArrayList<>(detailsList.size());
                    for (Object details : detailsList) {
                        // The manager may return either legacy SkuDetails or newer ProductDetails;
                        // any other element type is skipped, so the output list can be shorter
                        // than the input.
                        if (details instanceof SkuDetails) {
                            productDetailsList.add(toPurchaseProductDetails((SkuDetails) details));
                        } else if (details instanceof ProductDetails) {
                            productDetailsList.add(toPurchaseProductDetailsV5((ProductDetails) details));
                        }
                    }
                    purchaseListener.onSuccess(productDetailsList);
                } else {
                    purchaseListener.onSuccess(new ArrayList<PurchaseProductDetails>(0));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extInfo) {
                purchaseListener.onError(errorCode, errorMsg, extInfo);
            }

            @Override
            public void onFailure(int failureCode, String failureMsg) {
                purchaseListener.onFailure(failureCode, failureMsg);
            }

            @Override
            public void onCancel() {
                purchaseListener.onCancel();
            }
        });
    }

    @Override
    public void queryInventory(Context context, final String skuName, final PurchaseListener<PurchaseProductDetails> purchaseListener) {
        // Delegates with "inapp"; the subscription variant below differs only in passing "subs".
        querySingleProduct(context, skuName, "inapp", purchaseListener);

    }

    @Override
    public void querySubscriptionInventory(Context context, final String skuName, final PurchaseListener<PurchaseProductDetails> purchaseListener) {
        querySingleProduct(context, skuName, "subs", purchaseListener);
    }

    @Override
    public void queryPurchases(Context context, final String fromId, final PurchaseListener<List<StorePurchaseData>> purchaseListener) {

        // Each Google Purchase is converted with toPurchaseData; a null or empty list still yields
        // a success with an empty list.
        PurchaseListener<List<Purchase>> callbackListener = new PurchaseListener<List<Purchase>>() {
            @Override
            public void onSuccess(List<Purchase> purchaseList) {
                List<StorePurchaseData> storePurchaseDataList = new ArrayList<>();
                if (null != purchaseList && !purchaseList.isEmpty()) {
                    for (Purchase purchase : purchaseList) {
                        // Logged at error level for every returned purchase, so this appears in
                        // error logs even on success.
                        LogHelper.e(TAG, "queryPurchases :" + purchase.toString());
                        storePurchaseDataList.add(toPurchaseData(purchase));
                    }
                }
                purchaseListener.onSuccess(storePurchaseDataList);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extInfo) {
                purchaseListener.onError(errorCode, errorMsg, extInfo);
            }

            @Override
            public void onFailure(int failureCode, String failureMsg) {
                purchaseListener.onFailure(failureCode, failureMsg);
            }

            @Override
            public void onCancel() {
                purchaseListener.onCancel();
            }
        };

        // Only in-app purchases are queried here; fromId is accepted but not passed on.
        billingManager.queryInAppPurchases(context, callbackListener);
    }

    @Override
    public void launchPurchaseFlow(final Activity activity, OrderInfo orderInfo, final PurchaseListener<StorePurchaseData> purchaseListener) {
        // The Purchase delivered on success is converted before the caller sees it, so the caller
        // receives the same StorePurchaseData shape as from queryPurchases.
        PurchaseListener<Purchase> callbackListener = new PurchaseListener<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                purchaseListener.onSuccess(toPurchaseData(purchase));
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extInfo) {
                purchaseListener.onError(errorCode, errorMsg, extInfo);
            }

            @Override
            public void onFailure(int failureCode, String failureMsg) {
                purchaseListener.onFailure(failureCode, failureMsg);
            }

            @Override
            public void onCancel() {
                purchaseListener.onCancel();
            }
        };

        // The class name was stored by toPurchaseProductDetails or toPurchaseProductDetailsV5, so
        // the details are rebuilt from JSON as the same Google type they came from; any other
        // name, including null, takes the ProductDetails path.
        String productDetailClassName = orderInfo.getProductDetails().getPlatformDetailsClassName();
        Object object = SkuDetails.class.getName().equals(productDetailClassName) ? toGoogleSkuDetails(orderInfo.getProductDetails()) : toGoogleProductDetailsV5(orderInfo.getProductDetails());
        final String offerToken = "";
        // The order's transaction id and user id go to the manager with the rebuilt details, which
        // are null if SkuDetails parsing failed.
        billingManager.launchPurchaseFlow(activity, object, offerToken, orderInfo.getTransId(), orderInfo.getUserId(), callbackListener);
    }

    @Override
    public void launchSubscriptionPurchaseFlow(Activity activity, OrderInfo orderInfo,final PurchaseListener<StorePurchaseData> purchaseListener) {
        // 订阅与普通商品使用同一购买流程
        launchPurchaseFlow(activity, orderInfo, purchaseListener);
    }

    @Override
    public void acknowledgeAsync(Context context, StorePurchaseData storePurchaseData, final PurchaseListener<StorePurchaseData> purchaseListener) throws Exception {
        // Reports the given purchase back as acknowledged at once, without calling the billing
        // manager.
        purchaseListener.onSuccess(storePurchaseData);
    }

    @Override
    public void acknowledgeAsync(Context context, List<StorePurchaseData> storePurchaseDataList, PurchaseListener<Map<String, Object>> purchaseListener) throws Exception {
        // Uses the "CONSUME_FAIL_MAP" and "CONSUME_SUCCESS_LIST" keys that the acknowledge action reads.
        Map<String, Object> resultMap = new HashMap<>();
        Map<StorePurchaseData, PurchaseResult> acknowledgeFailMap = new HashMap<>();

        // Consume成功的filterList
        List<StorePurchaseData> acknowledgeSuccessList = new ArrayList<>(storePurchaseDataList);

        resultMap.put("CONSUME_FAIL_MAP", acknowledgeFailMap);
        resultMap.put("CONSUME_SUCCESS_LIST", acknowledgeSuccessList);

        purchaseListener.onSuccess(resultMap);
    }

    @Override
    public void consumeAsync(Context context, StorePurchaseData storePurchaseData, final PurchaseListener<StorePurchaseData> purchaseListener) {
        // Mirrors launchPurchaseFlow's wrapper: the consumed Purchase is converted back to
        // StorePurchaseData.
        PurchaseListener<Purchase> callbackListener = new PurchaseListener<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                purchaseListener.onSuccess(toPurchaseData(purchase));
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extInfo) {
                purchaseListener.onError(errorCode, errorMsg, extInfo);
            }

            @Override
            public void onFailure(int failureCode, String failureMsg) {
                purchaseListener.onFailure(failureCode, failureMsg);
            }

            @Override
            public void onCancel() {
                purchaseListener.onCancel();
            }
        };
        // The Purchase is rebuilt from the stored original JSON and signature; if parsing fails,
        // toPlatPurchase yields null and that null is passed on.
        billingManager.consumeAsync(context, toPlatPurchase(storePurchaseData), callbackListener);
    }

    @Override
    public void consumeAsync(Context context, List<StorePurchaseData> storePurchaseDataList, final PurchaseListener<Map<String, Object>> purchaseListener) {
        // On success the manager's map of Google types is translated by convertConsumeResult,
        // which also makes the single call to the caller's onSuccess.
        PurchaseListener<Map<String, Object>> callbackListener = new PurchaseListener<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> stringObjectMap) {
                convertConsumeResult(stringObjectMap, purchaseListener);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extInfo) {
                purchaseListener.onError(errorCode, errorMsg, extInfo);
            }

            @Override
            public void onFailure(int failureCode, String failureMsg) {
                purchaseListener.onFailure(failureCode, failureMsg);
            }

            @Override
            public void onCancel() {
                purchaseListener.onCancel();
            }
        };
        // Entries whose JSON fails to parse become null elements in the list handed to the
        // manager.
        billingManager.consumeAsync(context, toPlatPurchaseList(storePurchaseDataList), callbackListener);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void dispose(Context context) {
        // After this the manager is released; a later billing call would need init again.
        billingManager.dispose();
    }


    /**
     * Queries one product id and reduces the list result to a single details object or a not-found
     * failure.
     */
    private void querySingleProduct(Context context, final String sku, final String productType, final PurchaseListener<PurchaseProductDetails> purchaseListener) {
        billingManager.queryProducts(context, Collections.singletonList(sku), productType, new PurchaseListener<List<Object>>() {
            @Override
            public void onSuccess(List<Object> detailsList) {
                // Passes the requested id along so the returned item can be checked against it.
                dispatchProductDetails(sku, detailsList, purchaseListener);

            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extInfo) {
                purchaseListener.onError(errorCode, errorMsg, extInfo);
            }

            @Override
            public void onFailure(int failureCode, String failureMsg) {
                purchaseListener.onFailure(failureCode, failureMsg);
            }

            @Override
            public void onCancel() {
                purchaseListener.onCancel();
            }
        });
    }

    /**
     * Only the first element is inspected and it must carry the requested id; for example, asking
     * for "gem_100" and receiving "gem_500" first yields the not-found failure even if "gem_100"
     * appears later.
     */
    private void dispatchProductDetails(String sku, List<Object> detailsList, PurchaseListener<PurchaseProductDetails> purchaseListener) {
        if (null != detailsList && !detailsList.isEmpty()) {
            Object details = detailsList.get(0);
            if (details instanceof SkuDetails && sku.equals(((SkuDetails) details).getSku())) {
                purchaseListener.onSuccess(toPurchaseProductDetails((SkuDetails) details));
                return;
            }
            if (details instanceof ProductDetails && sku.equals(((ProductDetails) details).getProductId())) {
                purchaseListener.onSuccess(toPurchaseProductDetailsV5((ProductDetails) details));

                return;
            }
            // 失败回调
            purchaseListener.onFailure(BillingManagerV6.QUERY_PRODUCT_NOT_FOUND.getResponseCode(),
                    BillingManagerV6.QUERY_PRODUCT_NOT_FOUND.getDebugMessage());
        } else {
            // A null or empty list produces the same not-found failure as a mismatched id.
            purchaseListener.onFailure(BillingManagerV6.QUERY_PRODUCT_NOT_FOUND.getResponseCode(),
                    BillingManagerV6.QUERY_PRODUCT_NOT_FOUND.getDebugMessage());
        }
    }


    ////////////////////////////数据结构转换相关///////////////////////////////
    // region 数据结构转换

    public SkuDetails toGoogleSkuDetails(PurchaseProductDetails productDetails) {
        // A null input or unparsable JSON both yield null; the parse error is printed rather than
        // thrown.
        if (productDetails != null) {
            try {
                return new SkuDetails(productDetails.getJsonData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Unlike toGoogleSkuDetails, a JSON parse error is rethrown as an unchecked RuntimeException,
     * so it reaches launchPurchaseFlow's caller; null input still returns null.
     */
    public ProductDetails toGoogleProductDetailsV5(PurchaseProductDetails productDetails) {
        try {
            return productDetails != null ? new ProductDetails(productDetails.getJsonData()) : null;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each element goes through toGoogleSkuDetails, so failed conversions become null entries
     * rather than being dropped.
     */
    public List<SkuDetails> toPlatProductDetailsList(List<PurchaseProductDetails> productDetailsList) {
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        if (null != productDetailsList && !productDetailsList.isEmpty()) {
            for (PurchaseProductDetails productDetails : productDetailsList) {
                skuDetailsList.add(toGoogleSkuDetails(productDetails));
            }

        }

        return skuDetailsList;
    }

    /**
     * Rebuilds the Google Purchase from the stored original JSON and signature; returns null for
     * null input or a parse error, which is logged with the whole record.
     */
    public Purchase toPlatPurchase(StorePurchaseData storePurchaseData) {
        Purchase purchase = null;
        if (null != storePurchaseData) {
            try {
                purchase = new Purchase(storePurchaseData.getOriginPurchaseData(), storePurchaseData.getSignature());
            } catch (JSONException e) {
                LogHelper.e(TAG, "toPlatPurchase storePurchaseData:" + StringVerifyUtil.objectToString(storePurchaseData));
                e.printStackTrace();
            }
        }

        return purchase;
    }

    /**
     * Keeps list positions: each input gives one output element, null when conversion fails.
     */
    public List<Purchase> toPlatPurchaseList(List<StorePurchaseData> storePurchaseDataList) {
        List<Purchase> purchaseList = new ArrayList<>();
        if (null != storePurchaseDataList && !storePurchaseDataList.isEmpty()) {
            for (StorePurchaseData storePurchaseData : storePurchaseDataList) {
                purchaseList.add(toPlatPurchase(storePurchaseData));
            }
        }

        return purchaseList;
    }

    /**
     * Always returns a Google Play record; for a null purchase it is returned with only the
     * platform set.
     */
    public StorePurchaseData toPurchaseData(Purchase purchase) {
        StorePurchaseData storePurchaseData = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);
        if (null != purchase) {
            storePurchaseData.setOrderId(purchase.getOrderId());
            storePurchaseData.setPackageName(purchase.getPackageName());
            // Only the first product id of the purchase is kept, so a purchase listing several
            // products is recorded under the first one.
            storePurchaseData.setProductId(purchase.getSkus().get(0));
            // Purchase time in milliseconds is stored as a decimal string, for example
            // 1700000000000 becomes "1700000000000".
            storePurchaseData.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
            storePurchaseData.setPurchaseState(purchase.getPurchaseState());

            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            // developerPayload 取 Obfuscated Profile ID
            String googleProductId = accountIdentifiers == null ? "" : accountIdentifiers.getObfuscatedProfileId();
            storePurchaseData.setDeveloperPayload(googleProductId);

            storePurchaseData.setPurchaseToken(purchase.getPurchaseToken());
            storePurchaseData.setSignature(purchase.getSignature());
            // The original JSON and signature stored here are exactly what toPlatPurchase needs to
            // rebuild the Purchase for consumption.
            storePurchaseData.setOriginPurchaseData(purchase.getOriginalJson());
            // Stamped with local system time at conversion, not with the store's purchase time.
            storePurchaseData.setTimestamp(CommonUtils.getSystemTimeMillis());
        }

        return storePurchaseData;
    }

    /**
     * One output record per input purchase, in order; a null list gives an empty list.
     */
    public List<StorePurchaseData> toPurchaseDataList(List<Purchase> purchaseList) {
        List<StorePurchaseData> storePurchaseDataList = new ArrayList<>();
        if (null != purchaseList && !purchaseList.isEmpty()) {
            for (Purchase element : purchaseList) {
                storePurchaseDataList.add(toPurchaseData(element));
            }
        }

        return storePurchaseDataList;
    }

    /**
     * Converts legacy SkuDetails; the result keeps the original JSON and class name so
     * launchPurchaseFlow can rebuild the same type.
     */
    public PurchaseProductDetails toPurchaseProductDetails(SkuDetails platSkuDetails) {
        PurchaseProductDetails productDetails = new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY);
        if (null != platSkuDetails) {
            String platformProductType = platSkuDetails.getType();
            boolean subs = "subs".equals(platformProductType);
            // Purchase type 2 means subscription and 1 one-time, the same codes getSkuDetails
            // accepts; any type other than "subs" counts as 1.
            productDetails.setPurchaseType(subs ? 2 : 1);

            productDetails.setPlatformDetailsClassName(SkuDetails.class.getName());
            productDetails.setProductId(platSkuDetails.getSku());
            productDetails.setType(platSkuDetails.getType());
            productDetails.setPrice(platSkuDetails.getPrice());

            productDetails.setTitle(platSkuDetails.getTitle());
            productDetails.setDescription(platSkuDetails.getDescription());
            productDetails.setJsonData(platSkuDetails.getOriginalJson());

            productDetails.setCurrencyCode(platSkuDetails.getPriceCurrencyCode());
            // Micros are stored as a decimal string; a price of 0.99 with 1,000,000 micros per
            // unit is "990000".
            productDetails.setPriceMicros(String.valueOf(platSkuDetails.getPriceAmountMicros()));
        }

        return productDetails;
    }

    /**
     * Converts newer ProductDetails using the same field layout as toPurchaseProductDetails, so
     * callers need not know which Google type was returned.
     */
    public PurchaseProductDetails toPurchaseProductDetailsV5(ProductDetails platProductDetails) {
        PurchaseProductDetails productDetails = new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY);
        if (null != platProductDetails) {
            String platformProductType = platProductDetails.getProductType();
            boolean subs = "subs".equals(platformProductType);
            productDetails.setPurchaseType(subs ? 2 : 1);

            productDetails.setPlatformDetailsClassName(ProductDetails.class.getName());
            productDetails.setProductId(platProductDetails.getProductId());
            productDetails.setType(platProductDetails.getProductType());

            productDetails.setTitle(platProductDetails.getTitle());
            productDetails.setDescription(platProductDetails.getDescription());
            // String.valueOf turns the JSON object into text, so toGoogleProductDetailsV5 can
            // parse it back later.
            productDetails.setJsonData(String.valueOf(platProductDetails.getOriginalJsonData()));

            ProductDetails.OneTimePurchaseOfferDetails offerDetails = platProductDetails.getOneTimePurchaseOfferDetails();

            // Only one-time products carry these offer details; for subscriptions price, currency
            // code and micros stay unset on the result.
            if (offerDetails != null) {
                // 获取一次性购买详情
                productDetails.setPrice(offerDetails.getFormattedPrice());
                // 获取货币代码
                productDetails.setCurrencyCode(offerDetails.getPriceCurrencyCode());
                // 获取价格，以微单位为单位
                productDetails.setPriceMicros(String.valueOf(offerDetails.getPriceAmountMicros()));
            }
        }
        // Logs every converted product, including the nearly empty result for a null input.
        LogHelper.i(TAG, "toPurchaseProductDetails: " + productDetails.toString());
        return productDetails;
    }

    /**
     * Each failed Google purchase becomes a StorePurchaseData key paired with a PurchaseResult
     * carrying the response code, message and success flag of its BillingResponse.
     */
    public Map<StorePurchaseData, PurchaseResult> toRiverPurchaseMap(Map<Purchase, BillingResponse> failPurchaseMap) {
        Map<StorePurchaseData, PurchaseResult> resultMap = new HashMap<>();
        for (Map.Entry<Purchase, BillingResponse> purchaseEntry : failPurchaseMap.entrySet()) {
            Purchase purchase = purchaseEntry.getKey();
            BillingResponse billingResponse = purchaseEntry.getValue();
            resultMap.put(toPurchaseData(purchase), new PurchaseResult(billingResponse.getResponseCode(), billingResponse.getMsg(), billingResponse.isSuccess()));
        }
        return resultMap;
    }

    /**
     * Translates the manager's consume result, keyed "consume_fail_map" and "consume_succ_list"
     * and holding Google types, into a new map keyed "CONSUME_FAIL_MAP" and "CONSUME_SUCCESS_LIST"
     * holding SDK models.
     */
    private void convertConsumeResult(Map<String, Object> callbackMap, PurchaseListener<Map<String, Object>> purchaseListener) {
        Map<String, Object> consumeResultMap = new HashMap<>();

        // The casts are unchecked, so they depend on the billing manager placing a
        // Purchase-to-BillingResponse map and a Purchase list under these keys.
        Map<Purchase, BillingResponse> consumeFailMap = (Map<Purchase, BillingResponse>) callbackMap.get("consume_fail_map");
        Map<StorePurchaseData, PurchaseResult> consumeFailRiverPurchaseMap = new HashMap<>();
        consumeFailRiverPurchaseMap.putAll(toRiverPurchaseMap(consumeFailMap));
        consumeResultMap.put("CONSUME_FAIL_MAP", consumeFailRiverPurchaseMap);

        List<Purchase> consumeSuccList = (List<Purchase>) callbackMap.get("consume_succ_list");
        List<StorePurchaseData> consumeSucRiverPurchaseList = new ArrayList<>();
        consumeSucRiverPurchaseList.addAll(toPurchaseDataList(consumeSuccList));
        consumeResultMap.put("CONSUME_SUCCESS_LIST", consumeSucRiverPurchaseList);

        // The caller receives only the translated map; the original map from the manager is not
        // forwarded.
        purchaseListener.onSuccess(consumeResultMap);
    }
    // endregion
}
