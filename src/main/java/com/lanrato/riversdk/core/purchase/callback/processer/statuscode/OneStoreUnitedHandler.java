/*
 * Handles OneStore callbacks with exactly the Google Play mapping, including treating store code 1
 * as a cancel.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.statuscode;

import com.lanrato.riversdk.core.callback.processer.CallbackEvent;

//参考GP商店的处理
public class OneStoreUnitedHandler extends GoogleUnitedHandler{

    @Override
    public boolean onProcess(CallbackEvent.CallbackParams callbackParams) {
        return super.onProcess(callbackParams);
    }
}
