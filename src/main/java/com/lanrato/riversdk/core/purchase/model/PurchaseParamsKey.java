/*
 * String keys naming the entries of a purchase request's parameters, such as the loading-indicator
 * flag, the PurchaseInfo, app id, API key, CPID and platform. Each key equals its constant's name.
 */
package com.lanrato.riversdk.core.purchase.model;

public class PurchaseParamsKey {
    public static final String PURCHASE_LOADING_VISIBLE = "PURCHASE_LOADING_VISIBLE";
    public static final String PURCHASEINFO = "PURCHASEINFO";
    public static final String APPID = "APPID";
    public static final String API_KEY = "API_KEY";
    public static final String CPID = "CPID";
    public static final String PURCHASE_PLATFORM = "PURCHASE_PLATFORM";
    public static final String PURCHASE_EXPAND = "PURCHASE_EXPAND";
    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";
}
