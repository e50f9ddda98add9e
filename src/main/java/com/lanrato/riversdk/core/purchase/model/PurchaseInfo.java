/*
 * Holds what a game passes in to start a purchase: role and server, product and game order ids,
 * optional pricing labels, reward type, purchase type, channel source, purchase mode and platform.
 * Each overloaded constructor fills a different subset of these fields. Any field a constructor
 * skips keeps its initializer, so platform is GOOGLEPLAY, purchase mode "1", channel source "0"
 * and reward "0" unless a setter changes them. isValid checks that the five ids a request needs
 * are present. The nested annotations list the accepted strings for the reward and channel fields.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 支付信息
 *
 */
public class PurchaseInfo implements Serializable {
    /**
     * Declared explicitly, so Java serialization uses this fixed value instead of computing one
     * from the class shape.
     */
    private static final long serialVersionUID = 138912381290388976L;
    private String loginAccount;
    private String userId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String productId;
    private String cpOrderId;
    private String cpProductId = "";
    private String remark;
    /**
     * Holds one of the PurchaseRewardType strings; "0" means no reward.
     */
    private String isReward = "0";

    /**
     * 购买的商品类型 (商品 或 订阅),默认购买商品
     */
    private int purchaseType = 1;

    /**
     * 渠道标识，默认为0。
     * @PurchaseChannelSource
     */
    private String channelSource = "0";


    /**
     * The pricing labels default to empty strings instead of null, and only the twelve-argument
     * constructor sets them.
     */
    private String tagCurrency = "";
    private String tagMoney = "";//商品金额标识
    private String productDesc = "";
    /**
     * No constructor sets transId; it changes only through setTransId.
     */
    private String transId = "";
    /**
     * "1" is PurchaseMode.NORMAL_MODE; the other modes there are "2" and "3".
     */
    private String purchaseMode = "1";
    /**
     * No constructor touches the platform, so a purchase on any other platform must call
     * setPlatform.
     */
    private PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;

    // 是否开启限购
    private boolean openLimited = false;

    /**
     * Leaves every field at its initializer. Role, server, product and order ids stay null until
     * their setters run.
     */
    public PurchaseInfo() {
    }

    /**
     * Sets purchaseType to 1 explicitly, which is the default product type noted on the field.
     * reward, cpProductId and the pricing labels keep their defaults.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        this.purchaseType = 1;
    }

    /**
     * Delegates to the seven-argument form, then overrides only the reward string.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, String isReward) {
        this(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark);
        this.isReward = isReward;
    }

    /**
     * Sets the same fields as the seven-argument form, but takes purchaseType from the caller
     * instead of fixing it at 1. The reward stays "0".
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        this.purchaseType = purchaseType;
    }

    /**
     * Also sets cpProductId, which otherwise stays "".
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String cpProductId, String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpProductId = cpProductId;
        this.remark = remark;
        this.purchaseType = purchaseType;
    }

    /**
     * The only constructor that sets tagCurrency, tagMoney and productDesc. Here purchaseType
     * comes first rather than last, so check argument order when calling it.
     */
    public PurchaseInfo(int purchaseType,
                        String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String cpProductId, String tagCurrency, String tagMoney,
                        String productDesc, String remark) {
        this.purchaseType = purchaseType;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpProductId = cpProductId;
        this.tagCurrency = tagCurrency;
        this.tagMoney = tagMoney;
        this.productDesc = productDesc;
        this.remark = remark;
    }


    public String getChannelSource() {
        return channelSource;
    }

    public String getCpOrderId() {
        return this.cpOrderId;
    }

    public String getCpProductId() {
        return this.cpProductId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public String getProductDesc() {
        return productDesc;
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

    public String getTagCurrency() {
        return tagCurrency;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public String getTransId() {
        return transId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * openLimited changes only through setOpenLimited; no constructor sets it.
     */
    public boolean isOpenLimited() {
        return openLimited;
    }

    /**
     * Returns the reward string, for example "1" for PRE_REGISTER_REWARD, not a boolean.
     */
    public String isReward() {
        return this.isReward;
    }

    /**
     * Requires roleId, roleLevel, serverId, productId and cpOrderId. roleName, the user fields and
     * cpProductId are not checked, so a purchase with no role name still passes.
     */
    public boolean isValid() {
        return StringVerifyUtil.isNotEmpty(this.roleId) && StringVerifyUtil.isNotEmpty(this.roleLevel)
                && StringVerifyUtil.isNotEmpty(this.serverId) && StringVerifyUtil.isNotEmpty(this.productId)
                && StringVerifyUtil.isNotEmpty(this.cpOrderId);
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setOpenLimited(boolean openLimited) {
        this.openLimited = openLimited;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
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
        this.isReward = reward;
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

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
    }

    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "PurchaseInfo{" +
                "loginAccount='" + loginAccount + '\'' +
                ", userId='" + userId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", productId='" + productId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", cpProductId='" + cpProductId + '\'' +
                ", remark='" + remark + '\'' +
                ", isReward='" + isReward + '\'' +
                ", purchaseType=" + purchaseType +
                ", channelSource='" + channelSource + '\'' +
                ", tagCurrency='" + tagCurrency + '\'' +
                ", tagMoney='" + tagMoney + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", transId='" + transId + '\'' +
                ", purchaseMode='" + purchaseMode + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }

    /**
     * Source-retained, so it exists only at compile time. Its strings are the accepted values for
     * setReward and isReward.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseRewardType {
        /**
         * 不参与奖励
         */
        String NOT_REWARD = "0";
        /**
         * 预注册奖励
         */
        String PRE_REGISTER_REWARD = "1";
        /**
         * Play Points 奖励
         */
        String PLAY_POINTS_REWARD = "2";
        /**
         * 推广奖励
         */
        String PROMOTION_REWARD = "3";
    }

    /**
     * Accepted values for channelSource; "0" is the default set on the field.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseChannelSource {
        String CHANNELSOURCE_0 = "0";
        String CHANNELSOURCE_THIRDPAGE = "thirdPage";
    }

}
