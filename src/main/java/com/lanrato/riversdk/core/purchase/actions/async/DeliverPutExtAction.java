/*
 * Builds the extras bundle sent with a delivery request, filled from the order given to
 * setOrderInfo.
 */
package com.lanrato.riversdk.core.purchase.actions.async;

import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.actions.DeliverAction;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

/**
 * 发货时附带订单号和本地价格信息
 */
public class DeliverPutExtAction extends DeliverAction {

    public static final String TAG = "DeliverPutExtAction";

    private OrderInfo orderInfo;

    public DeliverPutExtAction(String name) {
        super(name);
    }

    @Override
    protected Bundle getExt() {
        // Every key is always present: with no orderInfo, or an order without product details, the
        // missing values become empty strings rather than absent keys. setOrderInfo must therefore
        // be called before getExt for the real values to be sent.
        Bundle ext = new Bundle();
        ext.putString("orderId", orderInfo == null ? "" : orderInfo.getOrderId());
        PurchaseProductDetails productDetails = orderInfo == null ? null : orderInfo.getProductDetails();
        ext.putString("localMoney", productDetails == null ? "" : productDetails.getPriceMicros());
        ext.putString("localCurrency", productDetails == null ? "" : productDetails.getCurrencyCode());
        return ext;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }
}
