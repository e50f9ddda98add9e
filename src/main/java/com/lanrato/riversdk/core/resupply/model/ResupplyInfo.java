/*
 * Pairs the locally stored OrderInfo of a purchase with the StorePurchaseData returned by the
 * store, and treats two pairs as the same purchase when either identifier matches.
 */
package com.lanrato.riversdk.core.resupply.model;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * 补单信息
 * OrderInfo、StorePurchaseData
 */
public class ResupplyInfo {
    private OrderInfo orderInfo;
    private StorePurchaseData storePurchaseData;

    public ResupplyInfo() {
        super();
    }

    public ResupplyInfo(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        this.orderInfo = orderInfo;
        this.storePurchaseData = storePurchaseData;
    }

    /**
     * Matches on the store order id first, then on the transaction id; one match is enough. For
     * example, two infos with different OrderInfo transIds but store data sharing one order id are
     * equal. Non-ResupplyInfo arguments fall back to Object.equals identity comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ResupplyInfo)) {
            return super.equals(o);
        }
        ResupplyInfo item = (ResupplyInfo) o;
        // A null side on either object skips that comparison instead of failing it.
        if (item.getStorePurchaseData() != null) {
            if (this.storePurchaseData != null && this.storePurchaseData.getOrderId().equals(item.getStorePurchaseData().getOrderId())) {
                return true;
            }
        }

        if (item.getOrderInfo() != null) {
            if (this.orderInfo != null && this.orderInfo.getTransId().equals(item.getOrderInfo().getTransId())) {
                return true;
            }
        }

        return false;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public StorePurchaseData getStorePurchaseData() {
        return storePurchaseData;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setStorePurchaseData(StorePurchaseData storePurchaseData) {
        this.storePurchaseData = storePurchaseData;
    }

    @Override
    public String toString() {
        return "ResupplyInfo{\n" +
                "orderInfo=" + orderInfo +
                ",\nstorePurchaseData=" + storePurchaseData +
                "\n}";
    }
}
