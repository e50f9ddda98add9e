/*
 * Declares the server-side half of a purchase: getting an SDK order id before the store purchase,
 * and delivering the goods afterward. Helpers build the delivery parameters and URL, and results
 * return asynchronously through typed PurchaseListener callbacks.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * 与服务器交互的购买行为接口
 */
public interface ServerAction {
    /**
     * Deprecated overload. The newer form below takes an OrderInfo in place of a context and
     * PurchaseInfo.
     */
    @Deprecated
    Map<String, String> getDeliverParams(Context context, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData);
    Map<String, String> getDeliverParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData);
    String getDeliverURL(PlatformInfo.Platform platform);
    /**
     * Product details are passed in so the order id request can describe the store product being
     * bought.
     */
    void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails, PurchaseListener<OrderInfo> callback);
    void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, PurchaseListener<DeliverInfo> callback);
}
