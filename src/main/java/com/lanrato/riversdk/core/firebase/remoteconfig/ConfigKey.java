/*
 * Holds the string keys that name fields and events in the remote-config and prediction JSON, so
 * code that reads or writes that data spells them the same way.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

public class ConfigKey {
    public static final String PREDICTION_EVENT = "predictionEvents";
    public static final String DOLLAR = "dollar";
    /**
     * 判断此事件是否上线
     */
    public static final String IS_WORK = "isWork";
    public static final String SINGLE = "single";
    public static final String MULTI = "multi";
    public static final String CONDITION_EVENT = "condition";
    /**
     * 即将支付的事件名称
     */
    public static final String WILL_PAY = "will_pay";
    public static final String PREDICTION_PAYER = "prediction_payer";

}
