/*
 * Builds and sends the HTTP requests behind chunked log uploads, and turns their JSON replies into
 * result objects. Every request starts from getPublicParams, which adds a timestamp, the game
 * codes from the SDK config and a device id; the upload id is then added to that bundle. postJson
 * sends the request synchronously and hands the parsed JSON to a handle/parse method, which maps a
 * null reply to a failure value. It also computes how many parts a file splits into, which
 * LogUploadHttpHandler uses when it creates a new upload record.
 */
package com.lanrato.riversdk.core.log;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.GsonWrapper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.log.beans.InitRequestResult;
import com.lanrato.riversdk.core.log.beans.UploadConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.net.HttpResponse;
import com.lanrato.riversdk.core.net.host.dr.HostDRManager;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogRequestUtils {
    private static final String TAG = "LogRequestUtils";
    /**
     * Default chunk size of 5 MiB (5242880 bytes), used when no slice size is configured.
     */
    public static final int PART_SIZE = 5 * 1024 * 1024;

    // 创建上传链接
    private static InitRequestResult createUploadInfo(String uploadId) {
        Bundle extraParams = getPublicParams();
        extraParams.putString("uploadId", uploadId);

        RequestEntity requestEntity = RequestEntity.obtain(extraParams);
        String url = HostDRManager.getInstance().getURL(7, "sdkInit/createUpload");
        // A null result, after an I/O or JSON failure, becomes code -1 "network error!!" in
        // handleCreateUploadInfoSucc.
        JSONObject result = postJson(url, requestEntity);
        return handleCreateUploadInfoSucc(result);
    }

    public static Bundle getInitUploadParams(String uploadId) {
        Bundle extraParams = getPublicParams();
        extraParams.putString("uploadId", uploadId);
        return extraParams;
    }

    /**
     * Builds a new Bundle on each call, so callers can add keys freely. The device id falls back
     * to the advertising id when the gpid is empty and the application is available; otherwise it
     * stays empty.
     */
    public static Bundle getPublicParams() {
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String ptCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("PTCODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");

        String deviceId = SDKInformation.getInstance().getGpid();
        if (StringVerifyUtil.isEmpty(deviceId) && RiverSDKApplicationProxy.getApplication() != null) {
            deviceId = SDKInformation.getInstance().getAdvertisingId(RiverSDKApplicationProxy.getApplication());
        }

        Bundle extraParams = new Bundle();
        extraParams.putString("timeStamp", timeStamp);
        extraParams.putString("gameCode", gameCode);
        extraParams.putString("gameId", gameId);
        extraParams.putString("ptCode", ptCode);
        extraParams.putString("deviceId", deviceId);
        return extraParams;
    }

    /**
     * Ceiling division that never returns less than 1. For example, 12 MiB in 5 MiB chunks gives 2
     * parts plus a remainder, so 3; a 0-byte file gives 1 through the first check.
     */
    public static int getTotalParts(long fileSize, long chunkSize) {
        if (fileSize <= chunkSize) return 1;
        long remainder = fileSize % chunkSize;
        long parts = fileSize / chunkSize;
        if (remainder != 0) {
            parts += 1;
        }

        return (int) parts;
    }

    /**
     * Asks the server how far an earlier upload got; the result is the last confirmed part number,
     * 0 if none, or -1 on failure.
     */
    public static int getUploadProgress(String uploadId) {
        Bundle extraParams = getPublicParams();
        extraParams.putString("uploadId", uploadId);
        RequestEntity entity = RequestEntity.obtain(extraParams);
        String url = "https://logcenter.example/sdkLog/resumeUpload";
        JSONObject result = postJson(url, entity);
        return getUploadedParts(result);

    }

    // sdk initialize upload
    public static InitRequestResult handleCreateUploadInfoSucc(JSONObject result) {
        LogHelper.i(TAG, " handleCreateUploadInfoSucc result = " + StringVerifyUtil.objectToString(result));
        InitRequestResult rs = new InitRequestResult();
        rs.setMsg("network error!!");
        rs.setCode(-1);
        if (result != null) {
            int code = result.optInt("code");
            rs.setCode(code);
            rs.setMsg(result.optString("msg"));
            rs.setResult(result.optInt("result"));
            rs.setUploadType(InitRequestResult.UploadType.LOG_RECOVERY.getType());
            rs.setUploadRelateId("");

            if (code == 1) {
                JSONObject data = result.optJSONObject("data");
                int isAllowded = data.optInt("isAllowed");

                rs.setIsAllowded(isAllowded);
                if (isAllowded == 1) {
                    rs.setToken(data.optString("token"));
                    rs.setUploadId(data.optString("uploadId"));
                } else {
                    rs.setMsg("permission denied!!");
                }

                String configs = data.optString("config");
                if (!TextUtils.isEmpty(configs)) {
                    UploadConfig config = GsonWrapper.getGson().fromJson(configs, UploadConfig.class);
                    rs.setUploadConfig(config);
                } else {
                    rs.setUploadConfig(new UploadConfig());
                }
            }
        }
        return rs;
    }

    /**
     * Any non-null reply is treated as a permitted success (code 1, allowed 1) with the SERVICE
     * upload type; only a null reply leaves code -1.
     */
    public static InitRequestResult handleCreateUploadWorkOrder(JSONObject result) {
        LogHelper.i(TAG, " handleCreateUploadWorkOrder result = " + StringVerifyUtil.objectToString(result));
        InitRequestResult rs = new InitRequestResult();
        rs.setMsg("network error!!");
        rs.setCode(-1);
        if (result != null) {
            int code = 1;
            rs.setCode(code);
            rs.setMsg("");
            int isAllowded = 1;
            rs.setIsAllowded(isAllowded);
            rs.setToken(result.optString("token"));
            rs.setUploadId(result.optString("uploadId"));
            rs.setUploadRelateId(result.optString("uploadRelateId"));
            rs.setUploadType(InitRequestResult.UploadType.SERVICE.getType());
            rs.setUploadConfig(new UploadConfig());
        }

        return rs;
    }

    // 刷新Token
    public static InitRequestResult refreshToken(String uploadId) {
        return createUploadInfo(uploadId);
    }

    // 解析服务器返回的已上传分片号，用于断点续传；失败返回-1
    private static int getUploadedParts(JSONObject result) {
        LogHelper.i(TAG, " handleGetUploadProgressSucc result = " + StringVerifyUtil.objectToString(result));
        if (result != null) {
            int code = result.optInt("code");
            if (code == 1) {
                JSONObject data = result.optJSONObject("data");
                String parts = data.optString("parts");
                if (!TextUtils.isEmpty(parts)) {
                    // Only the last comma-separated entry of the "parts" string is parsed; for
                    // example, "1,2,3" yields 3.
                    parts = parts.substring(parts.lastIndexOf(',') + 1).trim();
                    return Integer.parseInt(parts);
                }

                // Code 1 with an empty "parts" value means nothing is uploaded yet, so the upload
                // resumes from the start.
                return 0;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Blocks until the response arrives. Both I/O and JSON errors are only printed and give null,
     * which every caller treats as a network failure.
     */
    private static JSONObject postJson(String url, Map<String, String> params) {
        try {
            HttpResponse httpResponse = DoRequestUtil.getInstance().doPostRequestSync(url, params);
            return new JSONObject(httpResponse.body());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


}
