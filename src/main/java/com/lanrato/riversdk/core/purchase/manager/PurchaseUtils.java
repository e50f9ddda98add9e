/*
 * Static helpers for the purchase flow: copying fields between PurchaseInfo and OrderInfo in both
 * directions, building and recognising SDK transaction ids, classifying purchase modes and product
 * ids, reading cache and product settings, and filling in user identity. They keep no state;
 * settings and user data are read from the SDKInformation and UserInformation singletons on every
 * call.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.ProductCacheSettings;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

public class PurchaseUtils {
    private static final String TAG = "PurchaseUtils";
    /**
     * Marks ids produced by buildSDKTransId; isAsyncTransId looks only at this prefix.
     */
    private static final String ASYNC_PREFIX = "ASYNC_";
    /**
     * Product ids that start with this are the ones isPlayPointsProduct matches.
     */
    private static final String PLAY_POINTS_PREFIX = "37points_";

    /**
     * 构建订单实体类
     */
    public static OrderInfo buildOrderInfo(String transId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        // transId fills both orderId and transId, and the timestamp is the current time; with a
        // null purchaseInfo only these fields and the product details are set.
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrderId(transId);
        orderInfo.setProductDetails(productDetails);
        orderInfo.setTransId(transId);
        orderInfo.setTimestamp(CommonUtils.getSystemTimeMillis());

        if (purchaseInfo != null) {
            orderInfo.setPurchaseMode(purchaseInfo.getPurchaseMode());
            orderInfo.setProductId(purchaseInfo.getProductId());
            orderInfo.setCpOrderId(purchaseInfo.getCpOrderId());
            orderInfo.setRemark(purchaseInfo.getRemark());
            orderInfo.setRoleId(purchaseInfo.getRoleId());
            orderInfo.setRoleLevel(purchaseInfo.getRoleLevel());
            orderInfo.setRoleName(purchaseInfo.getRoleName());
            orderInfo.setServerId(purchaseInfo.getServerId());
            orderInfo.setPurchaseType(purchaseInfo.getPurchaseType());
            orderInfo.setProductDesc(purchaseInfo.getProductDesc());
            orderInfo.setTagCurrency(purchaseInfo.getTagCurrency());
            orderInfo.setTagMoney(purchaseInfo.getTagMoney());
            orderInfo.setCpProductId(purchaseInfo.getCpProductId());
            orderInfo.setLoginAccount(purchaseInfo.getLoginAccount());
            orderInfo.setUserId(purchaseInfo.getUserId());
            orderInfo.setReward(purchaseInfo.isReward());
            orderInfo.setPlatform(purchaseInfo.getPlatform());
        }
        return orderInfo;
    }

    /**
     * 构建购买参数实体类
     */
    public static PurchaseInfo buildPurchaseInfo(OrderInfo orderInfo) {
        // The reverse of buildOrderInfo for the player and product fields; the order id, trans id,
        // timestamp and product details are not carried over. A null order gives null.
        if (orderInfo == null) {
            return null;
        }
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setUserId(orderInfo.getUserId());
        purchaseInfo.setLoginAccount(orderInfo.getLoginAccount());
        purchaseInfo.setRoleId(orderInfo.getRoleId());
        purchaseInfo.setRoleName(orderInfo.getRoleName());
        purchaseInfo.setRoleLevel(orderInfo.getRoleLevel());
        purchaseInfo.setServerId(orderInfo.getServerId());
        purchaseInfo.setRemark(orderInfo.getRemark());
        purchaseInfo.setCpOrderId(orderInfo.getCpOrderId());
        purchaseInfo.setProductId(orderInfo.getProductId());
        purchaseInfo.setPurchaseType(orderInfo.getPurchaseType());
        purchaseInfo.setProductDesc(orderInfo.getProductDesc());
        purchaseInfo.setTagCurrency(orderInfo.getTagCurrency());
        purchaseInfo.setTagMoney(orderInfo.getTagMoney());
        purchaseInfo.setCpProductId(orderInfo.getCpProductId());
        purchaseInfo.setReward(orderInfo.isReward());
        purchaseInfo.setPlatform(orderInfo.getPlatform());
        purchaseInfo.setPurchaseMode(orderInfo.getPurchaseMode());

        return purchaseInfo;
    }

    /**
     * 产生SDK订单ID
     *
     * @param gameId    游戏ID
     * @param userId    用户ID
     * @param roleId    角色ID
     * @param serverId  角色所在服务器ID
     * @param cpOrderId 游戏订单号
     * @param productId 游戏商品ID
     * @param timeStamp 时间戳
     */
    public static String buildSDKTransId(String gameId, String userId, String roleId, String serverId
            , String cpOrderId, String productId, String timeStamp) {
        // The seven values are joined with no separator before hashing, and a null argument is
        // joined as the text "null"; for example gameId "1" and userId "2" contribute "12". The
        // prefix lets isAsyncTransId recognise the result.
        return ASYNC_PREFIX + MD5Util.getMd5(gameId + userId + roleId + serverId + cpOrderId + productId + timeStamp);
    }

    public static boolean isAsyncTransId(String transId) {
        // Ids that StringVerifyUtil reports empty are never async; otherwise only a case-sensitive
        // ASYNC_ prefix decides.
        if (StringVerifyUtil.isEmpty(transId)) {
            return false;
        }
        if (transId.startsWith(ASYNC_PREFIX)) {
            return true;
        }
        return false;
    }

    /**
     * 是否是异步购买
     */
    public static boolean isAsyncPurchase(String purchaseMode) {
        if (StringVerifyUtil.isEmpty(purchaseMode)) {
            return false;
        }
        // Only the exact strings "2" and "3" count; values such as "02" or " 2" do not.
        return "2".equals(purchaseMode) || "3".equals(purchaseMode);
    }

    /**
     * 获取预注册商品ID
     */
    public static String getPreRegisterProductId(Context context) {
        SDKInformation sdkInformation = SDKInformation.getInstance();
        // The settings object is fetched on every call; the product id is logged and returned
        // unchanged.
        RiverSDKSettings settings = sdkInformation.getRiverSDKSettings(context);

        String productId = settings.getPreRegisterProductId();
        LogHelper.i(TAG, "getPreRegisterProductId productId:" + productId);
        return productId;
    }

    /**
     * 获取商品缓存设置
     */
    public static ProductCacheSettings getProductCacheSettings(Context context) {
        SDKInformation sdkInformation = SDKInformation.getInstance();
        RiverSDKSettings settings = sdkInformation.getRiverSDKSettings(context);

        // Defaults of cache off and both expiry times 0 remain whenever a setting is empty or
        // fails to parse.
        boolean openProductCache = false;
        long productMemoCacheExpiredTime = 0;
        long productFileCacheExpiredTime = 0;

        // Only the exact string "1" turns caching on; any other value, including null, leaves it
        // off.
        openProductCache = "1".equals(settings.getOpenProductCache());
        if (StringVerifyUtil.isNotEmpty(settings.getProductMemoCacheExpiredTime())) {
            try {
                // A non-numeric value such as "10m" throws NumberFormatException, which is
                // swallowed, so the expiry stays 0.
                productMemoCacheExpiredTime = Long.parseLong(settings.getProductMemoCacheExpiredTime());
            } catch (Exception ignored) {
            }
        }
        if (StringVerifyUtil.isNotEmpty(settings.getProductFileCacheExpiredTime())) {
            try {
                productFileCacheExpiredTime = Long.parseLong(settings.getProductFileCacheExpiredTime());
            } catch (Exception ignored) {
            }
        }
        return new ProductCacheSettings(openProductCache, productMemoCacheExpiredTime, productFileCacheExpiredTime);
    }

    /**
     * 获取当前发布商店
     */
    public static PlatformInfo.Platform getPurchasePlatform() {
        // Reads the publish store from SDKInformation on every call; nothing is cached here.
        return SDKInformation.getInstance().getPublishStore();
    }

    /**
     * 特殊处理Play Points商品购买
     */
    public static List<StorePurchaseData> handlePlayPointsPurchase(List<StorePurchaseData> unConsumeDatas) {
        // A null or empty list is returned as it is. Matching entries are changed in place and the
        // same list is returned, so every holder of the list sees the new payloads.
        if (unConsumeDatas != null && !unConsumeDatas.isEmpty()) {
            for (StorePurchaseData purchaseData : unConsumeDatas) {
                LogHelper.i(TAG, "purchaseData:" + StringVerifyUtil.objectToString(purchaseData));
                // The clock is read separately for each match; for example, product id p read at
                // time 1000 gets payload p_1000. Other entries are left untouched.
                if (isPlayPointsProduct(purchaseData.getProductId())) {
                    // 将DeveloperPayload设为商品ID加时间戳
                    purchaseData.setDeveloperPayload(purchaseData.getProductId() + "_" + CommonUtils.getSystemTimeMillis());
                    LogHelper.i(TAG, "found play points purchaseData:" + StringVerifyUtil.objectToString(purchaseData));
                }
            }
        }
        return unConsumeDatas;
    }

    /**
     * 是否是Play Points商品
     */
    public static boolean isPlayPointsProduct(String productId) {
        // A case-sensitive prefix check; ids that StringVerifyUtil reports empty never match.
        if (StringVerifyUtil.isNotEmpty(productId)
                && productId.startsWith(PLAY_POINTS_PREFIX)) {
            return true;
        }
        return false;
    }

    /**
     * Fills only those of the four identity fields that are empty (TextUtils treats null and ""
     * alike) from the current UserInformation; values the caller already set are kept. Null input
     * is ignored.
     */
    public static void setUserInfo(PurchaseInfo purchaseInfo) {
        if (purchaseInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(purchaseInfo.getLoginAccount())) {
            purchaseInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount());
        }
        if (TextUtils.isEmpty(purchaseInfo.getUserId())) {
            purchaseInfo.setUserId(UserInformation.getInstance().getUserId());
        }
        if (TextUtils.isEmpty(purchaseInfo.getServerId())) {
            purchaseInfo.setServerId(UserInformation.getInstance().getServerId());
        }
        if (TextUtils.isEmpty(purchaseInfo.getRoleId())) {
            purchaseInfo.setRoleId(UserInformation.getInstance().getRoleId());
        }
    }

    /**
     * Does the same fill as the PurchaseInfo overload, here on an order, so orders rebuilt without
     * player data still carry the current account, user, server and role.
     */
    public static void setUserInfo(OrderInfo orderInfo) {
        if (orderInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(orderInfo.getLoginAccount())) {
            orderInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount());
        }
        if (TextUtils.isEmpty(orderInfo.getUserId())) {
            orderInfo.setUserId(UserInformation.getInstance().getUserId());
        }
        if (TextUtils.isEmpty(orderInfo.getServerId())) {
            orderInfo.setServerId(UserInformation.getInstance().getServerId());
        }
        if (TextUtils.isEmpty(orderInfo.getRoleId())) {
            orderInfo.setRoleId(UserInformation.getInstance().getRoleId());
        }
    }
}
