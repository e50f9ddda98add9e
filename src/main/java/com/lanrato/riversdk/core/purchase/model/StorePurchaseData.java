/*
 * Holds one store purchase receipt in a single form for any store, filled through its setters. It
 * also keeps the local consume status of the item. equals treats two receipts as the same purchase
 * when any one key matches: the order id, the developer payload, or the raw data together with its
 * signature. getOriginMD5 derives a cached digest from the purchase token and order id.
 */
package com.lanrato.riversdk.core.purchase.model;

import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

/**
 * 商店内购购买凭证通用实体类
 */
public class StorePurchaseData implements Serializable {

    private static final long serialVersionUID = 1389112381290388976L;

    //商品id
    private String productId;
    //下单时间
    private String purchaseTime;
    //订单id
    private String orderId;
    //包名
    private String packageName;
    //开发者标识，CP透传参数
    private String developerPayload;
    //订单id，googleplay商店专用
    private String purchaseId;
    //购买凭证签名
    private String signature;
    //support google subscription
    private int recurringState;
    //原始数据，也就是商店返回的凭证实体数据
    private String originPurchaseData;
    //订单状态
    private int purchaseState;
    //订单交易类型
    private int purchaseType = 1;
    //Purchase Token
    private String purchaseToken;
    //凭据签名时间戳
    private String timestamp;

    /**
     * Store that issued the receipt. It is set only by the constructor and has no setter.
     */
    private PlatformInfo.Platform platform;
    //商品消耗状态
    @ConsumeStatus
    private int consumeStatus = ConsumeStatus.NOT_CONSUME;
    //purchaseToken与orderId拼接后的MD5，懒加载缓存
    private String originMD5;

    /**
     * Every other field starts unset and is filled later through the setters, so a new object
     * reports false from isValid until orderId or purchaseToken is set.
     */
    public StorePurchaseData(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    /**
     * The constants are checked only at compile time, because of SOURCE retention. At run time
     * consumeStatus is a plain int and may hold any value passed to setConsumeStatus.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConsumeStatus {
        //商品消耗失败
        int CONSUME_FAILED = -1;
        //商品没有消耗
        int NOT_CONSUME = 0;
        //商品已经消耗
        int CONSUME_SUCCESS = 1;
    }

    /**
     * Equality is decided by the first matching rule, in this order: same orderId, then same
     * developerPayload, then same originPurchaseData together with the same signature. For
     * example, orders "A" and "B" that both carry payload "p" are equal at the second check.
     * Fields such as productId and platform are never compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StorePurchaseData)) {
            // obj is not a StorePurchaseData here, so Object identity is used, and the result is
            // false for null or any other type.
            return super.equals(obj);
        }

        StorePurchaseData purchaseInfo = (StorePurchaseData) obj;

        if (TextUtils.equals(this.orderId, purchaseInfo.orderId)) {
            return true;
        }

        if (TextUtils.equals(this.developerPayload, purchaseInfo.developerPayload)) {
            return true;
        }

        if (TextUtils.equals(this.originPurchaseData, purchaseInfo.getOriginPurchaseData())
                && TextUtils.equals(this.signature, purchaseInfo.getSignature())) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Combines orderId, developerPayload and purchaseToken, which do not line up one to one
        // with the fields that equals compares.
        return Objects.hash(orderId, developerPayload, purchaseToken);
    }

    //获取商店消耗状态
    public int getConsumeStatus() {
        return consumeStatus;
    }

    //获取developerPayload，CP透传
    public String getDeveloperPayload() {
        return this.developerPayload;
    }

    //订单id
    public String getOrderId() {
        return this.orderId;
    }

    //purchaseToken与orderId拼接后的MD5，首次调用时计算并缓存
    public String getOriginMD5() {
        // A non-empty cached digest is returned as is. Once computed, it is kept even if
        // setPurchaseToken or setOrderId run later, so set those first.
        if (StringVerifyUtil.isNotEmpty(originMD5)) {
            return originMD5;
        }
        // Java string concatenation writes a null as the text "null". For example, token "t" with
        // no order id hashes the string "tnull".
        originMD5 = MD5Util.getMd5(purchaseToken + orderId);

        return originMD5;
    }

    //订单原数据
    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public String getPackageName() {
        return packageName;
    }

    //获取商店
    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    //获取商品id
    public String getProductId() {
        return productId;
    }

    /**
     * 获取商店订单id
     *
     * @return googleplay商店专用，获取下单的purchaseId
     */
    public String getPurchaseId() {
        return purchaseId;
    }

    //商品订单状态
    public int getPurchaseState() {
        return this.purchaseState;
    }

    //商品购买时间
    public String getPurchaseTime() {
        return purchaseTime;
    }

    //获取PurchaseToken
    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    //商品交易类型
    public int getPurchaseType() {
        return this.purchaseType;
    }

    public int getRecurringState() {
        return this.recurringState;
    }

    //订单签名
    public String getSignature() {
        return this.signature;
    }

    //凭据签名时间戳
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Only CONSUME_SUCCESS counts; NOT_CONSUME, CONSUME_FAILED and any other value return false.
     */
    public boolean isConsumed() {
        boolean result = false;
        if (consumeStatus == ConsumeStatus.CONSUME_SUCCESS) {
            result = true;

        }
        return result;
    }

    //true-处于支付中状态的订单， false-非支付中状态的订单
    public boolean isPendingOrder() {
        int publicState = purchaseState;
        // True only for purchaseState 2 or 4. Every other value, including the default 0, is not
        // pending.
        return publicState == 2
                || publicState == 4;
    }

    public boolean isValid() {
        // At least one identifier must be non-empty. A receipt with only a purchaseToken still
        // passes.
        return !TextUtils.isEmpty(this.orderId) || !TextUtils.isEmpty(this.purchaseToken);
    }

    /**
     * The status is stored without a range check. Pass one of the ConsumeStatus constants.
     */
    public void setConsumeStatus(int status) {
        this.consumeStatus = status;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOriginPurchaseData(String originPurchaseData) {
        this.originPurchaseData = originPurchaseData;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /**
     * Replaces the default type of 1 that the field starts with.
     */
    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setRecurringState(int recurringState) {
        this.recurringState = recurringState;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // The text includes the signature and the full raw purchase data. purchaseType and
        // consumeStatus are ints but are printed inside quotes.
        return "StorePurchaseData{" +
                "platform=" + platform +
                ", orderId='" + orderId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseTime='" + purchaseTime + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", purchaseId='" + purchaseId + '\'' +
                ", purchaseState=" + purchaseState +
                ", signature='" + signature + '\'' +
                ", recurringState=" + recurringState +
                ", originPurchaseData='" + originPurchaseData + '\'' +
                ", purchaseType='" + purchaseType + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", consumeStatus='" + consumeStatus + '\'' +
                '}';
    }
}
