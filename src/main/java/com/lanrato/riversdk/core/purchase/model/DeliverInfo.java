/*
 * Holds the product id and store purchase record for one delivery. Equality and hashing depend
 * only on the purchase record, so two instances with different product ids but the same record
 * count as one key in a hash set or map.
 */
package com.lanrato.riversdk.core.purchase.model;

import java.util.Objects;

/**
 * 发货信息
 */
public class DeliverInfo {
    private String productId;

    private StorePurchaseData storePurchaseData;
    public DeliverInfo() {}

    public DeliverInfo(String productId) {
        this.productId = productId;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof DeliverInfo)) return false;
        DeliverInfo that = (DeliverInfo) o;
        // The product id plays no part here, matching hashCode, which hashes the same single
        // field.
        return Objects.equals(getStorePurchaseData(), that.getStorePurchaseData());
    }

    public String getProductId() {
        return productId;
    }

    public StorePurchaseData getStorePurchaseData() {
        return storePurchaseData;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getStorePurchaseData());
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setStorePurchaseData(StorePurchaseData storePurchaseData) {
        this.storePurchaseData = storePurchaseData;
    }

    @Override
    public String toString() {
        // Prints only productId and leaves out the purchase record.
        return "DeliverInfo{" +
                "productId='" + productId + '\'' +
                '}';
    }
}
