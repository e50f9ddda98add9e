/*
 * Asks a server whether a trigger's action may run. doInterception rejects a null trigger at once;
 * otherwise it builds a signed form of user, game and event fields, merges any params the action
 * adds, and posts it to the URL given at construction. The network callback then calls onContinue
 * with the response's data object or onInterrupt with its message, so the verdict reaches the
 * caller through InterceptorCallback rather than a return value.
 */
package com.lanrato.riversdk.core.tca.interceptor;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.tca.actions.IRealTimeAction;
import com.lanrato.riversdk.core.tca.callback.InterceptorCallback;
import com.lanrato.riversdk.core.tca.model.Trigger;

import org.json.JSONObject;

public class ActionInterceptor implements IInterceptor {
    private static final String TAG = "ActionInterceptor";
    private final String interceptUrl;

    public ActionInterceptor(String interceptUrl) {
        this.interceptUrl = interceptUrl;
    }

    @Override
    public void doInterception(Context pContext, Trigger pTrigger, IRealTimeAction action, InterceptorCallback callback) {
        // A null trigger is reported through onInterrupt, with the null trigger itself passed
        // along, because no request fields can be built from it.
        if (pTrigger == null) {
            if (callback != null) {
                callback.onInterrupt(pTrigger, "trigger is null!!");
            }
            return;
        }


        requestServerCheck(pContext, pTrigger, action, callback);
    }

    private void requestServerCheck(Context pContext, Trigger trigger, IRealTimeAction action, InterceptorCallback callback) {
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String uid = UserInformation.getInstance().getUserId();
        // The timestamp is sent and also signed, so both must use this same value.
        String timeStamp = CommonUtils.getSystemTimeMillis();

        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String productID = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey =  SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        Bundle pParams = new Bundle();
        pParams.putString("gameId", productID);
        pParams.putString("gameCode", gameCode);
        pParams.putString("timeStamp", timeStamp);
        pParams.putString("loginName", loginAccount);
        pParams.putString("uid", uid);
        pParams.putString("eventName", trigger.getEventName());
        pParams.putString("eventValue", trigger.getEventValue());
        pParams.putString("tcaActionId", String.valueOf(trigger.getTcaActionId()));

        // The sign input is event name, event value, action id, timestamp and the configured
        // secret key joined with no separators; for example, name "login", value "1", id 5 and
        // time "1000" give "login151000" followed by the key before hashing. Only the MD5 digest
        // goes into the params here, not the key itself.
        String signStr = trigger.getEventName() + trigger.getEventValue() + trigger.getTcaActionId() + timeStamp + secretKey;
        pParams.putString("sign", MD5Util.getMd5(signStr));

        //添加自定义参数数据
        Bundle customParams =  action.getRequestParams(null);
        if(customParams != null && !customParams.isEmpty()){
            pParams.putAll(customParams);
        }
        RequestEntity httpRequest = RequestEntity.obtain(pParams);
        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestServerCheckTca error :" + error);
                if (callback != null) {
                    callback.onInterrupt(trigger, error);
                }
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "requestServerCheckTca callbackSuccess result:" + StringVerifyUtil.objectToString(result));
                // Nothing is reported to the callback when the result is null.
                if (null != result) {
                    int logicCode = result.optInt("result");
                    String msg = result.optString("msg");
                    // Only result 1 continues, passing the "data" object, which is null when
                    // absent; any other code interrupts with "msg", which is empty when missing.
                    if (logicCode == 1) {
                        LogHelper.i(TAG, "requestServerCheckTca onContinue!");
                        JSONObject extras = result.optJSONObject("data");
                        if (callback != null) {
                            callback.onContinue(trigger, extras);
                        }
                    } else {
                        LogHelper.i(TAG, "requestServerCheckTca onInterrupt msg = " + msg);
                        if (callback != null) {
                            callback.onInterrupt(trigger, msg);
                        }
                    }
                }
            }
        };

        DoRequestUtil.getInstance().doPostRequest(pContext,interceptUrl, httpRequest,netCallback);
    }
}
