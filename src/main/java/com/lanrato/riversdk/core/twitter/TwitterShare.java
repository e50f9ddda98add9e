/*
 * Runs a server-assisted Twitter share that ends in a reward request, and reports every outcome
 * through one ShareCallback. After init stores the host and secret key, shareWithImage first
 * fetches the server time to compute a clock offset. It then either uploads the image or posts a
 * plain content request, and both reply paths meet in handleShareContentResponse. That method
 * hands the title, link, thumbnail and description to a SocialAction share and, on success, asks
 * the reward endpoint with the returned post id. One Bundle is threaded through the whole chain
 * and collects "difference" and "token" for the later signed requests, while the singleton's
 * appHost, secretKey and imageUri fields are shared by every share started on it.
 */
package com.lanrato.riversdk.core.twitter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.BitmapUtil;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.cloudsettings.TwitterSettings;
import com.lanrato.riversdk.core.controler.DebugController;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareHelper;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.Map;

import org.json.JSONObject;

public class TwitterShare extends ShareHelper {

    public static final String TAG = "TwitterShare";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile TwitterShare instance = null;

    private String appHost;
    private String secretKey;
    /**
     * Set by shareWithImage to the share's own uri (null without an image), and captured by
     * fetchServerTimeThenShare before the server-time request to pick the upload path.
     */
    private Uri imageUri;

