/*
 * Records one order as it moves through the SDK: role, user and game-side order details, plus SDK
 * fields such as order id, trans id and delivery status. Two orders are equal when they share a
 * non-empty trans id or a non-empty cpOrderId. compareTo ranks orders by creation timestamp with
 * the newest first. The status field is volatile so that a status written on one thread is seen by
 * readers on other threads; its values come from the nested OrderStatus constants.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public class OrderInfo implements Comparable<OrderInfo> {
    // 角色信息
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;

    // 订单信息
    private String cpOrderId;
    private String remark;
    /**
     * Defaults to 1, the same default PurchaseInfo uses for its purchaseType.
     */
    private int purchaseType = 1;

    // 用户信息
    private String loginAccount;
    private String userId;

    // sdk相关信息
    private String orderId = "";
    private String productId;
    private String timestamp;//创建订单时间
    private String ext;
    private String transId = "";
    private String cpProductId = "";
    private String tagCurrency = "";//商品货币类型标识
    private String tagMoney = "";//商品金额标识
    private String productDesc = "";//商品描述
    private PurchaseProductDetails productDetails;
    /**
     * Holds a string reward type rather than a flag, returned by isReward(); in
     * PurchaseInfo.PurchaseRewardType, "0" means no reward.
     */
    private String reward = "0";//奖励类型
    /**
     * Starts at -1, which is OrderStatus.NOT_DELIVER. volatile makes single writes visible across
     * threads, but a read followed by setStatus is still not atomic.
     */
    private volatile int status = -1;//状态，主要用于商品处理完成状态标识
    private String purchaseMode = "1";//支付模式
    private PlatformInfo.Platform platform;

    /**
     * Checks transId first, then cpOrderId, and either match alone is enough. For example, an
     * order with transId "t1" and cpOrderId "c1" equals one with transId "t1" and cpOrderId "c2".
     * An id that is empty on either side never counts as a match.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OrderInfo)) {
            // Any other type, including null, falls back to Object.equals, which means identity.
            return super.equals(obj);
        }
        OrderInfo orderInfo = (OrderInfo) obj;
        String que_transId = orderInfo.getTransId();
        String que_cpOrderId = orderInfo.getCpOrderId();
        if (StringVerifyUtil.isNotEmpty(que_transId) && StringVerifyUtil.isNotEmpty(transId) && transId.equals(que_transId)) {
            return true;
        }
        if (StringVerifyUtil.isNotEmpty(que_cpOrderId) && StringVerifyUtil.isNotEmpty(cpOrderId) && cpOrderId.equals(que_cpOrderId)) {
            return true;
        }
        return false;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public String getExt() {
        return ext;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getOrderId() {
        return orderId;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public String getRemark() {
        return remark;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public int getStatus() {
        return status;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTransId() {
        return transId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * An order counts as valid only when it has a transId and a platform; cpOrderId and productId
     * are not checked.
     */
    public boolean isValid() {
        return StringVerifyUtil.isNotEmpty(this.transId) && this.platform != null;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductDetails(PurchaseProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
    }

    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "OrderInfo{" +
                "roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", remark='" + remark + '\'' +
                ", purchaseType=" + purchaseType +
                ", loginAccount='" + loginAccount + '\'' +
                ", userId='" + userId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", ext='" + ext + '\'' +
                ", transId='" + transId + '\'' +
                ", cpProductId='" + cpProductId + '\'' +
                ", tagCurrency='" + tagCurrency + '\'' +
                ", tagMoney='" + tagMoney + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", productDetails=" + productDetails +
                ", isReward='" + reward + '\'' +
                ", status=" + status +
                ", purchaseMode='" + purchaseMode + '\''+
                ", platform=" + platform +
                '}';
    }

    /**
     * Source-retained, so it exists only at compile time and marks the int values kept in status.
     * The default -1 means not yet delivered, and 0 means delivery failed on a network error
     * rather than some other failure.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrderStatus {
        /**
         * 未发货
         */
        int NOT_DELIVER = -1;
        /**
         * 发货成功
         */
        int DELIVER_SUCCESS = 1;
        /**
         * 发货失败
         */
        int DELIVER_ERROR = 2;
        /**
         * 发货失败（网络环境异常）
         */
        int DELIVER_NET_ERROR = 0;
    }

    /**
     * Compares the other order's timestamp against this one, which reverses the natural order so
     * that sorting puts later timestamps first. For example, "1700000002" sorts before
     * "1700000001". Because this is a plain string comparison, it follows time order only when all
     * timestamps share one fixed-width format. A null argument returns 1. An order with an empty
     * timestamp sorts after one that has a timestamp, and two empty timestamps compare as equal.
     */
    @Override
    public int compareTo(OrderInfo orderInfo) {
        if (orderInfo == null) {
            return 1;
        }
        boolean hasOwn = StringVerifyUtil.isNotEmpty(this.timestamp);
        boolean hasOther = StringVerifyUtil.isNotEmpty(orderInfo.getTimestamp());
        if (hasOwn && hasOther) {
            return orderInfo.getTimestamp().compareTo(this.timestamp);
        }
        if (hasOwn == hasOther) {
            return 0;
        }
        return hasOwn ? -1 : 1;
    }

    @Override
    public int hashCode() {
        // equals matches on either id alone, so only a constant hash stays consistent with it.
        return 0;
    }

    /**
     * Returns the reward string set through setReward, "0" by default, not a boolean.
     */
    public String isReward() {
        return this.reward;
    }
}
