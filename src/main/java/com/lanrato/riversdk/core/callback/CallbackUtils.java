/*
 * Reports an error to a game callback as a status code plus a map. The map holds the message under
 * "msg" only when the message is not empty.
 */
package com.lanrato.riversdk.core.callback;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;

import java.util.HashMap;
import java.util.Map;

public class CallbackUtils {
    /**
     * 初始化错误回调
     *
     * @param code
     * @param msg
     * @param callback
     */
    public static void errorCallback2Game(final int code, final String msg, final BaseCallback callback) {
        // A null callback means nothing is reported and no exception is thrown.
        if (callback != null) {
            Map<String, String> result = new HashMap<String, String>();
            if (StringVerifyUtil.isNotEmpty(msg)) {
                result.put("msg", msg);
            }
            callback.onResult(code, result);
        }
    }

}
