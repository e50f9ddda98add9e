/*
 * Server side of a purchase. getSDKOrderId obtains an order id asynchronously through its
 * listener, and buildOrderInfo combines such an id with the purchase and product details.
 * getDeliverURL and the two getDeliverParams forms describe the delivery request, and deliver
 * reports its outcome through a DeliverInfo listener.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

public interface IServerPurchaseAction {

    String getDeliverURL(PlatformInfo.Platform platform);

    void getSDKOrderId(Activity context, PurchaseInfo purchaseInfo, PurchaseProductDetails ProductDetails,  Bundle extParams, PurchaseListener<OrderInfo> listener);

    Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle extParams);

    /**
     * Builds delivery parameters from an existing OrderInfo instead of the raw purchase info and
     * extra Bundle.
     */
    Map<String, String> getDeliverParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData);

    OrderInfo buildOrderInfo(String sdkOrderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productInfo);

    void deliver(Activity context, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle extParams, PurchaseListener<DeliverInfo> listener);

}
