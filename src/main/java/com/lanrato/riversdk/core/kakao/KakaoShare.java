/*
 * Runs the Kakao share as a chain of asynchronous steps: fetch the server time and store the clock
 * offset in the request bundle, upload the image through KakaoShareImageTask if there is one,
 * fetch the share content from the server, hand it to the Kakao social action, and after a
 * completed share request the reward. Every request carries an offset-corrected timestamp and a
 * signature made with the key from init, so init must run first. Each path ends in the
 * ShareCallback: 1 for a granted reward, 0 for a failed step, -1 for a user cancel and 10001 for a
 * network error. The singleton keeps the image uri between steps.
 */
package com.lanrato.riversdk.core.kakao;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareHelper;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.Map;

import org.json.JSONObject;

/**
 * Kakao Share
 */
public class KakaoShare extends ShareHelper{

    public static final String TAG = "KakaoShare";

    private static volatile KakaoShare instance = null;

    /**
     * Used as a raw prefix for every endpoint path, so it must carry its own trailing separator.
     */
    private String serverUrl;

    /**
     * Key that getSignature uses for every request; init rejects an empty value.
     */
    private String secretKey;

    //share image uri
    private Uri imgUri;

    private KakaoShare(){
        super();
    }

    //get single object
    public static KakaoShare getInstance() {
        if (instance == null) {
            synchronized (KakaoShare.class) {
                if (instance == null) {
                    instance = new KakaoShare();
                }
            }
        }
        return instance;
    }


    /**
     * 初始化，必须调用init方法
     *
     * @param paramsBundle Bundle
     */

    public void init(Bundle paramsBundle) {
        // Both values are read, and the platform and social action are set up, before the check
        // below, so an exception still leaves the action configured.
        serverUrl = paramsBundle.getString("SOCIAL_APP_HOST");
        secretKey = paramsBundle.getString("SECRETKEY");

        PlatformInfo.setKakao();
        socialAction = new SocialAction().setPlatform(PlatformInfo.Platform.KAKAO);
        if (StringVerifyUtil.isEmpty(serverUrl) || StringVerifyUtil.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    public void shareWithImage(Activity activity, ShareAwardInfo shareAwardInfo, Uri imageUri, ShareCallback callback) {
        // Without an image, checkShareParams is not called and the stored uri is cleared, so an
        // uri from an earlier share is not uploaded again.
        if (imageUri == null) {
            imgUri = null;
            Bundle requestBundle = getShareParams(activity,shareAwardInfo);
            syncTimeThenShare(activity, requestBundle, callback);
            return;
        }
        checkShareParams(shareAwardInfo);
        // Stored on the singleton; syncTimeThenShare copies it before the time request, so a later
        // share cannot change it.
        imgUri = imageUri;
        // 上传图片到服务器
        Bundle requestBundle = getShareParams(activity,shareAwardInfo);
        syncTimeThenShare(activity, requestBundle, callback);
    }

    private void requestKakaoReward(final Activity activity, final Bundle requestBundle, final ShareCallback callback){
        RequestEntity requestEntity = RequestEntity.obtain(requestBundle);
        String actionUrl = serverUrl + "ingame/get_kakao_reward";
        // Local seconds plus the offset saved by syncTimeThenShare; e.g. local 1000 and difference
        // 5 give 1005.
        long timestamp = System.currentTimeMillis() / 1000 + requestBundle.getLong("difference");
        requestEntity.put("timestamp",String.valueOf(timestamp));
        // Signed after the timestamp is put and before the sign itself is added, so the signature
        // is computed over an entity that includes the timestamp.
        String sign = getSignature(requestEntity, secretKey);
        requestEntity.put("sign", sign);
        DoRequestUtil.getInstance().doPostRequest(activity, actionUrl, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                handleShareResult(jsonObject, callback);
            }

            @Override
            public void callbackError(String error) {
                finishShare(10001, ResourceUtils.getString(activity, "r1_network_error"), callback);
            }
        });
    }
    
    private void syncTimeThenShare(final Activity activity, final Bundle requestBundle, final ShareCallback callback) {
        final Uri shareImgUri = imgUri;
        final String actionUrl = serverUrl + "common/time";
        requestServerTimestamp(activity, actionUrl, secretKey, requestBundle, new ResultCallback<Long>() {
            @Override
            public void onSuccess(int code, Long serverTimeMillis) {
                // The offset is the server value minus local seconds; e.g. server 1005 and local
                // 1000 store 5, which later requests add to their own local time.
                long reqTimeSec = System.currentTimeMillis()/ 1000;
                long difference = serverTimeMillis - reqTimeSec;
                LogHelper.i(TAG,"requestServerTimestamp callbackSuccess serverTimeMillis:"
                        + serverTimeMillis+" difference:"+difference);
                requestBundle.putLong("difference", difference);
                // Image shares upload first and fetch the content with the returned url; plain
                // shares fetch the content directly with a null image.
                if (shareImgUri != null) {
                    uploadImage(activity, shareImgUri, requestBundle, callback);
                } else {
                    requestKakaoContent(activity, null, requestBundle, callback);
                }
            }

            @Override
            public void onError(int paramsError, String errorMsg) {
                // Time-sync failures pass their own code and message straight to the callback.
                callback.onFinished(paramsError,errorMsg);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFinished(code,msg);
            }
        });
    }

