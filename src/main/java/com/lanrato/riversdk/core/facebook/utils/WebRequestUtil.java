/*
 * Builds signed request parameters for the web server, posts them, and turns the JSON reply into
 * callback results. getRequestEntity adds a server-adjusted timestamp, account and game fields,
 * then getSignature signs the full set. requestServerTimestamp sends those parameters, uses
 * paraseResultAndCallback to decide success or failure, and passes the server's timestamp to the
 * caller.
 */
package com.lanrato.riversdk.core.facebook.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 处理web server请求的相关工具类
 *
 */
public class WebRequestUtil {

    public static final String TAG="WebRequestUtil";

    /**
     * 返回带有时间戳、账号、游戏信息及签名的基础请求参数
     */
    protected RequestEntity getRequestEntity(String cpSign, Bundle requesterParamsBundle) {
        RequestEntity builder = RequestEntity.obtain(requesterParamsBundle);

        // 添加时间戳、账号及游戏相关参数
        long serverDiff = requesterParamsBundle.getLong("difference");
        // Time is in seconds and shifted by the stored "difference" so it lines up with server
        // time; for example, local 1000 with difference 5 gives 1005. A missing key reads as 0,
        // which keeps the local clock.
        long timestamp = System.currentTimeMillis() / 1000 + serverDiff;
        builder.put("timestamp", String.valueOf(timestamp));
        builder.put("loginAccount",UserInformation.getInstance().getLoginAccount());
        builder.put("gameCode", SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE"));
        builder.put("gameId", SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID"));
        // The signature must be added last because it covers every field put before it; the "sign"
        // entry itself is not part of what is signed.
        builder.put("sign", getSignature(builder, cpSign));
        return builder;
    }

    /**
     * 生成签名信息
     */
    protected String getSignature(HashMap<String, String> params, String cpSign) {
        // The TreeMap sorts keys in ascending order, so the digest does not depend on HashMap
        // ordering. Pairs are joined with no separator and cpSign is appended at the end: {b=2,
        // a=1} with cpSign "k" hashes "a=1b=2k". Each value must be non-null because toString is
        // called on it.
        Set<Map.Entry<String, String>> set = new TreeMap(params).entrySet();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : set) {
            sb.append(entry.getKey()).append("=").append(entry.getValue().toString());
        }
        sb.append(cpSign);
        String md5Sign = MD5Util.getMd5(sb.toString());
        return md5Sign;
    }

    /**
     * 解析返回的json结果，并在回调函数返回错误提示
     */
    protected boolean paraseResultAndCallback(JSONObject resultJson, final ResultCallback callback) {
        // A null reply reports failure to the caller but never calls the callback.
        if (resultJson == null) {
            return false;
        }
        // Only a "result" of exactly 1 counts as success; a missing key reads as 0 and takes the
        // failure branch.
        if (1 == resultJson.optInt("result")) {
            return true;
        } else {
            String tipMessage = resultJson.optString("msg");
            LogHelper.w(TAG, "paraseJsonData message=" + tipMessage);
            // 回调接口中加入server端返回的提示信息
            if (callback != null) {
                // The server's message goes to the caller with code 0, and the method still
                // returns false.
                callback.onFailure(0, tipMessage);
            }
            return false;
        }
    }

    /**
     * 从server端获取当前时间
     */
    public void requestServerTimestamp(final Activity activity, final String webServerUrl, String cpSign,
                                              Bundle requesterParamsBundle, final ResultCallback<Long> callback) {
        RequestEntity params = getRequestEntity(cpSign, requesterParamsBundle);
        DoRequestUtil.getInstance().doPostRequest(activity, webServerUrl, params, true, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject resultData) {
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess result=" + StringVerifyUtil.objectToString(resultData));
                boolean paraseResult = paraseResultAndCallback(resultData, callback);
                JSONObject jsonObject = resultData.optJSONObject("data");
                // onSuccess fires only when parsing succeeded and a "data" object exists. A failed
                // parse has already called onFailure, while a missing "data" object produces no
                // callback at all.
                if(paraseResult && jsonObject!=null) {
                    long serverTime = jsonObject.optLong("timestamp");
                    long clientTime = System.currentTimeMillis() / 1000;
                    // The server's timestamp in seconds is passed on unchanged with code 1.
                    callback.onSuccess(1, serverTime);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerTimestamp callbackError msg=" + msg);
                // Transport errors use onError with the fixed code 10001, which keeps them apart
                // from server-side failures that use onFailure with code 0.
                callback.onError(10001, msg);
            }
        });
    }
}
