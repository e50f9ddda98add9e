/*
 * Shares links and photos to LINE through a SocialAction bound to the LINE platform. Both methods
 * send their request to socialAction.share and map the listener events onto the SDK callback.
 * Failures and errors pass the platform code through, cancel reports -1, and success reports 1
 * with the localized r1_social_share_success message. Unlike KakaoSimpleShare, photos are shared
 * straight from the local Uri with no upload step.
 */
package com.lanrato.riversdk.core.share.simple;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.HashMap;
import java.util.Map;

public class LineSimpleShare extends BaseSimpleShare {

    public LineSimpleShare() {
        socialAction = new SocialAction().setPlatform(PlatformInfo.Platform.LINE);
        // PlatformInfo.setLine() runs on every construction, after the action is bound.
        PlatformInfo.setLine();
    }

    @Override
    public void shareLink(Activity activity, String title, String linkUrl, final SDKCallback sdkCallback) {
        final Context appContext = activity.getApplicationContext();

        ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        // Title and link both go into the request, as in the Kakao link share.
        shareContent.contentUrl = linkUrl;

        socialAction.share(activity, shareContent, new SocialListener<Bundle>() {

            @Override
            public void onError(int errorCode, String msg, Map<String, Object> extras) {
                // Extras from onError are dropped, and the event is reported as a plain failure.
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
                // No post id is returned on LINE success, only the localized message.
                String shareSuccess = ResourceUtils.getString(appContext, "r1_social_share_success");
                result.put("msg", shareSuccess);
                sdkCallback.onResult(1, result);
            }
        });
    }

    @Override
    public void sharePhoto(Activity activity, String title, Uri imgUri, final SDKCallback sdkCallback) {
        final Context appContext = activity.getApplicationContext();

        // The local image Uri is handed to the platform action as is.
        socialAction.share(activity, imgUri, new SocialListener<Bundle>() {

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
                String shareSuccess = ResourceUtils.getString(appContext, "r1_social_share_success");
                result.put("msg", shareSuccess);
                sdkCallback.onResult(1, result);
            }
        });
    }
}
