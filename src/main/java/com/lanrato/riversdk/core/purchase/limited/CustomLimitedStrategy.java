/*
 * Decides whether earlier orders block a limited-purchase product and, if so, reshapes the
 * purchase action chain. hasLimitedPurchase first matches the product against unconsumed store
 * purchases, looking up each one's order through ResupplyPlugin. If none match, it checks the
 * undelivered orders held in memory, and it returns 0, 1 or 2. handleLimitedPurchase receives that
 * code as limitedPos, reports the query result, and inserts a FinishAction at the chain's current
 * position, plus a ConsumeListAction for code 1, before proceeding. Each lookup runs on
 * SDKExecutorService, but the caller waits up to 3 seconds for it, so the calling thread blocks.
 */
package com.lanrato.riversdk.core.purchase.limited;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.actions.ConsumeListAction;
import com.lanrato.riversdk.core.purchase.actions.chains.ActionChain;
import com.lanrato.riversdk.core.purchase.callback.PurchaseLimitedStrategy;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CustomLimitedStrategy implements PurchaseLimitedStrategy {

    private static final String TAG = "CustomLimitedStrategy";

    /**
     * 返回值是： 0：表示有未完成订单，但是限购商品ID不一样；
     *          1：表示有限购商品的未完成订单；
     */
    private int hasLimitedInUnConsumePurchases(PurchaseInfo purchaseInfo, List<StorePurchaseData> unConsumePurchases) {
        // Stays 0 when no purchase resolves to an order or none matches; the first match ends the
        // loop.
        int hasLimited = 0;
        for (StorePurchaseData storePurchaseData : unConsumePurchases) {
            // The developer payload is used as the transaction ID for the lookup, which can block
            // for up to 3 seconds per purchase.
            OrderInfo orderInfo = findOrderInfo(storePurchaseData.getDeveloperPayload());

            LogHelper.d(TAG, "----------hasLimitedInUnConsumePurs-------------");
            LogHelper.d(TAG, "storePurchaseData:" + StringVerifyUtil.objectToString(storePurchaseData));
            LogHelper.d(TAG, "orderInfo:" + StringVerifyUtil.objectToString(orderInfo));

            // Purchases with no payload, no known order, or a failed lookup are skipped rather
            // than counted.
            if (orderInfo == null)
                continue;

            String limitedProId = purchaseInfo.getCpProductId();
            String curProId = orderInfo.getCpProductId();
            // Both IDs must be non-empty, so a purchase without a CP product ID never counts as
            // limited.
            if (StringVerifyUtil.isNotEmpty(limitedProId) && StringVerifyUtil.isNotEmpty(curProId)) {
                if (limitedProId.equals(curProId)) {
                    hasLimited = 1;
                    break;
                }
            }
        }

        return hasLimited;
    }

    /**
     * 1. 先结束这一单，给正确的报错给咨询
     * 2. 为了领取限购存在的未领取订单， 直接执行消耗去领取订单
     */
    @RiverLogger
    @Override
    public void handleLimitedPurchase(int limitedPos, ActionChain realChain, List<StorePurchaseData> unConsumePurchase) {
        LogHelper.d(TAG, "handleLimitedPurchase limitedPos=" + limitedPos
                + " realChain=" + realChain + " unConsumePurchases=" + unConsumePurchase);

        // Reports the query as successful, with the unconsumed list, before the chain is
        // redirected.
        realChain.actionListener.queryPurchaseEnd(1, "SUCCESS", unConsumePurchase);

        // 本次购买结束
        FinishAction finishAction = new FinishAction(FinishAction.TAG);
        // Inserting at the current index makes the finish step run next, ahead of the remaining
        // purchase steps.
        realChain.insertAction(realChain.index, finishAction);

        // 消耗或上报
        if (limitedPos == 1) {
            // Only code 1, an unconsumed store purchase for the same product, triggers
            // consumption; code 2 only ends the purchase.
            ConsumeListAction consumeListAction = new ConsumeListAction("ConsumeListAction");
            // Inserted at the same index as FinishAction, so if insertAction shifts later entries
            // back, this step runs before the purchase is finished.
            realChain.insertAction(realChain.index, consumeListAction);
        }
        // The unconsumed purchases become the input of the inserted steps.
        realChain.proceed(unConsumePurchase);
    }

    /**
     * 校验是否限购
     *
     * @return 0 不限购; 1 有消耗失败的限购；2 有本地未发货的限购
     */
    @Override
    public int hasLimitedPurchase(PurchaseInfo purchaseInfo, List<StorePurchaseData> unConsumePurchases) {
        int hasLimited = 0;

        // A null purchaseInfo, or limiting switched off, returns 0 without any lookup.
        boolean isOpenLimitedPurchase = purchaseInfo != null && purchaseInfo.isOpenLimited();
        if (isOpenLimitedPurchase) {
            // 1. 校验unConsumePurchases
            if (unConsumePurchases != null && unConsumePurchases.size() > 0) {
                hasLimited = hasLimitedInUnConsumePurchases(purchaseInfo, unConsumePurchases);
            }

            // 2. 若是hasLimited==0，校验deliveryOrders
            if (hasLimited == 0) {
                // Runs only when no unconsumed match was found, so code 1 takes precedence over 2.
                // Example: buying gem_1 while an unconsumed gem_1 purchase exists gives 1; with no
                // such purchase but an undelivered gem_1 order, it gives 2.
                hasLimited = hasLimitedInUndeliveredOrders(purchaseInfo);
            }
        }

        return hasLimited;
    }

    private OrderInfo findOrderInfo(final String transId) {
        if (StringVerifyUtil.isEmpty(transId)) {
            return null;
        }

        Future<OrderInfo> orderInfoFuture = SDKExecutorService.getInstance().executeAsync(new Callable<OrderInfo>() {
            @Override
            public OrderInfo call() throws Exception {
                return ResupplyPlugin.getInstance().getOrderInfoByTransId(transId);
            }
        }, null);

        OrderInfo orderInfo = null;
        try {
            // Waits at most 3000 ms. On timeout, cancellation or a failed lookup, the error is
            // logged and null is returned, which the caller treats as no order.
            orderInfo = orderInfoFuture.get(3000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | CancellationException e) {
            LogHelper.exception(TAG, e);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }

        return orderInfo;
    }

    /**
     * 返回值是： 0：表示不是限购商品，或者未完成订单商品ID不一样；
     *          2：表示有限购商品的未完成订单；
     */
    private int hasLimitedInUndeliveredOrders(PurchaseInfo purchaseInfo) {
        int hasLimited = 0;

        List<OrderInfo> orderInfos = queryUnDeliverOrders();
        if (orderInfos == null || orderInfos.size() == 0)
            return hasLimited;

        for (OrderInfo orderInfo : orderInfos) {
            // Orders without a CP product ID are skipped; if purchaseInfo's product ID is null,
            // nothing matches.
            if (StringVerifyUtil.isNotEmpty(orderInfo.getCpProductId())) {
                if (orderInfo.getCpProductId().equals(purchaseInfo.getCpProductId())) {
                    hasLimited = 2;
                    break;
                }
            }
        }

        return hasLimited;
    }

    private List<OrderInfo> queryUnDeliverOrders() {
        Future<List<OrderInfo>> unDeliverOrdersFuture =
                SDKExecutorService.getInstance().executeAsync(new Callable<List<OrderInfo>>() {
            @Override
            public List<OrderInfo> call() throws Exception {
                return ResupplyPlugin.getInstance().getAllUnDeliverOrderInMemo();
            }
        }, null);

        List<OrderInfo> orderInfos = null;
        try {
            // Uses the same 3000 ms limit; any failure yields null, which the caller treats as no
            // undelivered orders.
            orderInfos = unDeliverOrdersFuture.get(3000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | CancellationException e) {
            LogHelper.exception(TAG, e);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }

        return orderInfos;
    }
}
