/*
 * Keeps purchase state for buying and resupply in app preferences. The typed get and set methods
 * all go through ApplicationPrefUtils under the RIVERSDK_PURCHASE_SP_STORAGE store, and the named
 * accessors build on them with fixed keys for role, server, product and order fields. Each setter
 * overwrites the previous value, so these fields only describe the most recent order. When nothing
 * was stored, readers get defaults: empty string, false, or true for first purchase. A pending
 * store purchase is kept as a single Gson JSON string that is saved, read and cleared separately.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.GsonWrapper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.SharePrefUtil;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 保存咨询下单的数据[购买和补发请使用该类]
 */
public class PurchaseDao implements SharePrefUtil {

    public static final String TAG = "PurchaseDao";

    /**
     * Not final, so reassigning it changes the store that every typed accessor below reads and
     * writes.
     */
    protected static String RIVERSDK_PURCHASE_SP_STORAGE = "RIVERSDK_PURCHASE_SP_STORAGE";

    @Override
    public boolean getBool(Context context, String key, boolean def) {
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_PURCHASE_SP_STORAGE, key, def);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_PURCHASE_SP_STORAGE, key, value);
    }

    @Override
    public int getInt(Context context, String key, int def) {
        return ApplicationPrefUtils.getInt(context, RIVERSDK_PURCHASE_SP_STORAGE, key, def);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        ApplicationPrefUtils.setInt(context, RIVERSDK_PURCHASE_SP_STORAGE, key, value);
    }

    @Override
    public String getString(Context context, String key, String def) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_PURCHASE_SP_STORAGE, key, def);
    }

    @Override
    public void setString(Context context, String key, String value) {
        ApplicationPrefUtils.setString(context, RIVERSDK_PURCHASE_SP_STORAGE, key, value);
    }

    @Override
    public void setBundle(Context mContext, Bundle bundle) {
        // Writes the whole bundle into the purchase store; which keys get added or replaced is
        // decided by ApplicationPrefUtils.setBundle.
        ApplicationPrefUtils.setBundle(mContext, RIVERSDK_PURCHASE_SP_STORAGE, bundle);
    }

    @Override
    public long getLong(Context context, String key, long def) {
        return ApplicationPrefUtils.getLong(context, RIVERSDK_PURCHASE_SP_STORAGE, key, def);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        ApplicationPrefUtils.setLong(context, RIVERSDK_PURCHASE_SP_STORAGE, key, value);
    }

    /** 是否通过预注册购买交易 */
    public void setFromPreRegister(Context ctx, boolean isFromPreRegister) {
        setBool(ctx, "PREF_IS_FROM_PRE_REGISTER", isFromPreRegister);
    }

    public boolean isFromPreRegister(Context ctx) {
        // Reads false both when false was stored and when nothing was ever stored.
        return getBool(ctx, "PREF_IS_FROM_PRE_REGISTER", false);
    }

    public boolean containPreRegister(Context ctx) {
        // Separates a stored false from a flag that was never set, which isFromPreRegister cannot
        // do.
        return ApplicationPrefUtils.contains(ctx, RIVERSDK_PURCHASE_SP_STORAGE, "PREF_IS_FROM_PRE_REGISTER");
    }

    /** 是否已领取预注册奖励 */
    public void setGetPreRegisterReward(Context ctx) {
        // 目前设置true后，不修改
        setBool(ctx, "PREF_IS_GET_PRE_REGISTER_REWEARD", true);
    }

    public boolean isGetPreRegisterReward(Context ctx) {
        return getBool(ctx, "PREF_IS_GET_PRE_REGISTER_REWEARD", false);
    }

    /**
     * 第三方支付的状态
     */
    public void setThirdPaymentStatus(Context ctx, boolean maStatus) {
        // The key string is what gets persisted, so changing it would lose values saved earlier.
        setBool(ctx, "PREF_THRIDPAYMENT_STATUS", maStatus);
    }

    /**
     * 获取第三方支付的状态
     */
    public boolean getThirdPaymentStatus(Context ctx) {
        return getBool(ctx, "PREF_THRIDPAYMENT_STATUS", false);
    }

    public void setRoleName(Context ctx, String roleName) {
        setString(ctx, "PREF_ROLE_NAME", roleName);
    }

    public String getRoleName(Context ctx) {
        // An empty string means no role name has been saved yet; the other string getters below
        // follow the same rule.
        return getString(ctx, "PREF_ROLE_NAME", "");
    }

    public void setRoleId(Context ctx, String roleId) {
        setString(ctx, "PREF_ROLE_ID", roleId);
    }

    public String getRoleId(Context ctx) {
        return getString(ctx, "PREF_ROLE_ID", "");
    }

    public void setRoleLevel(Context ctx, String roleLevle) {
        setString(ctx, "PREF_ROLE_LEVEL", roleLevle);
    }

    public String getRoleLevel(Context ctx) {
        return getString(ctx, "PREF_ROLE_LEVEL", "");
    }

    public void setServerId(Context ctx, String serverId) {
        setString(ctx, "PREF_SERVER_CODE", serverId);
    }

    public String getServerId(Context ctx) {
        return getString(ctx, "PREF_SERVER_CODE", "");
    }

    public void setRemark(Context ctx, String remark) {
        setString(ctx, "PREF_REMARK", remark);
    }

    public String getRemark(Context ctx) {
        return getString(ctx, "PREF_REMARK", "");
    }

    public void setProductId(Context ctx, String productId) {
        setString(ctx, "PREF_PRODUCTID", productId);
    }

    public String getProductId(Context ctx) {
        return getString(ctx, "PREF_PRODUCTID", "");
    }

    /**
     * Despite the parameter name, the value stored here is the CP order ID under PREF_CP_ORDERID.
     */
    public void setCpOrderId(Context ctx, String productId) {
        setString(ctx, "PREF_CP_ORDERID", productId);
    }

    public String getCpOrderId(Context ctx) {
        return getString(ctx, "PREF_CP_ORDERID", "");
    }

    public void setUpgradeBill(Context ctx, boolean isUpgradeBill) {
        setBool(ctx, "PREF_UPGRADE_BILL", isUpgradeBill);
    }

    public boolean getUpgradeBill(Context ctx) {
        return getBool(ctx, "PREF_UPGRADE_BILL", false);
    }

    public void setProductInfo(Context ctx, String cpProductId, String productJson) {
        // The product ID itself is used as the key, so each product's JSON gets its own entry in
        // the same store as the fixed PREF_ keys.
        setString(ctx, cpProductId, productJson);
    }

    public String getProductInfo(Context ctx, String cpProductId) {
        return getString(ctx, cpProductId, "");
    }

    public void setFirstPurchase(Context ctx, boolean isFirstPurchase) {
        setBool(ctx, "PREF_FIRST_PURCHASE", isFirstPurchase);
    }

    public boolean getFirstPurchase(Context ctx) {
        // Defaults to true, so a device with nothing stored counts as a first purchase until
        // setFirstPurchase(false) is called.
        return getBool(ctx, "PREF_FIRST_PURCHASE", true);
    }

    /**
     * Returns null when nothing is stored or the JSON fails to parse, so callers must check for
     * null.
     */
    public StorePurchaseData getPrePurchaseData(Context ctx) {
        StorePurchaseData purchaseData = null;
        String prePurchaseData = getString(ctx, "PRE_STORE_PURCHASE_DATA", "");
        if(StringVerifyUtil.isNotEmpty(prePurchaseData)) {
            Gson gson = GsonWrapper.getGson();
            try {
                purchaseData = gson.fromJson(prePurchaseData, StorePurchaseData.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                // A parse failure is logged and swallowed; the method then returns null instead of
                // throwing.
                LogHelper.e(TAG, "getPrePurchaseData parse json error!");
            }
        }
        return purchaseData;
    }

    public void savePrePurchaseData(Context ctx, StorePurchaseData purchaseData) {
        // A null context or null data is ignored, which leaves any earlier saved value in place.
        if(ctx == null || purchaseData == null) {
            return;
        }
        Gson gson = GsonWrapper.getGson();
        String prePurchaseDataJson = gson.toJson(purchaseData);
        // Stores the JSON under PRE_STORE_PURCHASE_DATA, replacing any earlier pending purchase.
        ApplicationPrefUtils.setString(ctx, "PRE_STORE_PURCHASE_DATA", prePurchaseDataJson);
    }

    public void removePrePurchaseData(Context ctx) {
        if(ctx == null) {
            return;
        }
        // Clears the value by writing an empty string instead of deleting the key;
        // getPrePurchaseData treats an empty value as nothing stored.
        ApplicationPrefUtils.setString(ctx, "PRE_STORE_PURCHASE_DATA", "");
    }
}
