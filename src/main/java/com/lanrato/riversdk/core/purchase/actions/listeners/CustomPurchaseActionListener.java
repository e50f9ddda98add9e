/*
 * Records each stage of an in-app purchase flow as an analytics event and keeps the ResupplyPlugin
 * store of orders and store purchases in step with those stages. The purchase pipeline calls the
 * paired Start/End callbacks: init, order id, store purchase, deliver, consume or acknowledge,
 * plus product query, purchase-history query and resupply. The fields purchaseInfo, orderInfo and
 * storePurchaseData are captured by earlier callbacks (initStart/initEnd/queryPurchaseStart,
 * getOrderIdEnd, inAppPurchaseEnd). Later callbacks and every tracking event read them, so the
 * results depend on that call order. Failures go through trackPurchaseFailed, which normalises the
 * code with UnitedStatusCodeStage before report sends it.
 */
package com.lanrato.riversdk.core.purchase.actions.listeners;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.processer.CallbackEvent;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.callback.ActionListener;
import com.lanrato.riversdk.core.purchase.callback.processer.UnitedStatusCodeStage;
import com.lanrato.riversdk.core.purchase.manager.BasePurchaseBusinessImpl;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.ooap.OOAPManager;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Desc 自定义内购部分中用于埋点统计的处理
 **/
public class CustomPurchaseActionListener extends ActionListener {
    /**
     * Tag used for log lines until a subclass passes its own to setLogTag.
     */
    private static final String DEFAULT_LOG_TAG = "CPActionListener";
    protected Context context;
    protected PlatformInfo.Platform platform;
    protected PurchaseInfo purchaseInfo;
    protected BasePurchaseBusinessImpl businessImpl;
    /**
     * Set by getOrderIdEnd whatever the status code, so a failed call can leave it null;
     * setOrderStatus later overwrites its status.
     */
    protected OrderInfo orderInfo;
    /**
     * Created once per listener with a null second argument and reused by every
     * trackPurchaseFailed call.
     */
    protected UnitedStatusCodeStage unitedStatusCodeHelper;
    /**
     * Set by inAppPurchaseEnd; the single-item consumeEnd and acknowledgeEnd dereference it on
     * success, so that callback must have run first with non-null data.
     */
    protected StorePurchaseData storePurchaseData;
    protected String log_tag;


    public CustomPurchaseActionListener(Context context, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, BasePurchaseBusinessImpl businessImpl) {
        this.context = context;
        this.platform = platform;
        this.purchaseInfo = purchaseInfo;
        this.businessImpl = businessImpl;
        // Built before the first failure can be reported, since trackPurchaseFailed uses it
        // without a null check.
        unitedStatusCodeHelper = new UnitedStatusCodeStage(context, null);
        setLogTag(DEFAULT_LOG_TAG);
    }

    @RiverLogger
    @Override
    public void initStart(PurchaseInfo purchaseInfo) {
        LogHelper.d(log_tag, "initStart timestamp:" + CommonUtils.getSystemTimeMillis());
        // Replaces the info given to the constructor so that stage events from here on carry this
        // session's purchase parameters.
        this.purchaseInfo = purchaseInfo;
        trackPurchaseStage("init_start");
        // Runs after the init_start event is tracked, so the event is sent before any
        // undelivered-order work starts.
        ResupplyPlugin.getInstance().checkUnDeliverOrder();
    }

    @RiverLogger
    @Override
    public void initEnd(int statusCode, String errorMsg, PurchaseInfo purchaseInfo) {
        LogHelper.d(log_tag, "initEnd timestamp:" + CommonUtils.getSystemTimeMillis());
        this.purchaseInfo = purchaseInfo;
        // Only status 1 records init_end; a failed init records no stage and no failure event
        // here.
        if (statusCode == 1) {
            trackPurchaseStage("init_end");
        }
    }

