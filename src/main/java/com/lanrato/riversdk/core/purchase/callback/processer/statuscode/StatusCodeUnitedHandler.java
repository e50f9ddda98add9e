/*
 * Base for store handlers that translate a purchase callback's status; onProcess returns true only
 * when it rewrote the callback.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.statuscode;

import com.lanrato.riversdk.core.callback.processer.CallbackEvent;

import java.util.Map;

public abstract class StatusCodeUnitedHandler {

    /**
     * 包装返回给游戏层的错误提示信息
     * 格式: [CP状态码]错误信息
     */
    protected String wrapMsg(int statusCode, String originalMsg, Map<String, String> params) {
        // Status 20001 and message "m" store "[20001]m" under "msg".
        String wrapMsg = "["+statusCode+"]";
        wrapMsg = wrapMsg + originalMsg;
        params.put("msg", wrapMsg);
        return wrapMsg;
    }


    public abstract boolean onProcess(CallbackEvent.CallbackParams callbackParams);
}
