/*
 * Maps a DMM purchase callback to the status code handed back to the game.
 * ErrorMsgHandler.findErrorCode pulls the store error code out of "msg". When none is found, the
 * callback is left alone and false is returned. Otherwise "msg" is prefixed with the original
 * status code and the status becomes -1 or 0.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.statuscode;

import android.util.Pair;

import com.lanrato.riversdk.core.callback.processer.CallbackEvent;
import com.lanrato.riversdk.core.util.ErrorMsgHandler;

import java.util.Map;

public class DmmUnitedHandler extends StatusCodeUnitedHandler {
    private static final String TAG = "DmmUnitedHandler";

    //DMM取消内购的错误码
    public static final int DMM_CANCEL_RESPONSE_CODE = -1005;


    @Override
    public boolean onProcess(CallbackEvent.CallbackParams callbackParams) {
        boolean result = false;
        int oriCode = callbackParams.getStatusCode();
        int errorCode = 0;
        Map<String, String> params = callbackParams.getParams();
        String originalMsg = params.get("msg");
        Pair<String, String> patternResult = ErrorMsgHandler.findErrorCode(originalMsg);
        if (patternResult != null) {
            try {
                errorCode = Integer.parseInt(patternResult.first);
            } catch (Exception e) {
                e.printStackTrace();
                // An unparsable code falls back to 100, which is not the cancel code, so the
                // status ends up 0.
                errorCode = 100;
            }
            applyResult(oriCode, errorCode, originalMsg, params, callbackParams);
            result = true;
        }
        return result;
    }

    private void applyResult(int sdkStageCode,int thirdPlatErrorCode, String originalMsg,Map<String, String> params,CallbackEvent.CallbackParams callbackParams){
        wrapMsg(sdkStageCode,originalMsg,params);
        // Only a stage code of 20000 or more paired with DMM_CANCEL_RESPONSE_CODE reports -1. For
        // example, 20003 with -1005 gives -1, while 20003 with 7, or any stage below 20000, gives
        // 0.
        if (sdkStageCode >= 20000) {
            if(thirdPlatErrorCode == DMM_CANCEL_RESPONSE_CODE) {
                // 用户取消
                updateCallbackParams(-1, params, callbackParams);
            }else{
                updateCallbackParams(0, params, callbackParams);
            }
        }else{
            updateCallbackParams(0, params, callbackParams);
        }
    }

    private void updateCallbackParams(int code,Map<String, String> params,CallbackEvent.CallbackParams callbackParams){
        callbackParams.setStatusCode(code);
        callbackParams.setParams(params);
    }
}
