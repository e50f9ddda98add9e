/*
 * Base class that each store integration extends to plug into the component system as a
 * ComponentHandler. Every operation reports its outcome through a PurchaseListener typed to its
 * result, and most may throw. Core steps are abstract: init, querying purchases and inventory,
 * launching one-time and subscription purchases, consuming, checking subscription support and
 * dispose. Optional steps such as acknowledgement, in-app messages, product details and billing
 * config have empty bodies, so their listeners are never called unless a subclass overrides them.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.EapInAppMsgsResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.UserBillingConfig;

import java.util.List;
import java.util.Map;

/**
 * 支付组件抽象基类
 */
public abstract class PurchaseHandler implements ComponentHandler {
    /**
     * 支付行为操作处理器初始化
     *
     * @param context         上下文对象
     * @param platformConfig  平台配置信息
     * @param purchaseListener 执行后的数据监听器（包含成功与失败回调状态）
     */
    public abstract void init(Context context, PlatformInfo.PlatformConfig platformConfig,
                              PurchaseListener<Integer> purchaseListener) throws Exception;

    /**
     * 结果回调处理
     *
     * @param context     上下文对象
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        数据意图
     */
    public abstract void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

    /**
     * Lists the store's existing purchases of the given product type through the listener.
     * Failures may surface as a thrown exception rather than as a listener call.
     */
    public abstract void queryPurchases(Context context, String productType,
                                        PurchaseListener<List<StorePurchaseData>> purchaseListener) throws Exception;

    /**
     * The default does nothing and never calls the listener.
     */
    public void checkShowInAppMessages(Activity activity, PurchaseListener<EapInAppMsgsResult> purchaseListener){ }

    /**
     * 支付行为操作处理器唤起支付行为
     *
     * @param context               当前上下文Activity对象
     * @param orderInfo             构建的服务器订单信息
     * @param purchaseListener       执行后的数据监听器（包含成功与失败回调状态）
     * @throws Exception
     */
    public abstract void launchPurchaseFlow(Activity context, OrderInfo orderInfo,
                                            PurchaseListener<StorePurchaseData> purchaseListener) throws Exception;

    /**
     * 支付行为操作处理器唤起订阅支付行为
     *
     * @param context               当前上下文Activity对象
     * @param orderInfo             构建的服务器订单信息
     * @param purchaseListener       执行后的数据监听器（包含成功与失败回调状态）
     * @throws Exception
     */
    public abstract void launchSubscriptionPurchaseFlow(Activity context, OrderInfo orderInfo,
                                                        PurchaseListener<StorePurchaseData> purchaseListener) throws Exception;

    /**
     * 支付行为操作处理器发起消耗
     *
     * @param context             上下文对象
     * @param purchaseData        当前上下文消耗对象数据
     * @param purchaseListener     执行后的数据监听器（包含成功与失败回调状态）
     * @throws Exception
     */
    public abstract void consumeAsync(Context context, StorePurchaseData purchaseData,
                                      PurchaseListener<StorePurchaseData> purchaseListener) throws Exception;

    /**
     * 支付行为操作处理器发起消耗列表
     *
     * @param context              上下文对象
     * @param purchaseDatas        当前上下文消耗对象数据列表
     * @param purchaseListener      执行后的数据监听器（包含成功与失败回调状态）
     * @throws Exception
     */
    public abstract void consumeAsync(Context context, List<StorePurchaseData> purchaseDatas,
                                      PurchaseListener<Map<String, Object>> purchaseListener) throws Exception;

    /**
     * Both acknowledgeAsync overloads are no-ops here. The list form reports a map rather than a
     * single purchase.
     */
    public void acknowledgeAsync(Context context, StorePurchaseData purchaseData,
                                 PurchaseListener<StorePurchaseData> purchaseListener) throws Exception{ }

    public void acknowledgeAsync(Context context, List<StorePurchaseData> purchaseDatas,
                                 PurchaseListener<Map<String, Object>> purchaseListener) throws Exception{ }

    /**
     * 支付行为操作处理器询问内购是否可用状态
     *
     * @param context            上下文对象
     * @param purchaseListener    执行后的数据监听器（包含成功与失败回调状态）
     */
    public abstract void queryInventory(Context context, String productType,
                                        PurchaseListener<PurchaseProductDetails> purchaseListener) throws Exception;

    /**
     * Looks up a single subscription by id, unlike queryInventory, which takes a product type.
     */
    public abstract void querySubscriptionInventory(Context context, String subscriptionId,
                                                    PurchaseListener<PurchaseProductDetails> purchaseListener) throws Exception;

    /**
     * 支付行为操作处理器询问是否支持相应的内购品类
     *
     * @param context             上下文对象
     * @param purchaseListener     执行后的数据监听器（包含成功与失败回调状态）
     */
    public abstract void isSubscriptionsSupported(Context context,
                                                  PurchaseListener<Integer> purchaseListener) throws Exception;

    public abstract void dispose(Context context);

    /**
     * Result codes for subscription support, kept distinct so that an error (-1) is not read as a
     * plain lack of support (0).
     */
    public static final int SUPPORT_SUBSCRIPTION_ERROR = -1;
    public static final int NOT_SUPPORT_SUBSCRIPTION = 0;
    public static final int SUPPORT_SUBSCRIPTION = 1;


    /**
     * Older variant without productGroup. It and the newer overload are both empty here, so a
     * caller gets no product list unless a subclass overrides the one it calls.
     */
    @Deprecated
    public void getSkuDetails(Context context, List<String> productIdList,
                              PurchaseListener<List<PurchaseProductDetails>> purchaseListener){ }

    public void getSkuDetails(final Context context, int productGroup, List<String> productIdList,
                                             PurchaseListener<List<PurchaseProductDetails>> listener){ }

    /**
     * Empty by default, leaving the listener uncalled.
     */
    public void getBillingConfig(PurchaseListener<UserBillingConfig> purchaseListener){ }
}
