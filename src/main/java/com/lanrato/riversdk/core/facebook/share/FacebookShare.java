/*
 * Runs a Facebook share-for-reward flow through a single shared instance. init must run first,
 * because every URL is built from appHost and every request is signed with secretKey.
 * shareWithImage fetches the server time to work out a clock offset. With an image it uploads the
 * image together with the share-content request on a background executor; otherwise it posts the
 * share-content request directly. The response supplies the title, link, thumbnail, description
 * and token for a Facebook link share, and a successful share triggers a signed reward request.
 * Every outcome ends in a ShareCallback.onFinished call.
 */
package com.lanrato.riversdk.core.facebook.share;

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
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareHelper;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class FacebookShare extends ShareHelper {

    public static final String TAG = "FacebookShare";
    private static volatile FacebookShare instance;

    private FacebookShare() {

    }

    /**
     * This is double-checked locking: the volatile field makes a fully constructed instance
     * visible to other threads, and the lock ensures only one instance is created.
     */
    public static FacebookShare getInstance() {
        if (instance == null) {
            synchronized (FacebookShare.class) {
                if (instance == null) {
                    instance = new FacebookShare();
                }
            }
        }
        return instance;
    }

    private String appHost;
    private String secretKey;
    private Uri imageUri;

    /**
     * Set to true at the start of every share in syncServerTimeThenShare.
     */
    private AtomicBoolean shareInProgress = new AtomicBoolean(false);

    public void init(Bundle paramsBundle) {
        appHost = paramsBundle.getString("FBSOCIAL_APP_HOST");
        secretKey = paramsBundle.getString("SECRETKEY");
        // Both values are required up front, so a missing one fails here with
        // IllegalArgumentException rather than later in a URL or a signature.
        if (StringVerifyUtil.isEmpty(appHost) || StringVerifyUtil.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }

    }

    public void shareWithImage(final Activity activity, final ShareAwardInfo shareAwardInfo, Uri imgUri, final ShareCallback callback) {

        // Without an image the share params are not checked
        if (imgUri == null) {
            imageUri = null;
            Bundle requestBundle = getShareParams(activity, shareAwardInfo);
            syncServerTimeThenShare(activity, requestBundle, callback);
            return;
        }

        // Only the image path runs checkShareParams on the award info.
        checkShareParams(shareAwardInfo);

        // The image is kept in a field; syncServerTimeThenShare copies it before the server-time
        // request, so a later share cannot change the upload path.
        imageUri = imgUri;
        Bundle requestBundle = getShareParams(activity, shareAwardInfo);

        syncServerTimeThenShare(activity, requestBundle, callback);

    }

    private void syncServerTimeThenShare(final Activity activity, final Bundle requestBundle, final ShareCallback callback) {
        final Uri shareImageUri = imageUri;
        shareInProgress.set(true);
        // appHost is joined to the path by plain concatenation, so it must already end with its
        // separator.
        String requestServerTimestampUrl = appHost + "common/time";
        requestServerTimestamp(activity, requestServerTimestampUrl, secretKey, requestBundle, new ResultCallback<Long>() {
            @Override
            public void onSuccess(int code, Long serverTimeMillis) {
                // The local clock is turned into seconds before the server value is subtracted.
                // For example, a server value of 1000 and a local value of 990 give a difference
                // of 10, which is added to each later timestamp.
                long currentTimeMillis = System.currentTimeMillis() / 1000L;
                long difference = serverTimeMillis - currentTimeMillis;

                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimeMillis + " difference:" + difference);
                // The offset travels in the request bundle so that every later request step can
                // read it back with getLong.
                requestBundle.putLong("difference", difference);

                if (shareImageUri != null) {
                    uploadImageAndShare(activity, shareImageUri, requestBundle, callback);
                } else {
                    FacebookShare.this.requestShareContent(activity, requestBundle, callback);
                }
            }

            @Override
            public void onError(int oldResultCode, String oldResultMsg) {
                callback.onFinished(oldResultCode, oldResultMsg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFinished(errorCode, errorMsg);
            }
        });
    }

    private void uploadImageAndShare(Activity activity, Uri imgUri, final Bundle requestBundle, final ShareCallback callback) {
        // The timestamp is put into the entity before getSignature is called, so the signature is
        // computed over an entity that already contains it.
        RequestEntity entity = RequestEntity.obtain(requestBundle);
        String requestShareUrl = appHost + "ingame/get_share_content";
        long timestamp = System.currentTimeMillis() / 1000L + requestBundle.getLong("difference");
        entity.put("timestamp", String.valueOf(timestamp));
        entity.put("sign", getSignature(entity, secretKey));

        // File copying, compression and upload run on the SDK executor rather than the calling
        // thread. The result comes back through ImageUploadCallback.
        SDKExecutorService.getInstance().execute(new ImageUploadTask(this, activity, imgUri, requestShareUrl, entity, requestBundle, callback));
    }

    private void requestShareContent(final Activity activity, final Bundle requestBundle, final ShareCallback callback) {

        // Same stamping as the upload path: local seconds plus the server offset, followed by a
        // signature over the entity.
        long timestamp = System.currentTimeMillis() / 1000L + requestBundle.getLong("difference");

        RequestEntity entity = RequestEntity.obtain(requestBundle);
        String requestShareUrl = appHost + "ingame/get_share_content";
        entity.put("timestamp", String.valueOf(timestamp));
        entity.put("sign", getSignature(entity, secretKey));

        DoRequestUtil.getInstance().doPostRequest(activity, requestShareUrl, entity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                handleShareContentResponse(activity, paramObject, requestBundle, callback);
            }

            @Override
            public void callbackError(String error) {
                // Network errors are reported with code 0.
                callback.onFinished(0, error);
            }
        });
    }

    private void handleShareContentResponse(final Activity activity, JSONObject paramObject, final Bundle requestBundle, final ShareCallback callback) {
        // The inner callback only forwards the result to the caller. The share itself continues
        // only if the parse returns true and the response also contains a data object.
        boolean isSuccess = paraseResultAndCallback(paramObject, new ResultCallback<String>() {
            @Override
            public void onError(int oldResultCode, String oldResultMsg) {
                callback.onFinished(oldResultCode, oldResultMsg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFinished(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(int code, String s) {
                callback.onFinished(code, s);
            }
        });

        JSONObject object = paramObject.optJSONObject("data");
        if (isSuccess && object != null) {
            LogHelper.i(TAG, "requestServerForShareContent onSocialSuccess object=" + object.toString());
            String title = object.optString("TITLE");
            String contentUrl = object.optString("LINK");
            String imageUrl = object.optString("THUMB");
            String description = object.optString("DESCRIPTION");

            // The token is stored in the shared request bundle, which the reward request later
            // passes to RequestEntity.obtain.
            requestBundle.putString("token", object.optString("TOKEN"));

            shareLinkContent(activity, title, description, imageUrl, contentUrl, requestBundle, callback);
        }
    }

    private void shareLinkContent(final Activity activity, final String title, final String description, final String imageUrl, final String contentUrl, final Bundle requestBundle, final ShareCallback callback) {
        ShareContent content = new ShareContent();
        content.title = title;
        content.description = description;
        content.imageUrl = imageUrl;
        content.contentUrl = contentUrl;
        // A new SocialAction is created for each share and stored in the inherited socialAction
        // field.
        socialAction = new SocialAction();
        socialAction.setPlatform(PlatformInfo.Platform.FACEBOOK)
                .share(
                        activity,
                        content,
                        new SocialListener<Bundle>() {
                            @Override
                            public void onCancel() {
                                LogHelper.w(TAG, "requestFBShare onCancel");
                                // A cancelled share is reported as -1 and never reaches the reward
                                // request.
                                callback.onFinished(-1, "cancel");
                            }

                            @Override
                            public void onError(int code, String msg, Map<String, Object> extra) {
                                LogHelper.w(TAG, "requestFBShare onError code = " + code + " msg = " + msg);
                                callback.onFinished(code, msg);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                LogHelper.w(TAG, "requestFBShare onFailed code = " + code + " msg = " + msg);
                                callback.onFinished(code, msg);
                            }

                            @Override
                            public void onSuccess(Bundle bundle) {
                                // postId comes from the share result. The reward request adds it
                                // only when it is non-empty.
                                String postId = bundle.getString("postId");
                                requestShareReward(activity, postId, requestBundle, callback);
                            }
                        });
    }

    private void requestShareReward(final Activity activity, String postId, Bundle requestBundle, final ShareCallback callback) {
        String requestShareRewardUrl = appHost + "ingame/get_share_reward";

        RequestEntity entity = RequestEntity.obtain(requestBundle);
        // The signature is computed before postId is added, so the entity it sees holds only the
        // bundle parameters and the timestamp.
        long timestamp = System.currentTimeMillis() / 1000L + requestBundle.getLong("difference");
        entity.put("timestamp", String.valueOf(timestamp));
        entity.put("sign", getSignature(entity, secretKey));
        if (!StringVerifyUtil.isEmpty(postId)) {
            entity.put("postId", postId);
        }

        DoRequestUtil.getInstance().doPostRequest(activity, requestShareRewardUrl, entity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                callback.onFinished(0, error);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                String msg = paramObject.optString("msg");
                int result = paramObject.optInt("result");

                // Only result 1 counts as success. Any other value, including a missing field (for
                // which optInt returns 0), is reported as 0 with the server's msg.
                if (result == 1) {
                    callback.onFinished(1, msg);
                } else {
                    callback.onFinished(0, msg);
                }
            }
        });
    }

    /**
     * Carries everything the upload needs onto the executor thread. It holds the owning
     * FacebookShare explicitly so the callback can hand the response back to it.
     */
    class ImageUploadTask implements Runnable {
        final FacebookShare share;
        final Activity activity;
        final Uri imgUri;
        final String url;
        final RequestEntity requestEntity;
        final Bundle requestBundle;
        final ShareCallback callback;

        ImageUploadTask(final FacebookShare share, final Activity activity, final Uri imgUri, final String url, final RequestEntity requestEntity, final Bundle requestBundle, final ShareCallback callback) {
            this.share = share;
            this.activity = activity;
            this.imgUri = imgUri;
            this.url = url;
            this.requestEntity = requestEntity;
            this.requestBundle = requestBundle;

            this.callback = callback;
        }

        @Override
        public void run() {

            // The image is first saved from its Uri to a file path, and the upload happens only
            // when a non-empty path comes back.
            String realImgPath = FileUtil.saveFileForImgUri(activity, imgUri);
            if (!TextUtils.isEmpty(realImgPath)) {
                // The file at that path is compressed before it is sent under the form field
                // "pic".
                BitmapUtil.imageCompress(realImgPath);
                DoRequestUtil.getInstance().uploadFile(activity, url, "pic", realImgPath, requestEntity, true, new ImageUploadCallback(this));
            } else {
                callback.onFinished(0, "save image failed");
            }
        }

        /**
         * The upload goes to the same get_share_content endpoint as the plain request, so its
         * response is handled by the same handleShareContentResponse.
         */
        class ImageUploadCallback implements NetCallback<JSONObject> {
            final ImageUploadTask task;

            ImageUploadCallback(final ImageUploadTask task) {
                this.task = task;
            }

            @Override
            public void callbackError(String error) {
                task.callback.onFinished(0, error);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                task.share.handleShareContentResponse(task.activity, paramObject, task.requestBundle, task.callback);
            }
        }
    }
}
