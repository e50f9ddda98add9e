/*
 * Wraps the Play Billing client behind callback-style calls that set up the connection, query
 * product details and owned purchases, launch a purchase, consume, acknowledge, check subscription
 * support and read the billing config. Each public request builds a BillingTask and hands it to
 * executeServiceRequest, which runs the task at once when the client is ready and connected, or
 * otherwise opens a new BillingServiceConnection whose setup callback runs it. Client callbacks
 * flow into shared result handlers that first ask retryIfNeeded whether a disconnect, timeout or
 * internal error should resubmit the same task, and only then call onSuccess or onFailure with a
 * message shaped "[code]text". Purchase outcomes arrive separately in onPurchasesUpdated and are
 * matched against the product stored by launchPurchaseFlow. The client, the current connection,
 * currentTask, the retry counts and the stored listener are shared by every call, and dispose
 * resets them all.
 */
package com.lanrato.riversdk.functions.googleplay.billing.billingclient;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.functions.googleplay.constants.GooglePlayStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BillingManagerV6 implements PurchasesUpdatedListener {
    /**
     * Tag for this manager's own log lines; the connection listener logs under its own TAG.
     */
    private static final String LOG_TAG = "BillingManagerV6";

    /**
     * Task tags double as retry-count keys in retryCounts and as the check in onPurchasesUpdated,
     * so two tasks with the same tag share one retry budget.
     */
    private static final String INIT_TASK_TAG = "INIT_TASK";
    private static final String SUBS_SUPPORT_TAG = "SUBS_SUPPORT_TAG";
    private static final String QUERY_PURCHASE_TASK_TAG = "QUERY_PURCHASE_TASK";
    private static final String QUERY_PRODUCT_TASK_TAG = "QUERY_PRODUCT_TASK";
    private static final String QUERY_PRODUCT_LIST_TAG = "QUERY_PRODUCTLIST_TAG";
    private static final String LAUNCH_FLOW_TAG = "LAUNCH_FLOW_TASK";
    private static final String CONSUME_TAG = "CONSUME_TASK";
    private static final String ACKNOWLEDGE_TAG = "ACKNOWLEDGE_TAG";
    private static final String SHOW_IN_APP_MESSAGES_TAG = "SHOW_IN_APP_MESSAGES_TAG";
    private static final String BILLING_CONFIG_TAG = "GET_BILLING_CONFIG_TAG";


    /**
     * Number passed to onSuccess by the init and subscription-support paths; callers get only this
     * value, never the BillingResult behind it.
     */
    private static final int SUCCESS_CODE = 1;

    /**
     * Application context from whichever call last supplied a non-null context. Retries
     * resubmitted by retryIfNeeded and getBillingConfig use it, because they have no context of
     * their own, and getResourceMessage needs it to look up strings.
     */
    private Context appContext;
    /**
     * The connection listener of the latest connection attempt; it is replaced on every new
     * attempt and dropped by dispose.
     */
    private BillingServiceConnection serviceConnection;

    /**
     * Key from init used by verifySignature; while it is empty, verifySignature returns true
     * without checking anything, so every matching purchase passes.
     */
    private String publicKey = "";

    /**
     * Last task submitted through executeServiceRequest or startServiceConnection. Each new
     * request overwrites it, so onPurchasesUpdated can only retry a purchase flow when no other
     * request has been made since that flow was launched.
     */
    private BillingTask currentTask = null;

    /**
     * 自定义的错误码，代表内部错误
     */
    @SuppressWarnings("FieldCanBeLocal")
    private static final int INTERNAL_ERROR_CODE = -101;
    /**
     * Retry limit per response code, read by shouldRetry with a default of 1 for codes missing
     * here; INTERNAL_ERROR_CODE is one of those, so it gets one retry.
     */
    private static final SparseIntArray RETRY_LIMITS = new SparseIntArray();

    static {
        RETRY_LIMITS.put(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, 2);
        RETRY_LIMITS.put(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, 1);
    }

    /**
     * Made-up result fed into onProductDetailsResult when a SkuDetailsQueryTask finds no client,
     * so that case passes through the normal retry rules (one retry for this code) instead of
     * failing at once.
     */
    private static final BillingResult INTERNAL_ERROR_RESULT = BillingResult.newBuilder()
            .setResponseCode(INTERNAL_ERROR_CODE)
            .setDebugMessage("An internal error occurred.")
            .build();
    public static final BillingResult QUERY_PRODUCT_NOT_FOUND = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
            .setDebugMessage("Requested product is not available for purchase.")
            .build();
    /**
     * Prebuilt disconnect result; none of the shown methods read it.
     */
    private static final BillingResult DISCONNECTED_RESULT = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
            .setDebugMessage("Service connection is disconnected.")
            .build();
    /**
     * Retry attempts keyed by task tag plus response code. Only dispose clears it, so the counts
     * add up across calls: after two disconnect retries under QUERY_PURCHASE_TASK, any later
     * disconnect of an in-app or subscription purchase query fails without retrying.
     */
    private final Map<Pair<String, Integer>, Integer> retryCounts = new HashMap<>();

    /**
     * Set by init, by executeServiceRequest when a context is at hand, or by
     * areSubscriptionsSupported, and set to null by dispose. Every task checks it for null in run
     * and reports a failure instead of calling it.
     */
    BillingClient billingClient;

    /**
     * App实现的PurchaseListener
     */
    PurchaseListener<Purchase> purchaseListener;
    /**
     * 正在发起购买的商品详情
     */
    private Object pendingProductDetails;


    public BillingManagerV6() {
    }

    /**
     * 提供给外面调用：关闭所有的资源消耗和监听等
     */
    public void dispose() {
        // The order matters: marking the connection invalid stops a setup callback still in flight
        // from running its queued task, and clearing purchaseListener makes any late
        // onPurchasesUpdated return early; only after that is the client connection ended and the
        // client dropped.
        LogHelper.d(LOG_TAG, "Destroying the manager.");
        retryCounts.clear();
        currentTask = null;
        disconnectServiceConnection();
        publicKey = "";
        pendingProductDetails = null;
        purchaseListener = null;
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
        appContext = null;
    }

    /**
     * 提供给外面调用：初始化并连接Google Play结算服务
     *
     * @param context
     * @param publicKey
     * @param purchaseListener
     */
    public void init(final Context context, String publicKey, final PurchaseListener<Integer> purchaseListener) {
        // Fast path when a client exists and the current connection's last setup succeeded; the
        // listener gets SUCCESS_CODE synchronously, the passed publicKey is not stored, and no new
        // client or connection is made.
        if (billingClient != null && isServiceConnected() && billingClient.isReady()) {
            LogHelper.d(LOG_TAG, "Already setup.");
            purchaseListener.onSuccess(SUCCESS_CODE);
            return;
        }
        LogHelper.d(LOG_TAG, "Creating Billing client.");
        // A null context fails at once; getResourceMessage(null) always gives the fixed fallback
        // text, so the listener sees "Error during purchase".
        if (context == null) {
            LogHelper.e(LOG_TAG, "init failed!!! context is null");
            purchaseListener.onFailure(GooglePlayStatus.PURCHASE_INIT_EXCEPTION
                    , getResourceMessage(null));
            return;
        }
        // Only the application context is kept in the field; the original context still goes to
        // InitTask, which hands it to logPlayServicesInfo if setup fails.
        this.appContext = context.getApplicationContext();
        this.publicKey = publicKey;
        // The manager itself is the purchases-updated listener, so every purchase result from this
        // client arrives in onPurchasesUpdated rather than in a task callback.
        billingClient = BillingClient.newBuilder(this.appContext).enablePendingPurchases()
                .setListener(this).build();

        // Setup goes straight to startServiceConnection instead of executeServiceRequest, so a
        // fresh connection is always opened and InitTask reads its BillingResult from params when
        // onBillingSetupFinished fires.
        LogHelper.d(LOG_TAG, "Starting setup.");

        // 准备开始进行连接服务
        startServiceConnection(new InitTask(INIT_TASK_TAG, purchaseListener, context));
    }

    /**
     * The feature check runs inside a task so it only happens after a connection attempt; a failed
     * check can resubmit itself through retryIfNeeded before the listener hears onFailure.
     */
    public void isSubscriptionsSupported(Context context, PurchaseListener<Integer> purchaseListener) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        executeServiceRequest(context, new SubscriptionSupportTask(SUBS_SUPPORT_TAG, purchaseListener));
    }

    /**
     * Same path as queryInAppPurchases with the SUBS type; the result reaches the listener through
     * onQueryPurchasesResult.
     */
    public void querySubsPurchases(Context context, PurchaseListener<List<Purchase>> purchaseListener) {
        queryPurchases(context, BillingClient.ProductType.SUBS, purchaseListener);
    }

    /**
     * 提供给外面调用：请求查询商品详情
     *
     * @param context
     * @param itemType
     * @param skuList
     * @param purchaseListener
     */
    public void requestGoogleSkuDetails(final Context context, final String itemType, final List<String> skuList
            , final PurchaseListener<List<SkuDetails>> purchaseListener) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        // SkuDetailsQueryTask calls queryInventory with retry on, so a missing client becomes an
        // internal-error result that gets one retry. queryInventory picks the SkuDetails or
        // ProductDetails query from itemType and from the client's feature support, so this method
        // does not by itself decide which detail type the listener gets.
        executeServiceRequest(context, new SkuDetailsQueryTask(QUERY_PRODUCT_LIST_TAG, skuList, itemType, purchaseListener));
    }

    /**
     * The listener and the product go into fields, not only into the task, because the purchase
     * outcome comes back through onPurchasesUpdated and handlePurchase, which read both. A later
     * launch overwrites them, so only the newest flow's product is matched.
     */
    public void launchPurchaseFlow(final Activity activity, final Object productDetails, final String oldSku
            , final String orderId, final String accountId, final PurchaseListener<Purchase> purchaseListener) {
        LogHelper.d(LOG_TAG, "Start launching in-app purchase flow.............");
        LogHelper.d(LOG_TAG, "Launching in-app purchase flow. activity:" + activity);
        LogHelper.d(LOG_TAG, "Launching in-app purchase flow. productDetails:"
                + StringVerifyUtil.objectToString(productDetails));
        LogHelper.d(LOG_TAG, "Launching in-app purchase flow. oldSku:" + StringVerifyUtil.objectToString(oldSku));
        LogHelper.d(LOG_TAG, "Launching in-app purchase flow. orderId:" + StringVerifyUtil.objectToString(orderId));
        LogHelper.d(LOG_TAG, "Launching in-app purchase flow. accountId:" + StringVerifyUtil.objectToString(accountId));
        LogHelper.d(LOG_TAG, "Launching in-app purchase flow. listener:" + purchaseListener);

        // activity must be non-null here; its application context becomes appContext, which a
        // later purchase-flow retry uses to resubmit the task.
        appContext = activity.getApplicationContext();
        this.purchaseListener = purchaseListener;
        this.pendingProductDetails = productDetails;
        LaunchFlowTask task = new LaunchFlowTask(LAUNCH_FLOW_TAG, oldSku, productDetails, activity, accountId, orderId);
        executeServiceRequest(appContext, task);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // The client calls this on every purchase update, including ones that follow a launch made
        // by this manager; all three values are logged before any check.
        LogHelper.d(LOG_TAG, "Purchase Updated. Response code: " + billingResult.getResponseCode());
        LogHelper.d(LOG_TAG, "Purchase Updated. Response msg: " + billingResult.getDebugMessage());
        LogHelper.d(LOG_TAG, "Purchase Updated. purchases list: " + StringVerifyUtil.objectToString(purchases));
        // With no stored listener (no launch yet, or after dispose) the update is dropped
        // silently.
        if (purchaseListener == null) {
            return;
        }
        // 发起购买的任务遇到可重试的错误时，重新执行购买
        if (currentTask != null && LAUNCH_FLOW_TAG.equals(currentTask.getTag())
                && retryIfNeeded(currentTask, billingResult)) {
            return;
        }
        if (!isSuccess(billingResult)) {
            // The text prefers the library's debug message and falls back to
            // BillingResponse.getDebugMsg when it is empty; either way the code is put in front,
            // so code 6 with debug text "x" becomes "[6]x".
            String msg = StringVerifyUtil.isNotEmpty(billingResult.getDebugMessage()) ? billingResult.getDebugMessage()
                    : BillingResponse.getDebugMsg(billingResult.getResponseCode());
            msg = "[" + billingResult.getResponseCode() + "]" + msg;
            LogHelper.w(LOG_TAG, "Purchase Updated. billingResult is failed!!! msg=" + msg);
            purchaseListener.onFailure(GooglePlayStatus.PURCHASE_BILLING_EXCEPTION, msg);
            return;
        }
        // A success result that carries no purchases is still reported to the listener as a
        // billing failure, with a resource message.
        if (purchases == null || purchases.isEmpty()) {
            LogHelper.w(LOG_TAG, "Purchase Updated. billingResult is failed!!! purchases list is empty!!!");
            purchaseListener.onFailure(GooglePlayStatus.PURCHASE_BILLING_EXCEPTION, getResourceMessage("r1_gp_billing_exception"));
            return;
        }
        // Each purchase is checked on its own, so an update with two purchases can produce two
        // listener calls, each either success or failure.
        for (Purchase purchase : purchases) {
            handlePurchase(purchase);
        }
    }

    /**
     * 提供给外面调用：批量消费
     *
     * @param context
     * @param purchases
     * @param purchaseListener
     */
    public void consumeAsync(Context context, List<Purchase> purchases, PurchaseListener<Map<String, Object>> purchaseListener) {
        // The batch calls keep the passed context in appContext so retries of each per-purchase
        // task can reconnect with it.
        LogHelper.i(LOG_TAG, context, purchases, purchaseListener);
        if (context != null) {
            appContext = context.getApplicationContext();
        }

        // The three collections are shared by every per-purchase task of this batch: failures go
        // into the map with their BillingResponse, successes into the list, and only the task for
        // the last index publishes them. An empty list issues no request and the listener is never
        // called.
        Map<Purchase, BillingResponse> consumeFailMap = new HashMap<>();
        List<Purchase> consumeSuccList = new ArrayList<>();
        Map<String, Object> consumeResult = new HashMap<>();
        // isLastOne comes from the position in the list, not from the order in which callbacks
        // complete: the report goes out when the last purchase's callback arrives, holding
        // whatever the shared collections contain at that moment.
        for (int i = 0; i < purchases.size(); i++) {
            consumeOne(context, purchases.get(i), consumeFailMap, consumeSuccList
                    , consumeResult, (i == purchases.size() - 1), purchaseListener);
        }
    }

    /**
     * 消费单个Purchase
     *
     * @param context
     * @param purchase
     * @param purchaseListener
     */
    public void consumeAsync(final Context context, final Purchase purchase, final PurchaseListener<Purchase> purchaseListener) {
        LogHelper.d(LOG_TAG, "Start consume purchase flow.............");
        LogHelper.d(LOG_TAG, "Consume purchase flow. purchase:" + StringVerifyUtil.objectToString(purchase));
        // A null purchase skips the client and goes to onConsumeSingleResult with null result and
        // purchase, which reports a consume failure with a resource message.
        if (purchase == null) {
            LogHelper.d(LOG_TAG, "Consume purchase flow. purchase is null!!!!");
            onConsumeSingleResult(null, null, null, purchaseListener);
            return;
        }
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        // ConsumeTask reports through onConsumeSingleResult, which may resubmit the task on a
        // retryable code before the listener hears anything.
        executeServiceRequest(context, new ConsumeTask(CONSUME_TAG, purchase, purchaseListener));
    }

    /**
     * Handles one entry of a batch consume; a null entry never reaches the client and is handled
     * by the null branch of onConsumeResult.
     */
    private void consumeOne(final Context context, final Purchase purchase
            , final Map<Purchase, BillingResponse> consumeFailMap, final List<Purchase> consumeSuccList
            , final Map<String, Object> consumeResult, final boolean isLastOne
            , final PurchaseListener<Map<String, Object>> purchaseListener) {
        LogHelper.d(LOG_TAG, "Start consume purchase flow.............");
        LogHelper.d(LOG_TAG, "Consume purchase flow. purchase:" + StringVerifyUtil.objectToString(purchase));
        if (purchase == null) {
            LogHelper.d(LOG_TAG, "Consume purchase flow. purchase is null!!!!");
            onConsumeResult(null, null, null, consumeFailMap
                    , consumeSuccList, consumeResult, isLastOne, purchaseListener);
            return;
        }
        // The task carries the shared batch collections and the isLastOne flag, so its response
        // handler can add to them and decide whether to publish.
        ConsumeRetryTask task = new ConsumeRetryTask(CONSUME_TAG, purchase, consumeFailMap
                , consumeSuccList, consumeResult, isLastOne, purchaseListener);
        executeServiceRequest(context, task);
    }

    /**
     * Diagnostic only: for one response code it logs whether Google Play services is available
     * plus the installed store and services versions from PackageUtil; any other code logs
     * nothing.
     */
    private void logPlayServicesInfo(Context context, int responseCode) {
        if (responseCode == 3) {
            LogHelper.d(LOG_TAG, "google play service is " + isPlayServicesAvailable(context)
                    + "，谷歌商店版本=" + PackageUtil.getGooglePlayStoreVersion(context)
                    + "，谷歌服务版本=" + PackageUtil.getGooglePlayServicesVersion(context));
        }
    }

    /**
     * 提供给外面调用：确认购买
     *
     * @param context
     * @param purchase
     * @param purchaseListener
     */
    public void acknowledgeAsync(final Context context, final Purchase purchase, final PurchaseListener<Purchase> purchaseListener) {
        LogHelper.d(LOG_TAG, "Start acknowledge purchase flow.............");
        LogHelper.d(LOG_TAG, "acknowledge purchase flow. purchase:" + StringVerifyUtil.objectToString(purchase));
        // A null purchase skips the client and goes to onAcknowledgeSingleResult with null
        // arguments, which reports an acknowledge failure.
        if (purchase == null) {
            LogHelper.d(LOG_TAG, "acknowledge purchase flow. purchase is null!!!!");
            onAcknowledgeSingleResult(null, null, null, purchaseListener);
            return;
        }
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        // AcknowledgeTask reports through onAcknowledgeSingleResult, which may resubmit it on a
        // retryable code.
        executeServiceRequest(context, new AcknowledgeTask(ACKNOWLEDGE_TAG, purchase, purchaseListener));
    }

    /**
     * Same batching scheme as the batch consume: a shared fail map, success list and result map,
     * with only the purchase at the last index publishing; an empty list produces no callback at
     * all.
     */
    public void acknowledgeAsync(Context context, List<Purchase> purchases, PurchaseListener<Map<String, Object>> purchaseListener) {
        LogHelper.i(LOG_TAG, context, purchases, purchaseListener);
        if (context != null) {
            appContext = context.getApplicationContext();
        }

        Map<Purchase, BillingResponse> acknowledgeFailMap = new HashMap<>();
        List<Purchase> acknowledgeSuccList = new ArrayList<>();
        Map<String, Object> acknowledgeResult = new HashMap<>();
        for (int i = 0; i < purchases.size(); i++) {
            acknowledgeOne(context, purchases.get(i), acknowledgeFailMap, acknowledgeSuccList
                    , acknowledgeResult, (i == purchases.size() - 1), purchaseListener);
        }
    }

    /**
     * Handles one entry of a batch acknowledge; a null entry never reaches the client and is
     * handled by the null branch of onAcknowledgeResult.
     */
    private void acknowledgeOne(final Context context, final Purchase purchase
            , final Map<Purchase, BillingResponse> failMap, final List<Purchase> succList
            , final Map<String, Object> ackResult, final boolean isLastOne
            , final PurchaseListener<Map<String, Object>> listener) {
        LogHelper.d(LOG_TAG, "Start acknowledge purchase flow.............");
        LogHelper.d(LOG_TAG, "Acknowledge purchase flow. purchase:" + StringVerifyUtil.objectToString(purchase));
        if (purchase == null) {
            LogHelper.d(LOG_TAG, "Acknowledge purchase flow. purchase is null!!!!");
            onAcknowledgeResult(null, null, null, failMap
                    , succList, ackResult, isLastOne, listener);
            return;
        }
        AcknowledgeRetryTask task = new AcknowledgeRetryTask(ACKNOWLEDGE_TAG, purchase, failMap
                , succList, ackResult, isLastOne, listener);
        executeServiceRequest(context, task);
    }

    public void showInAppMessages(final Activity activity, final PurchaseListener<InAppMessageResult> purchaseListener) {
        LogHelper.d(LOG_TAG, "Start showInAppMessages.............");
        purchaseListener.onFailure(GooglePlayStatus.PURCHASE_SHOW_IN_APP_MESSAGES_EXCEPTION, "Not supported");
    }

    /**
     * No context is passed, so this relies on appContext from an earlier call; if neither a client
     * nor appContext exists, executeServiceRequest cannot build a client, startServiceConnection
     * runs the task directly, and its run reports the failure.
     */
    public void getBillingConfig(PurchaseListener<BillingConfig> purchaseListener) {
        LogHelper.d(LOG_TAG, "Start getBillingConfig.............");
        BillingConfigTask task = new BillingConfigTask(BILLING_CONFIG_TAG, purchaseListener);
        executeServiceRequest(appContext, task);
    }

    /**
     * 提供给外面调用：查询一次性商品的Purchases
     *
     * @param context
     * @param purchaseListener
     */
    public void queryInAppPurchases(Context context, PurchaseListener<List<Purchase>> purchaseListener) {
        // Uses the INAPP type with the same QUERY_PURCHASE_TASK tag as the subscription query, so
        // both draw on one retry count per response code.
        queryPurchases(context, BillingClient.ProductType.INAPP, purchaseListener);
    }


    /**
     * 提供给外面调用：查询商品详情
     *
     * @param itemType
     * @param skuList
     * @param purchaseListener
     */
    public <T> void queryProducts(Context context, final List<String> skuList, final String itemType
            , final PurchaseListener<List<T>> purchaseListener) {
        LogHelper.i(LOG_TAG, context, skuList, itemType, purchaseListener);
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        // ProductDetailsQueryTask calls queryInventory with retry off, so a missing client fails
        // right away instead of going through the internal-error retry.
        executeServiceRequest(context, new ProductDetailsQueryTask(QUERY_PRODUCT_TASK_TAG, skuList, itemType, purchaseListener));
    }

    //----------------------------------以下是具体的业务处理-----------------------------------------------------

    /**
     * 判断BillingResult是否成功
     *
     * @param result
     * @return
     */
    public boolean isSuccess(BillingResult result) {
        // A null result counts as failure, and only the OK code counts as success; every other
        // code, including retryable ones, is a failure.
        return result != null && (result.getResponseCode() == BillingClient.BillingResponseCode.OK);
    }

    @Deprecated
    private boolean areSubscriptionsSupported() {
        if (billingClient == null) {
            if (appContext == null) {
                return false;
            }
            billingClient = BillingClient.newBuilder(appContext).enablePendingPurchases()
                    .setListener(this).build();
        }
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LogHelper.w(LOG_TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * @param context
     * @param itemType
     * @param purchaseListener
     */
    private void queryPurchases(Context context, final String itemType, final PurchaseListener<List<Purchase>> purchaseListener) {
        LogHelper.i(LOG_TAG, context, itemType, purchaseListener);
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        // Shared by queryInAppPurchases and querySubsPurchases; only itemType tells the two apart.
        executeServiceRequest(context, new QueryPurchasesTask(QUERY_PURCHASE_TASK_TAG, purchaseListener, itemType));
    }

    /**
     * Precondition: billingClient is non-null, which QueryPurchasesTask.run checks first. The call
     * is asynchronous, and the task is passed along so onQueryPurchasesResult can resubmit the
     * same query on a retryable code.
     */
    private void queryPurchasesWithTask(final BillingTask task, String itemType, final PurchaseListener<List<Purchase>> purchaseListener) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(itemType).build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                onQueryPurchasesResult(task, billingResult, list, purchaseListener);
            }
        });
    }

    /**
     * 查询Purchases回调
     *
     * @param result
     * @param list
     * @param purchaseListener
     */
    private void onQueryPurchasesResult(BillingTask task, BillingResult result, List<Purchase> list, PurchaseListener<List<Purchase>> purchaseListener) {
        LogHelper.i(LOG_TAG, "onQueryPurchasesFinished result=" + StringVerifyUtil.objectToString(result));
        // A null result fails with a resource message and skips the retry check, since there is no
        // code to judge.
        if (result == null) {
            LogHelper.e(LOG_TAG, "onQueryPurchasesFinished result is null!");
            purchaseListener.onFailure(GooglePlayStatus.PURCHASE_QUERY_EXCEPTION
                    , getResourceMessage("r1_gp_query_exception"));
            return;
        }

        LogHelper.d(LOG_TAG, "Query Purchases Finished Response code:" + result.getResponseCode());
        LogHelper.d(LOG_TAG, "Query Purchases Finished Response msg:" + result.getDebugMessage());
        LogHelper.d(LOG_TAG, "Query Purchases Finished purchases:" + StringVerifyUtil.objectToString(list));
        // Retry is checked before success, so a retryable code resubmits the task without telling
        // the listener; only once the budget for this tag and code is spent does the failure reach
        // the listener.
        if (retryIfNeeded(task, result)) {
            // retry
            return;
        }
        boolean isSuccess = isSuccess(result);
        if (!isSuccess) {
            String msg = StringVerifyUtil.isNotEmpty(result.getDebugMessage()) ? result.getDebugMessage()
                    : BillingResponse.getDebugMsg(result.getResponseCode());
            msg="["+result.getResponseCode()+"]"+msg;
            LogHelper.w(LOG_TAG, "onQueryPurchasesFinished failed!!!msg=" + msg);
            purchaseListener.onFailure(GooglePlayStatus.PURCHASE_QUERY_EXCEPTION, msg);
            return;
        }
        // A null or empty list becomes a new empty list, so on success the listener never receives
        // null.
        if (list == null || list.isEmpty()) {
            purchaseListener.onSuccess(new ArrayList<>(0));
            return;
        }
        purchaseListener.onSuccess(list);
    }

    /**
     * 校验购买成功的商品是否为正在发起购买的商品，并校验签名，通过后回调成功
     *
     * @param purchase
     */
    private void handlePurchase(Purchase purchase) {
        // Only the first product ID of the purchase is compared. pendingProductDetails may be a
        // ProductDetails or a SkuDetails; any other value, null included, leaves the expected ID
        // empty, so the match fails and the listener gets a failure before the signature is
        // checked.
        String purchaseSku = purchase.getProducts().get(0);
        String inAppProductId = "";
        if (pendingProductDetails instanceof ProductDetails) {
            inAppProductId = ((ProductDetails) pendingProductDetails).getProductId();
        } else if (pendingProductDetails instanceof SkuDetails) {
            inAppProductId = ((SkuDetails) pendingProductDetails).getSku();
        }
        if (!purchaseSku.equals(inAppProductId)) {
            LogHelper.w(LOG_TAG, "handlePurchase purchase result purchaseSku not equals inAppProductDetails sku!!!");
            purchaseListener.onFailure(10005, BillingResponses.UNKNOWN_ERROR_RESPONSE.getMsg());
            return;
        }

        // The signature check runs only after the product matched; it checks the purchase's
        // original JSON against its signature with publicKey, and a failure reports onFailure and
        // never onSuccess.
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            // 如果本地检测验证信息失败，则不进行消耗
            String errorMsg = "Got a purchase: " + purchase + "; but signature is bad; please rechecked your RSA_KEY!!!";
            LogHelper.w(LOG_TAG, errorMsg);
            purchaseListener.onFailure(10005, errorMsg);
            return;
        }
        LogHelper.i(LOG_TAG, "Purchase Updated. onSuccess!!!");

        purchaseListener.onSuccess(purchase);
    }

    /**
     * 谷歌服务是否连接上了
     *
     * @return 当前的服务连接存在并且已经连接上就返回 true，否则返回false
     */
    private boolean isServiceConnected() {
        // True only when a connection object exists and its last setup succeeded with no
        // disconnect callback since then.
        return serviceConnection != null && serviceConnection.connected;
    }

    /**
     * Result path for a single consume: null input fails, then the retry check, then OK hands the
     * purchase to the listener. Any other code is mapped by BillingResponse.build, and the
     * listener gets that mapped code with the message "[code]msg", not a GooglePlayStatus
     * constant.
     */
    private void onConsumeSingleResult(BillingResult billingResult, BillingTask task
            , Purchase purchase, PurchaseListener<Purchase> purchaseListener) {
        LogHelper.i(LOG_TAG, billingResult, purchase, purchaseListener);

        if (purchase == null || billingResult == null) {
            LogHelper.e(LOG_TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            purchaseListener.onFailure(GooglePlayStatus.PURCHASE_CONSUME_EXCEPTION
                    , getResourceMessage("r1_gp_consume_exception"));
            return;
        }

        if (retryIfNeeded(task, billingResult)) {
            return;
        }

        if (isSuccess(billingResult)) {
            purchaseListener.onSuccess(purchase);
        } else {
            BillingResponse response = BillingResponse.build(billingResult.getResponseCode());
            String errMsg = "["+response.getResponseCode()+"]"+response.getMsg();
            purchaseListener.onFailure(response.getResponseCode(), errMsg);
        }
    }

    /**
     * Per-purchase step of a batch consume. After the null and retry checks it records the
     * purchase in the success list or the fail map; the last-index task then stores both under
     * "consume_fail_map" and "consume_succ_list" and calls onSuccess, even when every purchase
     * failed. A retried task returns before recording, so each purchase is recorded once, on its
     * final attempt.
     */
    private void onConsumeResult(BillingResult billingResult, BillingTask task
            , Purchase purchase, Map<Purchase, BillingResponse> consumeFailMap
            , List<Purchase> consumeSuccList, Map<String, Object> consumeResult, boolean isLastOne
            , PurchaseListener<Map<String, Object>> purchaseListener) {
        LogHelper.i(LOG_TAG, billingResult, purchase, consumeFailMap, consumeSuccList, consumeResult
                , isLastOne, purchaseListener);

        if (purchase == null || billingResult == null) {
            LogHelper.e(LOG_TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            this.purchaseListener.onFailure(GooglePlayStatus.PURCHASE_CONSUME_EXCEPTION
                    , getResourceMessage("r1_gp_consume_exception"));
            return;
        }

        if (retryIfNeeded(task, billingResult)) {
            return;
        }

        if (isSuccess(billingResult)) {
            consumeSuccList.add(purchase);
        } else {
            consumeFailMap.put(purchase, BillingResponse.build(billingResult.getResponseCode()));
        }

        if (isLastOne) {
            consumeResult.put("consume_fail_map", consumeFailMap);
            consumeResult.put("consume_succ_list", consumeSuccList);

            purchaseListener.onSuccess(consumeResult);
        }
    }

    /**
     * Mirrors onConsumeSingleResult for acknowledgement: null check, retry check, then the
     * purchase on OK or the mapped response code with "[code]msg" on any other result.
     */
    private void onAcknowledgeSingleResult(BillingResult billingResult, BillingTask task
            , Purchase purchase, PurchaseListener<Purchase> purchaseListener) {
        LogHelper.i(LOG_TAG, billingResult, purchase, purchaseListener);

        if (purchase == null || billingResult == null) {
            LogHelper.e(LOG_TAG, "acknowledge purchase failed!!!! the BillingResult or Purchase is null!!!");
            this.purchaseListener.onFailure(GooglePlayStatus.PURCHASE_ACKNOWLEDGE_EXCEPTION
                    , getResourceMessage("r1_gp_acknowledge_exception"));
            return;
        }

        if (retryIfNeeded(task, billingResult)) {
            return;
        }

        if (isSuccess(billingResult)) {
            purchaseListener.onSuccess(purchase);
        } else {
            BillingResponse response = BillingResponse.build(billingResult.getResponseCode());
            String errMsg = "["+response.getResponseCode()+"]"+response.getMsg();
            purchaseListener.onFailure(response.getResponseCode(), errMsg);
        }
    }

    /**
     * Mirrors onConsumeResult for acknowledgement, including the same result-map keys
     * "consume_fail_map" and "consume_succ_list"; a purchase is recorded once, after any retries,
     * and only the last-index task publishes.
     */
    private void onAcknowledgeResult(BillingResult billingResult, BillingTask task
            , Purchase purchase, Map<Purchase, BillingResponse> failMap
            , List<Purchase> succList, Map<String, Object> ackResult, boolean isLastOne
            , PurchaseListener<Map<String, Object>> purchaseListener) {
        LogHelper.i(LOG_TAG, billingResult, purchase, failMap, succList, ackResult
                , isLastOne, purchaseListener);

        if (purchase == null || billingResult == null) {
            LogHelper.e(LOG_TAG, "Acknowledge purchase failed!!!! the BillingResult or Purchase is null!!!");
            this.purchaseListener.onFailure(GooglePlayStatus.PURCHASE_ACKNOWLEDGE_EXCEPTION
                    , getResourceMessage("r1_gp_acknowledge_exception"));
            return;
        }

        if (retryIfNeeded(task, billingResult)) {
            return;
        }

        if (isSuccess(billingResult)) {
            succList.add(purchase);
        } else {
            failMap.put(purchase, BillingResponse.build(billingResult.getResponseCode()));
        }

        if (isLastOne) {
            ackResult.put("consume_fail_map", failMap);
            ackResult.put("consume_succ_list", succList);

            purchaseListener.onSuccess(ackResult);
        }
    }

    /**
     * @param runnable 是startServiceConnection要执行的下一步
     */
    private void startServiceConnection(final BillingTask runnable) {
        // currentTask is set before connecting so onPurchasesUpdated sees the task in flight.
        // Without a client the task runs at once, with params unset, and its own null-client
        // branch reports the failure.
        currentTask = runnable;
        if (billingClient == null) {
            LogHelper.d(LOG_TAG, "startServiceConnection failed because the billClient is null!!!. the next task is " + runnable.getTag());
            if (currentTask != null) {
                currentTask.run();
            }
            return;
        }
        // The old connection is invalidated before the new one starts, so a late setup callback
        // from the old connection cannot run its queued task; only the newest task runs after
        // setup.
        disconnectServiceConnection();

        serviceConnection = new BillingServiceConnection(runnable);
        billingClient.startConnection(serviceConnection);
    }

    /**
     * 移除掉所有连接标记
     * 1、即将执行新的连接前，将旧的连接标记无效
     * 2、外面要求清除所有资源，进行无效
     */
    private void disconnectServiceConnection() {
        // Only marks the listener object invalid and drops it; the client's connection is not
        // ended here, which dispose does on its own.
        if (serviceConnection != null) {
            serviceConnection.markInvalid();
            serviceConnection = null;
        }
    }

    /**
     * Central dispatcher for every task. When the client is ready and connected the task runs
     * synchronously on the caller's thread. Otherwise a client is built from the passed context
     * only if none exists, and a new connection always starts; after setup the task runs whether
     * setup succeeded or not, and only InitTask reads the setup result from params.
     */
    private void executeServiceRequest(Context context, final BillingTask runnable) {
        LogHelper.i(LOG_TAG, "executeServiceRequest context = " + StringVerifyUtil.objectToString(context)
                + " isServiceConnected = " + isServiceConnected()
                + " billingClient.isReady = " + ((billingClient == null) ? "false" : billingClient.isReady()));
        LogHelper.i(LOG_TAG, "executeServiceRequest runnable = "
                + ((runnable == null) ? "NULL" : runnable.getTag()));

        // Recorded before either branch, so onPurchasesUpdated can tell whether the latest request
        // was a purchase flow.
        currentTask = runnable;

        if (billingClient != null && billingClient.isReady() && isServiceConnected()) {
            // 当连接已经OK、Service也连接上了，则执行该方法
            runnable.run();
        } else {
            // 当连接不上，则对未ready的，未连接的情况进行处理
            if (billingClient == null && context != null) {
                // 尝试使用包裹的上下文新建谷歌连接
                billingClient = BillingClient.newBuilder(context).enablePendingPurchases()
                        .setListener(this).build();
            }
            // 仅建立连接，连接结果的回调再具体执行
            startServiceConnection(runnable);
        }
    }

    /**
     * 校验签名
     *
     * @param signedData
     * @param signature
     * @return
     */
    private boolean verifySignature(String signedData, String signature) {
        // An empty key skips verification and returns true. An IOException from
        // Security.verifyPurchase is logged and treated as a failed check, so the purchase is
        // reported as failed.
        if (StringVerifyUtil.isEmpty(publicKey)) {
            return true;
        }
        try {
            return Security.verifyPurchase(publicKey, signedData, signature);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.e(LOG_TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    private String getResourceMessage(String resName) {
        // Falls back to the fixed text "Error during purchase" when the name is null or empty,
        // when no appContext is set, or when the lookup throws; empty names are passed on purpose
        // by several tasks to get that text.
        if (!TextUtils.isEmpty(resName) && appContext != null) {
            try {
                return ResourceUtils.getString(appContext, resName);
            } catch (Exception e) {
                LogHelper.exception(LOG_TAG, e);
                e.printStackTrace();
                return "Error during purchase";
            }
        }
        return "Error during purchase";
    }

    private boolean isPlayServicesAvailable(Context context) {
        // Only ConnectionResult.SUCCESS counts as available; any other status gives false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    private QueryProductDetailsParams.Product buildProduct(String productId
            , @BillingClient.ProductType String productType) {
        // One query entry pairing an ID with the product type given by the caller.
        return QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build();
    }

    /**
     * One entry per ID in list order, all with the same type; duplicate IDs are kept as separate
     * entries.
     */
    private List<QueryProductDetailsParams.Product> buildProductParams(List<String> skuList, String itemType) {
        List<QueryProductDetailsParams.Product> oriProducts = new ArrayList<>();
        for (String productId : skuList) {
            oriProducts.add(buildProduct(productId, itemType));
        }
        return oriProducts;
    }

    /**
     * Unit of work that retryIfNeeded can resubmit. The tag names the kind of request for logs,
     * for the check in onPurchasesUpdated and for retry-count keys; params receives the setup
     * BillingResult just before run when the task ran from a connection callback.
     */
    abstract class BillingTask {
        private String tag;

        public Object params;

        public BillingTask(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        public void setParams(Object params) {
            this.params = params;
        }

        /**
         * Called either directly by executeServiceRequest or startServiceConnection, or from
         * onBillingSetupFinished; implementations must cope with a null client and with a failed
         * setup.
         */
        public abstract void run();
    }

    /**
     * Three codes are retryable: the internal code, timeout and disconnect; a null result is never
     * retried.
     */
    private boolean isRetryableError(BillingResult result) {
        if (result == null) {
            return false;
        }
        int responseCode = result.getResponseCode();

        return (responseCode == INTERNAL_ERROR_CODE ||
                responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT ||
                responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /**
     * The first retry for a tag and code stores 1 and each later one adds 1; nothing lowers a
     * count except dispose.
     */
    private void recordRetry(String requestType, int responseCode) {
        Pair<String, Integer> key = new Pair<>(requestType, responseCode);

        if (!retryCounts.containsKey(key)) {
            retryCounts.put(key, 1);
        } else {
            int attempts = retryCounts.get(key);
            retryCounts.put(key, attempts + 1);
        }
    }

    /**
     * Allows a retry while the recorded count for (tag, code) is below the limit. For a disconnect
     * (limit 2): no entry yields retry and count 1, then 1 < 2 yields retry and count 2, then 2 <
     * 2 is false and the error goes to the listener. A timeout (limit 1) gets a single retry.
     */
    private boolean shouldRetry(BillingResult result, String requestType) {
        if (result == null) {
            return false;
        }
        Pair<String, Integer> key = new Pair<>(requestType, result.getResponseCode());
        return isRetryableError(result)
                && (!retryCounts.containsKey(key)
                || retryCounts.get(key) < RETRY_LIMITS.get(result.getResponseCode(), 1));
    }

    /**
     * A true return means the task was resubmitted and the caller must stop without notifying its
     * listener. The resubmission goes through executeServiceRequest with appContext, so a lost
     * connection is reopened before the task runs again.
     */
    private boolean retryIfNeeded(BillingTask currRunnable, BillingResult result) {

        if (currRunnable == null) {
            return false;
        }

        if (shouldRetry(result, currRunnable.getTag())) {
            recordRetry(currRunnable.getTag(), result.getResponseCode());
            LogHelper.w(LOG_TAG, "[" + currRunnable.getTag() + "] meet " + result.getDebugMessage() + " error! , retry 1 time.");
            executeServiceRequest(appContext, currRunnable);
            return true;
        }

        return false;
    }

    //----------------------------------以下是开启谷歌任务需要的runnable-----------------------------------------------------

    /**
     * 查询商品详情
     */
    class ProductDetailsQueryTask extends BillingTask {

        /**
         * Only the query inputs are kept; the result goes through onProductDetailsResult to this
         * listener.
         */
        private final String itemType;
        private final List<String> skuList;
        private final PurchaseListener listener;

        public ProductDetailsQueryTask(String tag, final List<String> skuList, final String itemType
                , final PurchaseListener listener) {
            super(tag);
            this.skuList = skuList;
            this.itemType = itemType;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Retry is off here, so with no client the failure goes to the listener without an
            // internal-error retry.
            queryInventory(this, false, skuList, itemType, this.listener);
        }
    }

    /**
     * 发起购买流程
     */
    class LaunchFlowTask extends BillingTask {

        final Activity activity;
        final String oldSku;

        final Object productDetails;
        final String accountId;
        final String orderId;

        LaunchFlowTask(String tag, final String oldSku, final Object productDetails
                , final Activity activity, final String accountId, final String orderId) {
            super(tag);
            this.oldSku = oldSku;
            this.productDetails = productDetails;
            this.activity = activity;
            this.accountId = accountId;
            this.orderId = orderId;
        }

        @Override
        public void run() {
            // With no client the failure goes to the manager's stored purchaseListener, the same
            // one onPurchasesUpdated reports to.
            if (billingClient == null) {
                LogHelper.e(LOG_TAG, "launchPurchaseFlow billingClient is null!");
                purchaseListener.onFailure(GooglePlayStatus.PURCHASE_BILLING_EXCEPTION
                        , getResourceMessage("r1_gp_billing_exception"));
                return;
            }

            BillingFlowParams.Builder billingFlowParamsBuilder;


            LogHelper.d(LOG_TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSku != null));
            // Legacy SkuDetails path: the details object is set directly on the flow parameters.
            if (productDetails instanceof SkuDetails) {
                billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                        .setSkuDetails((SkuDetails) productDetails)
                        .setObfuscatedAccountId(accountId)
                        .setObfuscatedProfileId(orderId);
                billingClient.launchBillingFlow(activity, billingFlowParamsBuilder.build());
            } else if (productDetails instanceof ProductDetails) {
                // ProductDetails path: the product is wrapped in a one-element product list.
                BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails((ProductDetails) productDetails)
                        .build();
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                        .setObfuscatedAccountId(accountId)
                        .setObfuscatedProfileId(orderId)
                        .build();
                // The launch returns a BillingResult right away, but the purchase outcome reaches
                // onPurchasesUpdated.
                billingClient.launchBillingFlow(activity, billingFlowParams);
            } else {
                // Any other details type, null included, never starts a flow and is reported as a
                // billing failure.
                LogHelper.e(LOG_TAG, "launchPurchaseFlow productDetails invalid!");
                purchaseListener.onFailure(GooglePlayStatus.PURCHASE_BILLING_EXCEPTION
                        , getResourceMessage("r1_gp_billing_exception"));
            }
        }
    }

    /**
     * 批量消耗中单个Purchase的消耗任务
     */
    class ConsumeRetryTask extends BillingTask {
        /**
         * Raw-typed copies of the batch collections; they are the same objects every other task of
         * the batch writes to.
         */
        final Purchase purchase;
        final PurchaseListener listener;
        final Map failMap;
        final List succList;
        final Map consumeResult;
        final boolean isLastOne;

        ConsumeRetryTask(String tag, final Purchase purchase
                , final Map failMap, final List succList
                , final Map consumeResult, final boolean isLastOne
                , final PurchaseListener listener) {
            super(tag);
            this.purchase = purchase;
            this.failMap = failMap;
            this.succList = succList;
            this.consumeResult = consumeResult;
            this.isLastOne = isLastOne;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(LOG_TAG, "consumeAsync billingClient is null!");
                purchaseListener.onFailure(GooglePlayStatus.PURCHASE_CONSUME_EXCEPTION
                        , getResourceMessage("r1_gp_consume_exception"));
                return;
            }
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // The task is passed as both handler arguments; the runnable one goes to
            // retryIfNeeded, so a retry reruns this same task with the same batch collections and
            // isLastOne flag.
            billingClient.consumeAsync(consumeParams, new ConsumeResponseHandler(this, this));
        }

        /**
         * 执行消耗Purchase的状态监听
         */
        class ConsumeResponseHandler implements ConsumeResponseListener {
            final ConsumeRetryTask task;
            final BillingTask runnable;

            ConsumeResponseHandler(final ConsumeRetryTask task, final BillingTask runnable) {
                this.task = task;
                this.runnable = runnable;
            }

            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // Logs the stored purchase, not the returned token, so the log shows what was sent
                // even if the result is null.
                LogHelper.d(LOG_TAG, "Consume Purchase：" + task.purchase.getOriginalJson());
                LogHelper.d(LOG_TAG, "Consume Purchase finished. Response code: "
                        + (billingResult == null ? "null" : billingResult.getResponseCode()));
                LogHelper.d(LOG_TAG, "Consume Purchase finished. Response msg: "
                        + (billingResult == null ? "null" : billingResult.getDebugMessage()));

                // Hands the result, possibly null, to onConsumeResult, which handles null, retry
                // and recording for the batch.
                onConsumeResult(billingResult, runnable, task.purchase
                        , task.failMap, task.succList, task.consumeResult
                        , task.isLastOne, task.listener);
            }
        }
    }

    /**
     * 执行消耗Purchase的任务，这里主要是去执行消耗Purchase
     */
    class ConsumeTask extends BillingTask {
        final Purchase purchase;
        final PurchaseListener listener;

        ConsumeTask(String tag, final Purchase purchase
                , final PurchaseListener listener) {
            super(tag);
            this.purchase = purchase;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(LOG_TAG, "consumeAsync billingClient is null!");
                purchaseListener.onFailure(GooglePlayStatus.PURCHASE_CONSUME_EXCEPTION
                        , getResourceMessage("r1_gp_consume_exception"));
                return;
            }
            // The consume is identified only by the purchase token; the purchase object is kept
            // for logging and for the listener.
            ConsumeParams.Builder builder = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken());
            billingClient.consumeAsync(builder.build(), new ConsumeResponseHandler(this, this));
        }

        /**
         * 执行消耗Purchase的状态监听
         */
        class ConsumeResponseHandler implements ConsumeResponseListener {
            final ConsumeTask task;
            final BillingTask runnable;

            ConsumeResponseHandler(final ConsumeTask task, final BillingTask runnable) {
                this.task = task;
                this.runnable = runnable;
            }

            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LogHelper.d(LOG_TAG, "Consume Purchase：" + task.purchase.getOriginalJson());
                LogHelper.d(LOG_TAG, "Consume Purchase finished. Response code: "
                        + (billingResult == null ? "null" : billingResult.getResponseCode()));
                LogHelper.d(LOG_TAG, "Consume Purchase finished. Response msg: "
                        + (billingResult == null ? "null" : billingResult.getDebugMessage()));

                // onConsumeSingleResult decides among retry, success with the purchase and failure
                // with the mapped code.
                onConsumeSingleResult(billingResult, runnable, task.purchase, task.listener);
            }
        }
    }

    /**
     * 批量确认购买中单个Purchase的确认任务
     */
    class AcknowledgeRetryTask extends BillingTask {
        final Purchase purchase;
        final PurchaseListener listener;
        final Map failMap;
        final List succList;
        final Map ackResult;
        final boolean lastOne;

        AcknowledgeRetryTask(String tag, final Purchase purchase
                , final Map failMap, final List succList
                , final Map ackResult, final boolean lastone
                , final PurchaseListener listener) {
            super(tag);
            this.purchase = purchase;
            this.failMap = failMap;
            this.succList = succList;
            this.ackResult = ackResult;
            // The constructor's lastone argument becomes lastOne, the flag that makes this task
            // publish the batch result.
            this.lastOne = lastone;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(LOG_TAG, "acknowledgeAsync billingClient is null!");
                purchaseListener.onFailure(GooglePlayStatus.PURCHASE_ACKNOWLEDGE_EXCEPTION
                        , getResourceMessage("r1_gp_acknowledge_exception"));
                return;
            }
            AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken());
            // The task is passed as both handler arguments so a retry resubmits this same
            // acknowledge with its batch collections.
            billingClient.acknowledgePurchase(builder.build(), new AcknowledgeRetryResponseHandler(this, this));
        }

        /**
         * 执行确认购买的状态监听
         */
        class AcknowledgeRetryResponseHandler implements AcknowledgePurchaseResponseListener {
            final AcknowledgeRetryTask task;
            final BillingTask runnable;

            AcknowledgeRetryResponseHandler(final AcknowledgeRetryTask task, final BillingTask runnable) {
                this.task = task;
                this.runnable = runnable;
            }

            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                LogHelper.d(LOG_TAG, "Acknowledge Purchase：" + task.purchase.getOriginalJson());
                LogHelper.d(LOG_TAG, "Acknowledge Purchase finished. Response code: "
                        + (billingResult == null ? "null" : billingResult.getResponseCode()));
                LogHelper.d(LOG_TAG, "Acknowledge Purchase finished. Response msg: "
                        + (billingResult == null ? "null" : billingResult.getDebugMessage()));

                // Hands the result to onAcknowledgeResult, which records it in the shared
                // collections and publishes on the last index.
                onAcknowledgeResult(billingResult, runnable, task.purchase
                        , task.failMap, task.succList, task.ackResult
                        , task.lastOne, task.listener);
            }
        }
    }

    /**
     * 执行确认购买的任务，主要是去执行确认购买
     */
    class AcknowledgeTask extends BillingTask {
        final Purchase purchase;
        final PurchaseListener listener;

        AcknowledgeTask(String tag, final Purchase purchase
                , final PurchaseListener listener) {
            super(tag);
            this.purchase = purchase;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(LOG_TAG, "acknowledgeAsync billingClient is null!");
                purchaseListener.onFailure(GooglePlayStatus.PURCHASE_ACKNOWLEDGE_EXCEPTION
                        , getResourceMessage("r1_gp_acknowledge_exception"));
                return;
            }
            AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken());
            // Acknowledgement is identified only by the purchase token; the result goes to
            // onAcknowledgeSingleResult through the handler.
            billingClient.acknowledgePurchase(builder.build(), new AcknowledgeResponseHandler(this, this));
        }

        /**
         * 执行确认购买的状态监听
         */
        class AcknowledgeResponseHandler implements AcknowledgePurchaseResponseListener {
            final AcknowledgeTask task;
            final BillingTask runnable;

            AcknowledgeResponseHandler(final AcknowledgeTask task, final BillingTask runnable) {
                this.task = task;
                this.runnable = runnable;
            }

            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                LogHelper.d(LOG_TAG, "acknowledge Purchase：" + task.purchase.getOriginalJson());
                LogHelper.d(LOG_TAG, "acknowledge Purchase finished. Response code: "
                        + (billingResult == null ? "null" : billingResult.getResponseCode()));
                LogHelper.d(LOG_TAG, "acknowledge Purchase finished. Response msg: "
                        + (billingResult == null ? "null" : billingResult.getDebugMessage()));

                // A retryable code resubmits this task; otherwise the listener gets the purchase
                // or the mapped failure code.
                onAcknowledgeSingleResult(billingResult, runnable, task.purchase, task.listener);
            }
        }
    }

    /**
     * 查询消耗品和订阅品的Purchases
     */
    class QueryPurchasesTask extends BillingTask {

        final PurchaseListener listener;
        final String itemType;

        QueryPurchasesTask(String tag, final PurchaseListener listener, final String itemType) {
            super(tag);
            this.listener = listener;
            this.itemType = itemType;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(LOG_TAG, "queryPurchases billingClient is null!");
                listener.onFailure(GooglePlayStatus.PURCHASE_QUERY_EXCEPTION
                        , getResourceMessage("r1_gp_query_exception"));
                return;
            }
            // Passes itself so the query's result handler can resubmit this same task on a
            // retryable code.
            queryPurchasesWithTask(this, this.itemType, listener);
        }
    }

    /**
     * 请求初始化的结果，进行后续的动作
     */
    class InitTask extends BillingTask {

        final PurchaseListener listener;
        final Context context;

        InitTask(String tag, PurchaseListener listener, Context context) {
            super(tag);
            this.listener = listener;
            this.context = context;
        }

        @Override
        public void run() {
            // params stays null when startServiceConnection ran this task because no client
            // existed; that case fails with the init resource message.
            if (params == null) {
                LogHelper.e(LOG_TAG, "startServiceConnection billingResult is null!!!");
                this.listener.onFailure(GooglePlayStatus.PURCHASE_INIT_EXCEPTION
                        , getResourceMessage("r1_gp_init_exception"));
                return;
            }
            BillingResult billingResult = (BillingResult) params;

            boolean isSuccess = isSuccess(billingResult);
            // On success the listener gets SUCCESS_CODE; the logged text uses the error log level
            // but the outcome is success.
            if (isSuccess) {
                LogHelper.e(LOG_TAG, "startServiceConnection success!!!");
                // 执行对应的回调
                this.listener.onSuccess(SUCCESS_CODE);
            } else {
                // The message uses BillingResponse's text, not the debug message. A retryable code
                // resubmits this task, which opens a new connection that sets params again, so the
                // listener only hears the final outcome; otherwise the failure is reported and
                // then Play services details are logged.
                String msg = BillingResponse.getDebugMsg(billingResult.getResponseCode());
                msg = "["+billingResult.getResponseCode()+"]"+msg;
                LogHelper.e(LOG_TAG, "startServiceConnection failed!!! msg=" + msg);

                // 如果需要重试，则直接返回，跳过回调
                if (retryIfNeeded(this, billingResult)) return;

                this.listener.onFailure(GooglePlayStatus.PURCHASE_INIT_EXCEPTION, msg);

                // 检查并记录Google Play服务是否可用
                logPlayServicesInfo(context, billingResult.getResponseCode());
            }
        }
    }

    class SkuDetailsQueryTask extends BillingTask {

        private final List<String> skuList;
        private final String type;
        private final PurchaseListener listener;

        public SkuDetailsQueryTask(String tag, final List<String> skuList, final String type
                , final PurchaseListener listener) {
            super(tag);

            this.skuList = skuList;
            this.type = type;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Retry is on here, so a missing client becomes INTERNAL_ERROR_RESULT and gets one
            // retry before the listener fails.
            queryInventory(this, true, skuList, type, listener);
        }
    }

    class SubscriptionSupportTask extends BillingTask {

        PurchaseListener listener;

        SubscriptionSupportTask(String tag, PurchaseListener listener) {
            super(tag);
            this.listener = listener;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(LOG_TAG, "isSubscriptionsSupported billingClient is null!");
                listener.onFailure(GooglePlayStatus.PURCHASE_IS_SUBSCRIPTION_SSUPPORTED_EXCEPTION
                        , getResourceMessage(""));
                return;
            }
            // isFeatureSupported answers synchronously, so the whole check finishes inside run.
            BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if (billingResult == null) {
                LogHelper.e(LOG_TAG, "isSubscriptionsSupported return billingResult is null!!!");
                listener.onFailure(GooglePlayStatus.PURCHASE_IS_SUBSCRIPTION_SSUPPORTED_EXCEPTION
                        , getResourceMessage(""));
                return;
            }
            LogHelper.w(LOG_TAG, "isSubscriptionsSupported response: " + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());

            // OK yields SUCCESS_CODE; any other code builds "[code]text" and may first resubmit
            // through retryIfNeeded.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                listener.onSuccess(SUCCESS_CODE);
            } else {
                String msg = BillingResponse.getDebugMsg(billingResult.getResponseCode());
                msg = "["+billingResult.getResponseCode()+"]"+msg;
                LogHelper.e(LOG_TAG, "isSubscriptionsSupported failed!!! msg=" + msg);

                if (retryIfNeeded(this, billingResult)) return;

                this.listener.onFailure(GooglePlayStatus.PURCHASE_IS_SUBSCRIPTION_SSUPPORTED_EXCEPTION, msg);
            }
        }
    }

    class BillingConfigTask extends BillingTask {

        PurchaseListener listener;

        BillingConfigTask(String tag, PurchaseListener listener) {
            super(tag);
            this.listener = listener;
        }

        @Override
        public void run() {
            if (billingClient == null) {
                LogHelper.e(LOG_TAG, "getBillingConfig billingClient is null!");
                listener.onFailure(GooglePlayStatus.PURCHASE_GET_BILLING_CONFIG_EXCEPTION
                        , getResourceMessage(""));
                return;
            }

            GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();

            // The config is fetched asynchronously, and this path never calls retryIfNeeded, so
            // every non-OK code goes straight to the listener.
            billingClient.getBillingConfigAsync(params, new BillingConfigResponseHandler(this));
        }

        /**
         * 获取BillingConfig的结果监听
         */
        class BillingConfigResponseHandler implements BillingConfigResponseListener {
            final BillingConfigTask task;

            BillingConfigResponseHandler(final BillingConfigTask task) {
                this.task = task;
            }

            @Override
            public void onBillingConfigResponse(@NonNull BillingResult billingResult, @Nullable BillingConfig billingConfig) {
                LogHelper.w(LOG_TAG, "onBillingConfigResponse response: "
                        + billingResult.getResponseCode() + " msg:"
                        + billingResult.getDebugMessage());

                // On OK the config is passed on as given, and the library marks it as possibly
                // null.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    task.listener.onSuccess(billingConfig);
                } else {
                    String msg = BillingResponse.getDebugMsg(billingResult.getResponseCode());
                    msg = "["+billingResult.getResponseCode()+"]"+msg;

                    LogHelper.e(LOG_TAG, "getBillingConfig failed!!! msg=" + msg);
                    task.listener.onFailure(GooglePlayStatus.PURCHASE_GET_BILLING_CONFIG_EXCEPTION, msg);
                }
            }
        }
    }

    /**
     * One instance per connection attempt, holding the task to run once setup finishes; the
     * volatile flags let writes from the client's callbacks be seen by later calls on other
     * threads.
     */
    private class BillingServiceConnection implements BillingClientStateListener {
        private static final String TAG = "BillingServiceConn";
        /**
         * 服务是否已经连接上
         */
        private volatile boolean connected;

        /**
         * Cleared before it runs or when the connection turns invalid, so each connection runs its
         * task at most once.
         */
        private BillingTask pendingTask;

        /**
         * Set to false by markInvalid when a newer connection replaces this one or dispose runs;
         * an invalid connection drops its task.
         */
        private volatile boolean valid = true;

        /**
         * @param task 是startServiceConnection下一步的执行函数
         */
        public BillingServiceConnection(BillingTask task) {
            this.pendingTask = task;
        }

        @Override
        public void onBillingServiceDisconnected() {
            LogHelper.w(TAG, this + " onBillingServiceDisconnected");
            // Only clears the flag; no queued work runs here, and the next executeServiceRequest
            // sees the flag and opens a new connection.
            connected = false;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResponse) {
            LogHelper.d(TAG, this + " Setup finished. Response code: " + (billingResponse == null ? "null" : billingResponse.getResponseCode()));
            LogHelper.d(TAG, this + " Setup finished. Response debugMsg: " + (billingResponse == null ? "null" : billingResponse.getDebugMessage()));

            // A setup callback for a replaced connection throws its task away, so only the newest
            // connection's task runs.
            if (!valid) {
                // 当前的连接已失效，不再执行后续任务
                pendingTask = null;
                LogHelper.w(TAG, this + " curr connection is invalid!!!");
                return;
            }
            // connected is updated before the task runs, so a retry issued from within the task
            // through executeServiceRequest sees the current state and reconnects when setup
            // failed.
            if (isSuccess(billingResponse)) {
                // 连接成功则进行后续处理
                LogHelper.d(TAG, this + " Setup successful. Continue the next step.");
                // 标记已连接
                connected = true;
            } else {
                // 接下来的处理按照失败处理
                LogHelper.d(TAG, this + " Setup Failed.");
                connected = false;
            }
            if (valid && pendingTask != null) {
                LogHelper.d(TAG, this + " notifySetupResult. the next task is " + pendingTask.getTag());
                // pendingTask is cleared before running, so a repeated setup callback on this
                // connection cannot run the task twice; the setup result goes into params for
                // InitTask.
                final BillingTask task = pendingTask;

                pendingTask = null;
                task.setParams(billingResponse);
                task.run();
            }
        }

        /**
         * 当前连接已经无效了。这里是Google服务连接
         */
        void markInvalid() {
            LogHelper.w(TAG, this + " markInvalid");
            valid = false;
        }
    }

    /**
     * Chooses the query from itemType and client support: subscriptions use the legacy SkuDetails
     * query, other types use it too when PRODUCT_DETAILS is not supported, and otherwise a
     * ProductDetails query is built. All three report through onProductDetailsResult with the same
     * task so retries apply.
     */
    private void queryInventory(final BillingTask task, boolean retry
            , final List<String> skuList, final String itemType
            , final PurchaseListener extraPurchaseListener) {
        if (billingClient == null) {
            LogHelper.e(LOG_TAG, "queryInventory billingClient is null!");
            // With retry on, the missing client is turned into INTERNAL_ERROR_RESULT so
            // onProductDetailsResult can resubmit once; with retry off the listener fails
            // directly.
            if (retry) {
                this.onProductDetailsResult(appContext, task, skuList, itemType
                        , INTERNAL_ERROR_RESULT, null, extraPurchaseListener);
            } else {
                extraPurchaseListener.onFailure(GooglePlayStatus.PURCHASE_QUERY_EXCEPTION
                        , getResourceMessage("r1_gp_query_exception"));
            }
            return;
        }
        // Objects.equals keeps a null itemType from throwing; null falls through to the feature
        // check.
        if (Objects.equals(itemType, BillingClient.ProductType.SUBS)) {
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();
            billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    onProductDetailsResult(appContext, task, skuList, itemType, billingResult, skuDetailsList, extraPurchaseListener);
                }
            });
        } else if (billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode()
                == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            // The fallback query always uses the INAPP SkuType, whatever non-subscription itemType
            // was passed.
            LogHelper.e(LOG_TAG, "queryInventory FEATURE_NOT_SUPPORTED PRODUCT_DETAILS");
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
            billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    onProductDetailsResult(appContext, task, skuList, itemType, billingResult, skuDetailsList, extraPurchaseListener);
                }
            });
        } else {
            // Each requested ID is sent with the caller's itemType, so the type must be one the
            // client accepts.
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(buildProductParams(skuList, itemType)).build();
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                    onProductDetailsResult(appContext, task, skuList, itemType, billingResult, productDetailsList, extraPurchaseListener);
                }
            });
        }
    }

    /**
     * Generic over the detail type so SkuDetails and ProductDetails lists share one handler; the
     * listener is raw-typed and gets whichever list type the chosen query returned.
     */
    private <T> void onProductDetailsResult(Context context, BillingTask taskRunnable, final List<String> skuList
            , final String itemType
            , BillingResult billingResult, List<T> productDetailsList
            , PurchaseListener listener) {
        LogHelper.d(LOG_TAG, "Query ProductDetails finished. Response code: "
                + (billingResult == null ? "null" : billingResult.getResponseCode()));
        LogHelper.d(LOG_TAG, "Query ProductDetails finished. Response msg: "
                + (billingResult == null ? "null" : billingResult.getDebugMessage()));
        LogHelper.d(LOG_TAG, "Query ProductDetails finished. skuDetailsList: " + StringVerifyUtil.objectToString(productDetailsList));

        // A null listener means the result is only logged and no retry is attempted.
        if (listener == null) return;

        if (billingResult == null) {
            LogHelper.e(LOG_TAG, "onProductDetailsResponse result is null!");
            listener.onFailure(GooglePlayStatus.PURCHASE_QUERY_EXCEPTION
                    , getResourceMessage("r1_gp_query_exception"));
            return;
        }

        // Retry comes before the success check, so a retryable code, including the internal one
        // from a missing client, resubmits the task without a listener call.
        if (retryIfNeeded(taskRunnable, billingResult)) {
            // retry
            return;
        }
        boolean isSuccess = isSuccess(billingResult);
        if (!isSuccess) {
            // Failure text prefers the debug message, falling back to BillingResponse.getDebugMsg,
            // and puts the code in front, as with "[6]x" for code 6 and debug text "x".
            String msg = StringVerifyUtil.isNotEmpty(billingResult.getDebugMessage()) ? billingResult.getDebugMessage()
                    : BillingResponse.getDebugMsg(billingResult.getResponseCode());
            msg = "[" + billingResult.getResponseCode() + "]" + msg;
            LogHelper.e(LOG_TAG, "queryProductDetails failed!!!msg=" + msg);
            listener.onFailure(GooglePlayStatus.PURCHASE_QUERY_EXCEPTION, msg);
        } else {
            // A successful query with no details counts as failure: none of the requested IDs were
            // found, and the message starts with the ITEM_UNAVAILABLE code in brackets followed by
            // the resource text.
            if (productDetailsList == null || productDetailsList.isEmpty()) {
                LogHelper.e(LOG_TAG, "queryProductDetails success!! but not found the productIds！！！");
                LogHelper.e(LOG_TAG, "queryProductDetails itemType=" + itemType);
                LogHelper.e(LOG_TAG, "queryProductDetails skuList=" + StringVerifyUtil.objectToString(skuList));
                // 查询商品成功，但是商品ID在商店那边不存在
                listener.onFailure(GooglePlayStatus.PURCHASE_QUERY_EXCEPTION
                        , "[" + BillingClient.BillingResponseCode.ITEM_UNAVAILABLE + "]"
                                + getResourceMessage("r1_gp_product_id_not_exists"));
            } else {
                // Only a non-empty list reaches onSuccess, so callers can rely on at least one
                // element.
                listener.onSuccess(productDetailsList);
            }
        }
    }
}
