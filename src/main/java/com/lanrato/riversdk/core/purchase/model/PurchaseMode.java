/*
 * String values for the purchaseMode field of OrderInfo and PurchaseInfo, whose default "1" is
 * NORMAL_MODE.
 */
package com.lanrato.riversdk.core.purchase.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PurchaseMode {
    String NORMAL_MODE = "1";
    String SUBMIT_ASYNC_MODE = "2";
    String ASYNC_MODE = "3";
}
