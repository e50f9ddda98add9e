/*
 * Supplies the URLs and form parameters for submitting an order and for requesting delivery. The
 * target is picked by platform.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * 购买请求业务接口
 */
public interface IRequestUtils {
    /**
     * 获取提交订单的 URL
     */
    String getSubmitURL(PlatformInfo.Platform platform);

    /**
     * 组装提交订单的参数
     *
     * @param productDetails  商品明细
     */
    Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle extras);

    /**
     * 获取发货接口的 URL
     */
    String getDeliverURL(PlatformInfo.Platform platform);

    /**
     * Builds the delivery request's parameters from the purchase and the store's purchase data.
     */
    Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData data, Bundle extra);
}
