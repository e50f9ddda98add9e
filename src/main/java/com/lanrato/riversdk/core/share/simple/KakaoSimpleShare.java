/*
 * Shares links and photos to Kakao through a SocialAction bound to the KAKAO platform. Links go
 * straight to socialAction.share. Photos take a two-stage path: sharePhoto queues a PhotoShareTask
 * on the SDK executor, which saves, compresses and uploads the image. PhotoUploadListener then
 * calls shareImageContent with the uploaded resource URL, and that call performs the actual share.
 * Every outcome reaches the SDK callback: 1 with a localized success message, -1 on cancel, or the
 * failure code.
 */
package com.lanrato.riversdk.core.share.simple;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.HashMap;
import java.util.Map;

public class KakaoSimpleShare extends BaseSimpleShare {

    public KakaoSimpleShare() {
        socialAction = new SocialAction().setPlatform(PlatformInfo.Platform.KAKAO);
        // PlatformInfo.setKakao() runs on every construction, after the action is bound.
        PlatformInfo.setKakao();
    }

    @Override
    public void shareLink(Activity activity, String title, String linkUrl, final SDKCallback sdkCallback) {
        ShareContent shareContent = new ShareContent();
        // Both the title and the link go into the request, unlike the Facebook link share, which
        // sends only the URL.
        shareContent.title = title;
        shareContent.contentUrl = linkUrl;

        final Context appContext = activity.getApplicationContext();
        socialAction.share(activity, shareContent, new SocialListener<Bundle>() {

            @Override
            public void onError(int errorCode, String msg, Map<String, Object> extras) {
                onFailure(errorCode, msg);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                handleFailedCallback(errorCode, msg, sdkCallback);
            }

            @Override
            public void onCancel() {
                handleCancelCallback(appContext, sdkCallback);
            }

            @Override
            public void onSuccess(Bundle extras) {
                Map<String, String> result = new HashMap<>();
                // Success carries the localized r1_social_share_success message and, unlike the
                // Facebook path, no post id.
                String shareSuccess = ResourceUtils.getString(appContext, "r1_social_share_success");
                result.put("msg", shareSuccess);
                sdkCallback.onResult(1, result);
            }
        });
    }

    @Override
    public void sharePhoto(final Activity activity, final String title, final Uri imgUri, final SDKCallback sdkCallback) {
        final Context appContext = activity.getApplicationContext();
        // The file work and upload are handed to the SDK executor instead of running here. The
        // callback comes later, through PhotoUploadListener and shareImageContent.
        SDKExecutorService.getInstance().execute(
                new PhotoShareTask(this, activity, imgUri, sdkCallback, appContext, title)
        );
    }

    /**
     * 分享已上传的图片
     *
     * @param activity    上下文调用Activity
     * @param title       分享描述文字
     * @param imgUri      已上传图片的地址
     * @param sdkCallback
     */
    final void shareImageContent(Activity activity, String title, String imgUri, final SDKCallback sdkCallback) {
        // Second stage of sharePhoto, called from PhotoUploadListener once the upload succeeds. It
        // is package-private so that listener can reach it, and imgUri here is the uploaded
        // resource URL rather than a local Uri.
        final Context appContext = activity.getApplicationContext();

        // Only the title and the uploaded image URL are filled in, and the other two constructor
        // arguments are empty strings.
        ShareContent shareContent = new ShareContent(title, "", imgUri, "");

        socialAction.share(activity, shareContent, new SocialListener<Bundle>() {

            @Override
            public void onError(int errorCode, String msg, Map<String, Object> extras) {
                onFailure(errorCode, msg);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                handleFailedCallback(errorCode, msg, sdkCallback);
            }

            @Override
            public void onCancel() {
                handleCancelCallback(appContext, sdkCallback);
            }

            @Override
            public void onSuccess(Bundle extras) {
                Map<String, String> result = new HashMap<>();
                // Success reports code 1 with the same localized message as shareLink.
                String shareSuccess = ResourceUtils.getString(appContext, "r1_social_share_success");
                result.put("msg", shareSuccess);
                sdkCallback.onResult(1, result);
            }
        });
    }
}