    private TwitterShare() {
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * racing threads from both constructing one.
     */
    public static TwitterShare getInstance() {
        if (instance == null) {
            synchronized (TwitterShare.class) {
                if (instance == null) {
                    instance = new TwitterShare();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any share, because every endpoint URL is appHost plus a path and every
     * request is signed with secretKey.
     */
    public void init(Activity activity, Bundle paramsBundle) {
        appHost = paramsBundle.getString("SOCIAL_APP_HOST");
        secretKey = paramsBundle.getString("SECRETKEY");
        TwitterSettings twitterSettings = SDKInformation.getInstance().getTwitterSettings(activity);
        PlatformInfo.setTwitter(twitterSettings.getConsumerKey(),
                                    twitterSettings.getConsumerSecret(),
                                    DebugController.isDebug());
        // This check runs after PlatformInfo.setTwitter, so the Twitter consumer keys are already
        // registered even when it then throws for an empty host or key.
        if (StringVerifyUtil.isEmpty(appHost) || StringVerifyUtil.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * Both branches fetch the server time with params built from shareInfo and record the uri
     * (null without an image) for the upload step; only the image branch calls checkShareParams.
     */
    public void shareWithImage(Activity activity, ShareAwardInfo shareInfo, Uri imageUri, ShareCallback callback) {
        if (imageUri != null) {
            checkShareParams(shareInfo);
            this.imageUri = imageUri;
            fetchServerTimeThenShare(activity, getShareParams(activity, shareInfo), callback);
        } else {
            this.imageUri = null;
            fetchServerTimeThenShare(activity, getShareParams(activity, shareInfo), callback);
        }
    }

    /**
     * Fetches the server time to compute the clock difference used in signed requests, then continues the share.
     */
    private void fetchServerTimeThenShare(final Activity activity, final Bundle requestParams, final ShareCallback callback) {
        final Uri shareImageUri = imageUri;
        // The endpoint is appHost plus "common/time"; on error or failure the caller's callback
        // gets the status code and message, and the share stops there.
        requestServerTimestamp(activity, appHost + "common/time", secretKey, requestParams, new ResultCallback<Long>() {

            @Override
            public void onSuccess(int statusCodeInSuccess, Long result) {
                long serverTimeMillis = result.longValue();
                long localTimeMillis = System.currentTimeMillis() / 1000;
                // This offset is added to the local seconds for every later request timestamp. For
                // example, a result of 1000 against a local 990 gives 10, so a request made at
                // local 995 is stamped 1005.
                long difference = serverTimeMillis - localTimeMillis;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimeMillis + " difference:" + difference);
                requestParams.putLong("difference", difference);

                // Uses the uri captured when this share started, not the shared field.
                if (shareImageUri != null) {
                    uploadImageThenShare(activity, shareImageUri, requestParams, callback);
                } else {
                    requestShareContent(activity, requestParams, callback);
                }
            }

            @Override
            public void onError(int statusCode, String errorMsgInError) {
                callback.onFinished(statusCode, errorMsgInError);
            }

            @Override
            public void onFailure(int statusCode, String errroMsgInFailure) {
                callback.onFinished(statusCode, errroMsgInFailure);
            }
        });
    }

    private void uploadImageThenShare(final Activity activity, final Uri shareImageUri, final Bundle requestParams, final ShareCallback callback) {
        RequestEntity params = RequestEntity.obtain(requestParams);
        final String url = appHost + "ingame/get_twitter_content";
        // The timestamp is put before the signature is computed so that getSignature sees it among
        // the params; requestShareContent and requestShareReward keep the same order.
        params.put("timestamp", String.valueOf((System.currentTimeMillis() / 1000) + requestParams.getLong("difference")));
        params.put("sign", getSignature(params, secretKey));

         // Saving and compressing the image file happen inside the task, so they run on the SDK
         // executor rather than the calling thread.
         SDKExecutorService.getInstance().execute(new ImageUploadTask(activity,shareImageUri,url,params,requestParams,callback));

    }

    private class ImageUploadTask implements Runnable {
        final Activity activity;
        final Uri uri;
        final String url;
        final RequestEntity params;
        final Bundle requestParams;
        final ShareCallback callback;
        private ImageUploadTask(Activity activity, Uri uri,String url,RequestEntity params,Bundle requestParams, ShareCallback callback){
            this.activity = activity;
            this.uri = uri;
            this.url = url;
            this.params = params;
            this.requestParams = requestParams;
            this.callback = callback;
        }
        @Override public void run() {
            // Copies the image behind the uri to a file path; when that path is empty, the task
            // reports status 0 to the ShareCallback without uploading.
            String sharePhotopath= FileUtil.saveFileForImgUri(activity, uri);
            if (!TextUtils.isEmpty(sharePhotopath)) {
                // Compresses the saved file in place before it is sent as the "pic" part of the
                // upload.
                BitmapUtil.imageCompress(sharePhotopath);
                DoRequestUtil.getInstance().uploadFile(activity, url, "pic", sharePhotopath, params,
                        true, new ImageUploadCallback(this));
            } else {
                callback.onFinished(0, "image file save failed");
            }
        }

        private class ImageUploadCallback implements NetCallback<JSONObject>{
            private final ImageUploadTask task;
            ImageUploadCallback(ImageUploadTask task){
                this.task = task;
            }
            /**
             * An upload reply is handled exactly like a plain content reply, so both paths share
             * the parsing and share steps.
             */
            @Override public void callbackSuccess(JSONObject paramObject) {
                handleShareContentResponse(task.activity, paramObject, task.requestParams, task.callback);
            }
            @Override public void callbackError(String paramString) {
                // Network errors here and in the other request callbacks report status 0 with the
                // error text.
                task.callback.onFinished(0, paramString);
            }

        }

    }

    /**
     * Used when no image is pending; posts to the same content endpoint as the upload, signed with
     * the corrected timestamp.
     */
    private void requestShareContent(final Activity activity, final Bundle params, final ShareCallback callback) {
        final RequestEntity requestParams = RequestEntity.obtain(params);
        final String url = appHost + "ingame/get_twitter_content";
        requestParams.put("timestamp", String.valueOf((System.currentTimeMillis() / 1000) + params.getLong("difference")));
        requestParams.put("sign", getSignature(requestParams, secretKey));

        DoRequestUtil.getInstance().doPostRequest(activity, url, requestParams, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(final JSONObject paramObject) {
                handleShareContentResponse(activity, paramObject, params, callback);
            }

            @Override
            public void callbackError(final String paramString) {
                callback.onFinished(0, paramString);
            }
        });
    }

    private void handleShareContentResponse(Activity activity, final JSONObject shareContent, final Bundle params, final ShareCallback callback) {
        // Every outcome paraseResultAndCallback reports through this ResultCallback goes straight
        // to the caller's ShareCallback, and its boolean result decides whether the share
        // continues.
        boolean isSuccess = paraseResultAndCallback(shareContent, new ResultCallback<String>() {

            @Override
            public void onSuccess(int statusCodeInSuccess, String resultInSuccess) {
                callback.onFinished(statusCodeInSuccess, resultInSuccess);
            }

            @Override
            public void onFailure(int statusCodeInFailure, String errorMsgInFailure) {
                callback.onFinished(statusCodeInFailure, errorMsgInFailure);
            }

            @Override
            public void onError(int statusCodeInError, String errorMsgInError) {
                callback.onFinished(statusCodeInError, errorMsgInError);
            }
        });
        JSONObject object = shareContent.optJSONObject("data");
        // The share proceeds only when the reply counted as a success and carries a "data" object;
        // otherwise nothing more happens here.
        if (isSuccess && object != null) {
            LogHelper.i(TAG, "requestServerForShareContent onSocialSuccess object=" + object.toString());
            String title = object.optString("TITLE");
            String contentUrl = object.optString("LINK");
            String imageUrl = object.optString("THUMB");
            String shareContentText = object.optString("DESCRIPTION");
            String token = object.optString("TOKEN");
            // Stored in the shared Bundle so that RequestEntity.obtain copies it into the reward
            // request.
            params.putString("token", token);
            performTwitterShare(activity, title, shareContentText, imageUrl, contentUrl, params, callback);
        }
    }

    private void performTwitterShare(final Activity activity, String title, String shareContentText, String imagePath, String contentUrl, final Bundle params, final ShareCallback shareCallback) {
        ShareContent content = new ShareContent();
        content.title = title;
        content.description = shareContentText;
        content.imageUrl = imagePath;
        content.contentUrl = contentUrl;

        // Each share creates a fresh SocialAction and replaces the inherited socialAction field
        // with it.
        socialAction = new SocialAction();
        socialAction.setPlatform(PlatformInfo.Platform.TWITTER).share(activity, content, new SocialListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // The "postId" from the platform's result Bundle is passed on to the reward
                // request, which leaves it out when it is empty.
                requestShareReward(activity, result.getString("postId"), params, shareCallback);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestTwitterShare onCancel");
                // Cancellation is reported as status -1 with the message "cancel", which keeps it
                // apart from the 0 used for network errors.
                shareCallback.onFinished(-1, "cancel");
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "requestTwitterShare onFailed code = " + code + " msg = " + msg);
                shareCallback.onFinished(code, msg);
            }

            @Override
            public void onError(int code, String errMsg, Map<String, Object> extraInfo) {
                LogHelper.w(TAG, "requestTwitterShare onError code = " + code + " msg = " + errMsg);
                shareCallback.onFinished(code, errMsg);
            }
        });
    }

    private void requestShareReward(final Activity activity, String postId, Bundle params, final ShareCallback callback) {
        final String url = appHost + "ingame/get_twitter_reward";
        final RequestEntity requestParams = RequestEntity.obtain(params);
        requestParams.put("timestamp", String.valueOf((System.currentTimeMillis() / 1000) + params.getLong("difference")));
        requestParams.put("sign", getSignature(requestParams, secretKey));
        // postId is put after the signature is computed, so it is not among the params
        // getSignature saw.
        if (!StringVerifyUtil.isEmpty(postId)) {
            requestParams.put("postId", postId);
        }

        DoRequestUtil.getInstance().doPostRequest(activity, url, requestParams, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(final JSONObject paramObject) {
                String msg = paramObject.optString("msg");
                int result = paramObject.optInt("result");

                // Only a reply with result 1 counts as rewarded; any other value, including a
                // missing field that optInt reads as 0, reports 0 with the server's msg.
                if (result == 1) {
                    callback.onFinished(1, msg);
                } else {
                    callback.onFinished(0, msg);
                }
            }

            @Override
            public void callbackError(final String paramString) {
                callback.onFinished(0, paramString);
            }
        });
    }
}
