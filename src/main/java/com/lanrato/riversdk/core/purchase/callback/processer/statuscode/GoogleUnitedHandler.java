/*
 * Maps a Google Play purchase callback to the status code returned to the game, logging the raw
 * message and the match result. If ErrorMsgHandler.findErrorCode finds no code in "msg", the
 * callback is untouched and false is returned. Otherwise "msg" is prefixed with the original
 * status and the status is replaced by -1 or 0.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.statuscode;

import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.processer.CallbackEvent;
import com.lanrato.riversdk.core.util.ErrorMsgHandler;

import java.util.Map;

public class GoogleUnitedHandler extends StatusCodeUnitedHandler {
    private static final String TAG = "GoogleUnitedHandler";


    @Override
    public boolean onProcess(CallbackEvent.CallbackParams callbackParams) {
        boolean result = false;
        int oriCode = callbackParams.getStatusCode();
        int errorCode = 0;
        Map<String, String> params = callbackParams.getParams();
        String originalMsg = params.get("msg");
        LogHelper.e(TAG, "onProcess the originalMsg:" + originalMsg);
        Pair<String, String> patternResult = ErrorMsgHandler.findErrorCode(originalMsg);
        LogHelper.e(TAG, "onProcess the pattern match result:" + StringVerifyUtil.objectToString(patternResult));
        if (patternResult != null) {
            try {
                errorCode = Integer.parseInt(patternResult.first);
            } catch (Exception e) {
                e.printStackTrace();
                // An unparsable code becomes -100, which never equals the cancel code 1, so the
                // status ends up 0.
                errorCode = -100;
            }

            applyResult(oriCode, errorCode, originalMsg, params, callbackParams);
            result = true;
        }

        return result;
    }

    private void applyResult(int state, int errorCode, String originalMsg, Map<String, String> params, CallbackEvent.CallbackParams callbackParams) {
        wrapMsg(state, originalMsg, params);
        // Store code 1 counts as a user cancel only at stage 20000 or above: 20001 with 1 gives
        // -1, while 20001 with 4, or 500 with 1, gives 0.
        if (state >= 20000) {
            if (errorCode == 1) {
                // 用户取消
                updateCallbackParams(-1, params, callbackParams);
            } else {
                updateCallbackParams(0, params, callbackParams);
            }
        } else {
            updateCallbackParams(0, params, callbackParams);
        }
    }

    private void updateCallbackParams(int code, Map<String, String> params, CallbackEvent.CallbackParams callbackParams) {
        callbackParams.setStatusCode(code);
        callbackParams.setParams(params);
    }
}
