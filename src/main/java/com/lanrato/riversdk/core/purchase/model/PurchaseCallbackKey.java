/*
 * String keys under which purchase callbacks store their values, such as product id, order ids,
 * store purchase data and the step reached. Each key equals its constant's name.
 */
package com.lanrato.riversdk.core.purchase.model;

public class PurchaseCallbackKey {
    public static final String PRODUCT_ID = "PRODUCT_ID";
    public static final String CO_ORDER_ID = "CO_ORDER_ID";
    public static final String SDK_ORDER_ID = "SDK_ORDER_ID";
    public static final String SDK_TRANS_ID = "SDK_TRANS_ID";
    public static final String STORE_PURCHASE_DATA = "STORE_PURCHASE_DATA";
    public static final String PURCHSEDATA_LIST = "PURCHSEDATA_LIST";
    public static final String EXT_MSG = "EXT_MSG";
    public static final String PURCHASE_STEP = "PURCHASE_STEP";
}
