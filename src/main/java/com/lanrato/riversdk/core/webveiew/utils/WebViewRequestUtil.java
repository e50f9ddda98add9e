/*
 * Network helpers for web view resources. Both run through DoRequestUtil and convert its
 * NetCallback results into ResultCallback calls, with code 1 for success and 0 for errors.
 * downloadResource stores the entry's URL into the entry's directory under its file name.
 * getStaticResourceList issues a GET to the given URL carrying the configured product id and
 * unwraps the JSON envelope.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.WebViewUrlParamsKey;

import java.io.File;

import org.json.JSONObject;

public class WebViewRequestUtil {

    private static final String TAG = "WebViewRequestUtil";

    /**
     * SDUrlCache.save calls this when no cached file matches; onSuccess receives the file
     * DoRequestUtil delivers.
     */
    public static void downloadResource(Context context, final CacheEntry cacheEntry, final ResultCallback<File> callback) {
        NetCallback<File> netCallback = new NetCallback<File>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "downloadResource failed msg=" + msg +",url=" + cacheEntry.getUrl());
                callback.onError(0, msg);
            }

            @Override
            public void callbackSuccess(File paramObject) {
                LogHelper.i(TAG, "downloadResource success url=" + cacheEntry.getUrl());
                callback.onSuccess(1, paramObject);
            }
        };
        String url = cacheEntry.getUrl();
        String targetPath = cacheEntry.getFilePath();
        String fileName = cacheEntry.getFileName();
        // Argument order matters here: the file name comes before the target directory.
        DoRequestUtil.getInstance().downloadFile(context, url, fileName, targetPath,
                false, netCallback);
    }

    public static void getStaticResourceList(final Context context, String url,
                                             final ResultCallback<JSONObject> callback) {
        // The product id from the SDK config travels under the "game_id" key.
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        Bundle bundle = new Bundle();
        bundle.putString(WebViewUrlParamsKey.GAME_ID, productId);

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        NetCallback<JSONObject> jsonCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getStaticResourceList error :" + msg);
                callback.onError(0, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "getStaticResourceList callbackSuccess result:" + StringVerifyUtil.objectToString(result));

                // Envelope rule: result 1 passes the "data" object, which is null if absent, to
                // onSuccess; any other value, including a missing result read as 0, sends "msg" to
                // onError. A null response calls neither.
                if (result != null) {
                    int ret = result.optInt("result");
                    String msg = result.optString("msg");
                    JSONObject json = result.optJSONObject("data");
                    if (ret == 1) {
                        callback.onSuccess(1, json);
                    } else {
                        callback.onError(0, msg);
                    }
                }
            }
        };

        DoRequestUtil.getInstance().doGetRequest(context, url, requestEntity, jsonCallback);
    }


}
