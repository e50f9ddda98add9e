/*
 * Base for purchase request helpers, giving subclasses a shared PurchaseDao. Order-info building
 * and user-info filling are handed to the static PurchaseUtils. Order-id creation, server delivery
 * and third-party payment status are left abstract; each returns its result asynchronously through
 * a ResultCallback. The bind-status query has an empty default body.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import org.json.JSONObject;

/**
 * 购买请求回调业务处理抽象
 */
public abstract class BasePurchaseRequestUtils implements IRequestUtils {

    /**
     * Set once by the constructor and shared with every subclass.
     */
    protected final PurchaseDao purchaseDao;

    public BasePurchaseRequestUtils(PurchaseDao purchaseDao) {
        this.purchaseDao = purchaseDao;
    }

    public OrderInfo buildOrderInfo(String orderID, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        return PurchaseUtils.buildOrderInfo(orderID, purchaseInfo, productDetails);
    }

    protected void setUserInfo(PurchaseInfo purchaseInfo) {
        PurchaseUtils.setUserInfo(purchaseInfo);
    }


    /**
     * The order id is delivered through callback, not returned.
     */
    public abstract void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle extras,
                                       final ResultCallback<String> callback);


    /**
     * The callback receives the StorePurchaseData once delivery is handled.
     */
    public abstract void requestServerDeliver(Activity activity, PurchaseInfo purchaseInfo,
                                              final StorePurchaseData data, Bundle extras, ResultCallback<StorePurchaseData> callback);

    public abstract void getThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo, ResultCallback<JSONObject> callback);

    /**
     * The default never calls the callback, so callers wait forever unless a subclass overrides
     * this.
     */
    public void getUserBindStatus(Activity activity, ResultCallback<JSONObject> callback) {
    }

}
