/*
 * Reduces a purchase callback's status code to 1 (success), -1 (interrupted) or 0 (failure). It
 * fills params "errorCode", "otherCode", "errorMsg" and "msg" for later stages. Success marks the
 * event's mFlags as FLAG_FINISHED before handing it to the next stage. Codes -1, 20070 and 10003
 * are resolved here; any other code goes to a platform StatusCodeUnitedHandler. That handler is
 * created once from the first event's platform and cached. If the handler declines, the result
 * falls back to status 0 with other code 10000.
 */
package com.lanrato.riversdk.core.purchase.callback.processer;

import android.content.Context;
import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.processer.CallbackEvent;
import com.lanrato.riversdk.core.callback.processer.CallbackStage;
import com.lanrato.riversdk.core.purchase.callback.processer.statuscode.AmazonStoreUnitedHandler;
import com.lanrato.riversdk.core.purchase.callback.processer.statuscode.DmmUnitedHandler;
import com.lanrato.riversdk.core.purchase.callback.processer.statuscode.GoogleUnitedHandler;
import com.lanrato.riversdk.core.purchase.callback.processer.statuscode.HuaweiStoreUnitedHandler;
import com.lanrato.riversdk.core.purchase.callback.processer.statuscode.OneStoreUnitedHandler;
import com.lanrato.riversdk.core.purchase.callback.processer.statuscode.SamsungStoreUnitedHandler;
import com.lanrato.riversdk.core.purchase.callback.processer.statuscode.StatusCodeUnitedHandler;
import com.lanrato.riversdk.core.util.ErrorMsgHandler;

import java.util.HashMap;
import java.util.Map;

public class UnitedStatusCodeStage extends CallbackStage {
    private static final String TAG = "UnitedStatusCodeStage";

    /**
     * Cached after the first getHandler call; later platforms reuse it.
     */
    private StatusCodeUnitedHandler handler;

    public UnitedStatusCodeStage(Context context, CallbackStage next) {
        super(context, next);
    }

    /**
     * Fills an empty msg with text chosen by code and stores it back in the map, so later stages
     * always find a message.
     */
    private String getDisplayMessage(int originalCode, Map<String, String> param) {
        String originalMsg = param.get("msg");
        if (StringVerifyUtil.isEmpty(originalMsg)) {
            if (originalCode == -1) {
                originalMsg = ResourceUtils.getString(mContext, "r1_gp_user_canceled");
            } else if (originalCode == 1) {
                originalMsg = "SUCCESS";
            } else {
                originalMsg = ResourceUtils.getString(mContext, "r1_gp_purchase_error");
            }
            param.put("msg", originalMsg);
        }
        return originalMsg;
    }

    public StatusCodeUnitedHandler getHandler(String platform) {
        if (handler == null) {
            StatusCodeHandlerFactory unitedStatusCodeHandlerFactory = new StatusCodeHandlerFactory();
            handler = unitedStatusCodeHandlerFactory.getHandler(platform);
        }
        return handler;
    }

    @Override
    protected int onProcess(CallbackEvent event) {
        boolean doneUntilCallback = unitedStatusCode(event.getCallbackParams());
        // 回调前的环节已结束
        if (doneUntilCallback) {
            // Set only for status 1; all failure paths return false and leave the flags alone.
            event.mFlags = CallbackEvent.FLAG_FINISHED;
        }
        return super.onProcess(event);
    }

    public boolean unitedStatusCode(CallbackEvent.CallbackParams callbackParams) {
        int originalCode = callbackParams.getStatusCode();
        Map<String, String> param = callbackParams.getParams();
        // A fresh map keeps the puts below from failing when the event has no params.
        if (param == null) {
            param = new HashMap<String, String>(8);
        }
        String originalMsg = getDisplayMessage(originalCode, param);

        LogHelper.w(TAG, "onProcess originalCode:" + originalCode + " originalMsg:" + originalMsg);

        if (originalCode == 1) {
            updateCallbackParams(1, param, callbackParams);
            return true;
        }
        // For example 10003 ends as errorCode -1, otherCode 10003 and msg "[-1][10003]text", with
        // status -1.
        if (isInterruptedStatus(originalCode)) {
            int errorOtherCode = 10000;
            if (originalCode == -1) {
                // For -1 the cancel text replaces any message the caller supplied.
                originalMsg = ResourceUtils.getString(mContext, "r1_gp_user_canceled");
            } else if (originalCode == 10003) {
                originalCode = -1;
                errorOtherCode = 10003;
            }
            String msg = "[" + errorOtherCode + "]" + originalMsg;
            param.put("errorCode", String.valueOf(originalCode));
            param.put("otherCode", String.valueOf(errorOtherCode));
            param.put("errorMsg", msg);
            // msg already starts with the other code, so prefixing gives "[code][other]text", for
            // example "[20070][10000]text".
            prefixErrorCode(originalCode, msg, param);
            updateCallbackParams(-1, param, callbackParams);
            return false;
        }
        // Recorded before the handler runs, so the handler can read and override them.
        param.put("errorCode", String.valueOf(originalCode));
        param.put("errorMsg", originalMsg);
        StatusCodeUnitedHandler handler = getHandler(callbackParams.getPlatform());

        // A true result means the handler set the status code and params itself.
        boolean handled = handler.onProcess(callbackParams);
        // 平台的错误码没被处理, 不跟platform相关 或者 兜底
        if (!handled) {
            // For example code 500 with msg "x" becomes errorMsg "[10000]x", msg "[500][10000]x"
            // and status 0.
            String msg = "[" + 10000 + "]" + originalMsg;
            param.put("errorMsg", msg);
            // otherCode兜底
            param.put("otherCode", String.valueOf(10000));
            prefixErrorCode(originalCode, msg, param);
            updateCallbackParams(0, param, callbackParams);
        } else {
            // When handled, otherCode comes from the first element of the pair ErrorMsgHandler
            // finds in the message, or 10000 when none is found.
            Pair pair = ErrorMsgHandler.findErrorCode(originalMsg);
            // 没找到 otherCode映射
            if (pair == null) {
                param.put("otherCode", String.valueOf(10000));
            } else {
                param.put("otherCode", (String) pair.first);
            }
        }
        return false;
    }

    private void prefixErrorCode(int originalCode, String msg, Map<String, String> param) {
        String errorCode = "[" + originalCode + "]";
        String errorMsg = errorCode + msg;
        param.put("msg", errorMsg);
    }

    private void updateCallbackParams(int code, Map<String, String> param, CallbackEvent.CallbackParams callbackParams) {
        callbackParams.setStatusCode(code);
        callbackParams.setParams(param);
    }

    /**
     * These codes skip the platform handler and always end with status -1.
     */
    private boolean isInterruptedStatus(int statusCode) {
        return statusCode == -1 || statusCode == 20070
                || statusCode == 10003;
    }

    private static class StatusCodeHandlerFactory {
        public StatusCodeUnitedHandler getHandler(String publishPlatform) {
            // Any platform not listed gets the Google handler.
            PlatformInfo.Platform platform = PlatformInfo.Platform.getPlatByPublishPlatName(publishPlatform);
            switch (platform) {
                case HUAWEI:
                    return new HuaweiStoreUnitedHandler();
                case AMAZON:
                    return new AmazonStoreUnitedHandler();
                case ONESTORE:
                    return new OneStoreUnitedHandler();
                case DMM:
                    return new DmmUnitedHandler();
                case SAMSUNG:
                    return new SamsungStoreUnitedHandler();
                default:
                    return new GoogleUnitedHandler();
            }
        }
    }
}