    @RiverLogger
    @Override
    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        LogHelper.d(log_tag, "getOrderIdStart timestamp:" + CommonUtils.getSystemTimeMillis());
        trackPurchaseStage("get_orderid_start");
    }

    @RiverLogger
    @Override
    public void getOrderIdEnd(int statusCode, String errorMsg, OrderInfo orderInfo) {
        LogHelper.d(log_tag, "getOrderIdEnd timestamp:" + CommonUtils.getSystemTimeMillis());
        this.orderInfo = orderInfo;
        if (statusCode == 1) {
            trackPurchaseStage("get_orderid_end");
            // A successful order is saved to resupply as soon as it exists, before the store
            // purchase starts.
            if (orderInfo != null) {
                ResupplyPlugin.getInstance().saveOrderInfoIfNeed(orderInfo);
            }
        }
    }

    @RiverLogger
    @Override
    public void inAppPurchaseStart(OrderInfo orderInfo) {
        LogHelper.d(log_tag, "inAppPurchaseStart timestamp:" + CommonUtils.getSystemTimeMillis());
        trackPurchaseStage("inapp_purchase_start");
    }

    @RiverLogger
    @Override
    public void inAppPurchaseEnd(int statusCode, String errorMsg, StorePurchaseData storePurchaseData) {
        LogHelper.d(log_tag, "inAppPurchaseEnd timestamp:" + CommonUtils.getSystemTimeMillis());

        // Cached even on failure; deliverStart, consumeEnd, acknowledgeEnd, report and every stage
        // event read this value.
        this.storePurchaseData = storePurchaseData;
        if (statusCode == 1) {
            trackPurchaseStage("inapp_purchase_end");
            if (storePurchaseData != null) {
                if(purchaseInfo != null) {
                    // Copies the purchase type onto the store record before it is saved, so the
                    // saved record carries it.
                    storePurchaseData.setPurchaseType(purchaseInfo.getPurchaseType());
                }
                // If the store returned no developer payload, the order's transId is used instead.
                // updateOrderStatus in handleDeliverFinished keys on this payload, so the saved
                // record must have one to be found again.
                if (StringVerifyUtil.isEmpty(storePurchaseData.getDeveloperPayload())
                        && orderInfo != null
                        && orderInfo.isValid()) {
                    storePurchaseData.setDeveloperPayload(orderInfo.getTransId());
                }
                ResupplyPlugin.getInstance().saveStorePurchaseData(storePurchaseData);
            }
        }
    }

    @RiverLogger
    @Override
    public void deliverStart(StorePurchaseData originalPurchase) {
        LogHelper.d(log_tag, "deliverStart timestamp:" + CommonUtils.getSystemTimeMillis());
        trackPurchaseStage("deliver_start");
        // Patches the payload only when the delivered purchase equals the cached one and still has
        // no payload. It uses the order's transId if there is one; otherwise ResupplyPlugin fills
        // it in.
        if (storePurchaseData != null && storePurchaseData.equals(originalPurchase) && StringVerifyUtil.isEmpty(storePurchaseData.getDeveloperPayload())) {
            if (orderInfo != null && StringVerifyUtil.isNotEmpty(orderInfo.getTransId())) {
                storePurchaseData.setDeveloperPayload(orderInfo.getTransId());
            } else {
                ResupplyPlugin.getInstance().setDeveloperPayload(storePurchaseData);
            }
        }
    }

    @RiverLogger
    @Override
    public void deliverEnd(int statusCode, String errorMsg, StorePurchaseData purchaseData) {
        LogHelper.d(log_tag, "deliverEnd timestamp:" + CommonUtils.getSystemTimeMillis());
        // Status 20050 counts as reaching deliver_end and is also reported as a failure. Example:
        // 20050 tracks deliver_end, sends a failure event, then setOrderStatus maps it to order
        // status 0.
        if (statusCode == 1 ||
                statusCode == 20050) {
            trackPurchaseStage("deliver_end");
        }
        if (statusCode == 20050) {
            trackPurchaseFailed(statusCode, errorMsg, "deliver_end");
        }
        // Runs for every status code, so the order record is updated or removed even after a
        // failed delivery.
        handleDeliverFinished(statusCode);
    }

    @RiverLogger
    @Override
    public void consumeStart(StorePurchaseData storePurchaseData) {
        LogHelper.d(log_tag, "consumeStart timestamp:" + CommonUtils.getSystemTimeMillis());
        trackPurchaseStage("consume_start");
    }

    @RiverLogger
    @Override
    public void consumeEnd(int statusCode, String errorMsg, StorePurchaseData purchaseData) {
        LogHelper.d(log_tag, "consumeEnd timestamp:" + CommonUtils.getSystemTimeMillis());
        // Unlike the init and delivery ends, consume_end is tracked before the status check, so it
        // is recorded on failure too.
        trackPurchaseStage("consume_end");
        if (statusCode != 1) {
            trackPurchaseFailed(statusCode, errorMsg, "consume_end");
            return;
        }
        // Copies the store's consume status onto the cached purchase so that
        // handleDeliverFinished's isConsumed check sees it.
        storePurchaseData.setConsumeStatus(purchaseData.getConsumeStatus());
        ResupplyPlugin.getInstance().updateConsumeStatus(purchaseData);
    }

    @RiverLogger
    @Override
    public void consumeStart(List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d(log_tag, "consumeListStart timestamp:" + CommonUtils.getSystemTimeMillis());
        trackPurchaseStage("consume_start");
    }

    @RiverLogger
    @Override
    public void consumeEnd(int statusCode, String errorMsg, List<StorePurchaseData> purchaseDataList, Map<StorePurchaseData, PurchaseResult> unConsumedMap) {
        LogHelper.d(log_tag, "consumeListEnd timestamp:" + CommonUtils.getSystemTimeMillis());
        // The batch variant also tracks first. On success it updates consume status for every item
        // in the list, and the unconsumed map is not read here.
        trackPurchaseStage("consume_end");
        if (statusCode != 1) {
            trackPurchaseFailed(statusCode, errorMsg, "consume_end");
        } else {
            if (purchaseDataList != null && !purchaseDataList.isEmpty()) {
                ResupplyPlugin.getInstance().updateConsumeStatusBatch(purchaseDataList);
            }
        }
    }

    @RiverLogger
    @Override
    public void acknowledgeStart(StorePurchaseData storePurchaseData) {
        LogHelper.d(log_tag, "acknowledgeStart timestamp:" + CommonUtils.getSystemTimeMillis());
        trackPurchaseStage("acknowledge_start");
    }

    @RiverLogger
    @Override
    public void acknowledgeEnd(int statusCode, String errorMsg, StorePurchaseData purchaseData) {
        LogHelper.d(log_tag, "acknowledgeEnd timestamp:" + CommonUtils.getSystemTimeMillis());
        // Acknowledge mirrors consume: it tracks the stage, reports any failure, and on success
        // syncs the consume status to the cache and the store.
        trackPurchaseStage("acknowledge_end");
        if (statusCode != 1) {
            trackPurchaseFailed(statusCode, errorMsg, "acknowledge_end");
            return;
        }
        storePurchaseData.setConsumeStatus(purchaseData.getConsumeStatus());
        ResupplyPlugin.getInstance().updateConsumeStatus(purchaseData);
    }

    @Override
    public void acknowledgeStart(List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d(log_tag, "acknowledgeListStart timestamp:" + CommonUtils.getSystemTimeMillis());
        trackPurchaseStage("acknowledge_start");
    }

    @Override
    public void acknowledgeEnd(int statusCode, String errorMsg, List<StorePurchaseData> purchaseDatas, Map<StorePurchaseData, PurchaseResult> unConsumedMap) {
        LogHelper.d(log_tag, "acknowledgeListEnd timestamp:" + CommonUtils.getSystemTimeMillis());
        trackPurchaseStage("acknowledge_end");
        // An empty or null list on success changes nothing in resupply.
        if (statusCode != 1) {
            trackPurchaseFailed(statusCode, errorMsg, "acknowledge_end");
        } else if (purchaseDatas != null && !purchaseDatas.isEmpty()) {
            ResupplyPlugin.getInstance().updateConsumeStatusBatch(purchaseDatas);
        }
    }

    @RiverLogger
    @Override
    public void queryProductStart(String skus) {
        LogHelper.d(log_tag, "queryProductStart timestamp:" + CommonUtils.getSystemTimeMillis());
        trackPurchaseStage("query_product_start");
    }

    @RiverLogger
    @Override
    public void queryProductEnd(int statusCode, String errorMsg, PurchaseProductDetails productDetails) {
        LogHelper.d(log_tag, "queryProductEnd timestamp:" + CommonUtils.getSystemTimeMillis());
        // A failed product query records no stage and no failure event.
        if (statusCode == 1) {
            trackPurchaseStage("query_product_end");
        }
    }

    @RiverLogger
    @Override
    public void queryPurchaseStart(PurchaseInfo purchaseInfo) {
        LogHelper.d(log_tag, "queryPurchaseStart timestamp:" + CommonUtils.getSystemTimeMillis());
        // Replaces the cached purchase info so the query events and any later failure report use
        // it.
        this.purchaseInfo = purchaseInfo;
        trackPurchaseStage("query_purchase_start");
    }

    @RiverLogger
    @Override
    public void queryPurchaseEnd(int code, String msg, List<StorePurchaseData> historyPurchases) {
        LogHelper.d(log_tag, "queryPurchaseEnd timestamp:" + CommonUtils.getSystemTimeMillis());
        // Tracked before the code is checked, so the stage is recorded on both success and
        // failure.
        trackPurchaseStage("query_purchase_end");
        if (code != 1) {
            trackPurchaseFailed(code, msg, "query_purchase_end");
        } else if (historyPurchases != null && !historyPurchases.isEmpty()) {
            // OOAP purchases are filtered out and not handed to resupply
            List<StorePurchaseData> ooapList = OOAPManager.INSTANCE.getFilterChain().filter(historyPurchases);
            LogHelper.d(log_tag, "queryPurchaseEnd ooapList:" + StringVerifyUtil.objectToString(ooapList));

            LogHelper.d(log_tag, "queryPurchaseEnd before storePurchaseDatas size:" + historyPurchases.size());
            // Mutates the caller's list in place, using StorePurchaseData equality. Example: 5
            // history entries with 2 matched by the filter leaves 3 to hand to addTaskBatch.
            historyPurchases.removeAll(ooapList);
            LogHelper.d(log_tag, "queryPurchaseEnd after storePurchaseDatas size:" + historyPurchases.size());
            ResupplyPlugin.getInstance().addTaskBatch(historyPurchases);
        }
    }

    @RiverLogger
    @Override
    public void resupplyStart(StorePurchaseData originalPurchases) {
        LogHelper.d(log_tag, "resupplyStart timestamp:" + CommonUtils.getSystemTimeMillis());
        trackPurchaseStage("resupply_start");
    }

    @RiverLogger
    @Override
    public void resupplyEnd(int statusCode, String errorMsg, StorePurchaseData storePurchases) {
        LogHelper.d(log_tag, "resupplyEnd timestamp:" + CommonUtils.getSystemTimeMillis());
        // Only status 1 records resupply_end; failures record nothing here.
        if (statusCode == 1) {
            trackPurchaseStage("resupply_end");
        }
    }

    /**
     * Settles the resupply record after delivery: it sets the order status from the delivery code,
     * then either drops the order and purchase or stores the new status under the developer
     * payload.
     */
    protected void handleDeliverFinished(int statusCode) {
        if (storePurchaseData == null) {
            return;
        }
        setOrderStatus(statusCode);
        // A value of -100 stands in when there is no order, so the removal branch below is not
        // taken without an order.
        int orderStatus = -100;
        if (orderInfo != null) {
            orderStatus = orderInfo.getStatus();
        }
        // Removal needs both a consumed purchase and an order status of 1 or 2. Example: delivery
        // code 20051 on a consumed purchase gives status 2 and removes the record; code 20050
        // gives 0 and only updates it.
        if (storePurchaseData.isConsumed() && orderStatus >= 1) {
            ResupplyPlugin.getInstance().removeOrderAndPurData(storePurchaseData);
        } else {
            ResupplyPlugin.getInstance().updateOrderStatus(storePurchaseData.getDeveloperPayload(), orderStatus);
        }
    }

    protected void setLogTag(String tag) {
        log_tag = tag;
    }

    /**
     * Maps the delivery result code onto the order: 1 becomes 1, 20051 becomes 2, 20050 becomes 0,
     * and any other code becomes -1. Nothing happens without an order.
     */
    protected void setOrderStatus(int statusCode) {
        if (orderInfo != null) {
            switch (statusCode) {
                case 1:
                    orderInfo.setStatus(1);
                    break;
                case 20051:
                    orderInfo.setStatus(2);
                    break;
                case 20050:
                    orderInfo.setStatus(0);
                    break;
                default:
                    orderInfo.setStatus(-1);
                    break;
            }
        }
    }

    /**
     * Builds the failure event from the normalised codes and message, plus the current order and
     * purchase ids. It sends empty strings when no order or store purchase has been cached yet.
     */
    protected void report(String code, String errorCode, String errorMsg, String stage, String originCode) {
        Map params = new HashMap();
        params.put("statusCode", String.valueOf(code));
        params.put("errorCode", errorCode);
        params.put("otherCode", originCode);
        params.put("msg", errorMsg);
        params.put("stage", stage);
        params.put("sdkOrderId", orderInfo == null ? "" : orderInfo.getOrderId());
        params.put("coOrderId", storePurchaseData == null ? "" : storePurchaseData.getOrderId());
        // Stored as an Integer in the raw map, unlike the other values, which are strings.
        params.put("purchaseState", storePurchaseData == null ? "" : Integer.valueOf(storePurchaseData.getPurchaseState()));
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, platform, params);
    }

    /**
     * Removes the saved order by its transId, and does nothing when there is no order or no
     * transId.
     */
    protected void removeOrder() {
        if (orderInfo != null && StringVerifyUtil.isNotEmpty(orderInfo.getTransId())) {
            ResupplyPlugin.getInstance().removeOrderInfo(orderInfo.getTransId());
        }
    }

    /**
     * Normalises a failure before reporting it. The original code and message go into
     * CallbackParams with the store platform taken from the SDK metadata. UnitedStatusCodeStage
     * may rewrite the status code and params, and the rewritten status code and its errorCode,
     * otherCode and errorMsg entries are what reach report.
     */
    protected void trackPurchaseFailed(int iapResultCode, String errorMsg, String stage) {
        Map<String, String> params = new HashMap(8);
        params.put("msg", errorMsg);
        CallbackEvent.CallbackParams callbackParams = new CallbackEvent.CallbackParams();
        // The platform for normalisation comes from the metadata key, not from the platform field
        // passed to the constructor.
        callbackParams.setPlatform(SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.Store"));
        callbackParams.setPurchaseInfo(purchaseInfo);
        callbackParams.setStatusCode(iapResultCode);
        callbackParams.setParams(params);
        unitedStatusCodeHelper.unitedStatusCode(callbackParams);
        int newCode = callbackParams.getStatusCode();
        String newErrCode = callbackParams.getParams().get("errorCode");
        String newOrigin = callbackParams.getParams().get("otherCode");
        String newMsg = callbackParams.getParams().get("errorMsg");
        report(String.valueOf(newCode), newErrCode, newMsg, stage, newOrigin);
    }

    /**
     * Common stage event: purchase parameters from purchaseInfo plus a fixed type string, the
     * stage name and the two order ids. The ids are empty strings before getOrderIdEnd or
     * inAppPurchaseEnd has cached them.
     */
    protected void trackPurchaseStage(String event) {
        Map<String, Object> params = new HashMap();
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        params.put("type", "google");
        params.put("stage", event);
        params.put("sdkOrderId", orderInfo == null ? "" : orderInfo.getOrderId());
        params.put("coOrderId", storePurchaseData == null ? "" : storePurchaseData.getOrderId());
        RiverDataMonitor.getInstance().trackPurchaseStatus(event, params);
    }
}
