/*
 * One store product in a single form for any store: id, type, formatted price, price in micros,
 * currency, title, description and the store's raw JSON, plus the class name of the store's own
 * details object, the purchase type (1 in-app, 2 subscription) and the time it was cached. It is
 * serialised with Gson for the product cache and for the game.
 */
package com.lanrato.riversdk.core.purchase.model;

import android.text.TextUtils;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;

public class PurchaseProductDetails implements Serializable {

    private PlatformInfo.Platform platform;
    private String productId;
    private String type;
    private String price;
    /** "" until the store's details are known (an order asked for before the query signs with it) */
    private String priceMicros = "";
    private String currencyCode = "";
    private String title;
    private String description;
    private String jsonData;
    private String platformDetailsClassName;
    private int purchaseType;
    /** 缓存时间，0 表示未缓存 */
    private long timestamp;

    public PurchaseProductDetails(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    /**
     * Valid when the product id, the price in micros and the currency are all present.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(priceMicros) && !TextUtils.isEmpty(currencyCode);
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    public void setPriceMicros(String priceMicros) {
        this.priceMicros = priceMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getPlatformDetailsClassName() {
        return platformDetailsClassName;
    }

    public void setPlatformDetailsClassName(String platformDetailsClassName) {
        this.platformDetailsClassName = platformDetailsClassName;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "PurchaseProductDetails{" +
                "platform=" + platform +
                ", productId='" + productId + '\'' +
                ", type='" + type + '\'' +
                ", price='" + price + '\'' +
                ", priceMicros='" + priceMicros + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", purchaseType=" + purchaseType +
                ", timestamp=" + timestamp +
                '}';
    }
}