    /**
     * 分享带图，由子线程执行图片的上传
     *
     * @param imgUri 分享的图片的Uri
     * @param requestBundle 网络请求参数
     * @param callback 回调
     */
    private void uploadImage(final Activity activity, Uri imgUri, final Bundle requestBundle, final ShareCallback callback) {
        LogHelper.i(TAG, "uploadImage");

        // The upload runs on the SDK executor because the task first copies and compresses the
        // file.
        SDKExecutorService.getInstance().execute(new KakaoShareImageTask(this,activity,imgUri,callback,requestBundle));

    }

    /**
     * Package-private so KakaoShareImageTask can continue the chain once the upload returns the
     * platform url; socialImage may be null.
     */
    void requestKakaoContent(final Activity activity, final String socialImage, final Bundle requestBundle, final ShareCallback callback){
        RequestEntity requestEntity = RequestEntity.obtain(requestBundle);
        String actionUrl = serverUrl + "ingame/get_kakao_content";
        long timestamp = System.currentTimeMillis()/ 1000 + requestBundle.getLong("difference");
        requestEntity.put("timestamp",String.valueOf(timestamp));
        String sign = getSignature(requestEntity, secretKey);
        requestEntity.put("sign", sign);
        DoRequestUtil.getInstance().doPostRequest(activity, actionUrl, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                buildShareContent(activity,socialImage,requestBundle,jsonObject, callback);
            }

            @Override
            public void callbackError(String error) {
                finishShare(10001,ResourceUtils.getString(activity,"r1_network_error"),callback);
            }
        });
    }

    /**
     * 创建ShareContent，并请求分享
     *
     * @param socialImage 社交平台的图片地址
     * @param requestBundle 请求参数
     * @param result 请求结果
     */
    private void buildShareContent(final Activity activity, String socialImage, final Bundle requestBundle, JSONObject result, final ShareCallback callback) {
        if (result == null) {// 服务端错误
            finishShare(0, "server error!", callback);
            return;
        }

        // Success needs result 1 and a data object; a missing result reads as 0 through optInt and
        // ends in the error branch with the server's msg.
        int code = result.optInt("result");
        if (1 == code) {
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                //分享接口响应数据
                String title = data.optString("TITLE");
                String linkUrl = data.optString("LINK");
                String thumbUrl = data.optString("THUMB");
                String desc = data.optString("DESCRIPTION");
                // The token goes into the shared bundle, which requestKakaoReward later turns into
                // its request entity.
                requestBundle.putString("token",data.optString("TOKEN"));
                ShareContent shareContent = new ShareContent();
                shareContent.title = title;
                // An uploaded image url takes precedence over the server's thumbnail.
                if (socialImage != null) {
                    shareContent.imageUrl = socialImage;
                } else {
                    shareContent.imageUrl = thumbUrl;
                }
                shareContent.contentUrl = linkUrl;
                shareContent.description = desc;
                shareContent(activity, shareContent, requestBundle, callback);
            } else {// 服务端错误
                finishShare(0, "server error!", callback);
            }
        } else { // 分享错误
            String msg = result.optString("msg");
            finishShare(0, msg, callback);
        }
    }

    private void shareContent(final Activity activity, final ShareContent content, final Bundle requestBundle, final ShareCallback callback){
        if (socialAction != null) {
            socialAction.share(activity, content, new SocialListener<Bundle>() {
                @Override
                public void onSuccess(Bundle socialResult) {

                    // Only a completed Kakao share leads to the reward request, and that request's
                    // answer decides the final code.
                    requestKakaoReward(activity,requestBundle,callback);
                }

                @Override
                public void onCancel() {
                    finishShare(-1, "user cancel!", callback);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> ext) {
                    // Errors are passed on to onFailure without ext, so both end with code 0.
                    onFailure(errorCode, errorMsg);
                }

                @Override
                public void onFailure(int resultCode, String msg) {
                    finishShare(0, msg, callback);
                }
            });
        }
    }

    private void handleShareResult(JSONObject result,final ShareCallback callback) {
        if (result == null) {// 服务端错误
            finishShare(0, "server error!", callback);
            return;
        }
        String msg = result.optString("msg");
        int code = result.optInt("result");
        // Only result 1 gives final code 1; anything else, including a missing field, gives 0 with
        // the server msg.
        if (1 == code) {
            finishShare(1, msg, callback);
        }else {
            finishShare(0, msg, callback);
        }
    }

    /**
     * Package-private for KakaoShareImageTask; with a null callback the outcome is dropped without
     * notice.
     */
    void finishShare(int code, String message,final ShareHelper.ShareCallback callback) {
        if (callback != null) {
            callback.onFinished(code, message);
        }
    }
}
