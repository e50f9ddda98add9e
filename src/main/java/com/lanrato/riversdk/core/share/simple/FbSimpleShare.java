/*
 * Shares links and photos to Facebook through a SocialAction bound to the FACEBOOK platform. Both
 * methods send their request to socialAction.share and turn the listener events into SDK callback
 * results. Errors and failures go to handleFailedCallback and cancel goes to handleCancelCallback.
 * Success yields code 1 with the postId from the platform bundle and the literal message success.
 */
package com.lanrato.riversdk.core.share.simple;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.HashMap;
import java.util.Map;

public class FbSimpleShare extends BaseSimpleShare {

    public FbSimpleShare() {
        // MessengerSimpleShare binds its action to this same platform, so the two classes are told
        // apart only by the request they send.
        socialAction = new SocialAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
    }

    /**
     * Exposes the bound action so other code can reach the same instance that receives forwarded
     * activity results.
     */
    public SocialAction getSocialAction() {
        return socialAction;
    }

    @Override
    public void shareLink(final Activity activity, final String title, String linkUrl, final SDKCallback sdkCallback) {
        // The cancel handler resolves its localized string from this application context.
        final Context appContext = activity.getApplicationContext();

        ShareContent shareContent = new ShareContent();
        shareContent.contentUrl = linkUrl;
        // arg1 = 1 here and 2 in MessengerSimpleShare is the only field that differs between the
        // two link requests on the FACEBOOK action.
        shareContent.arg1 = 1;

        socialAction.share(activity, shareContent, new SocialListener<Bundle>() {

            @Override
            public void onError(int errorCode, String msg, Map<String, Object> extras) {
                // onError drops the extras map and reports exactly like a plain failure.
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
                // Bundle.getString returns null when postId is absent, so the result map can hold
                // a null postId.
                String postId = extras.getString("postId");
                result.put("postId", postId);
                result.put("msg", "success");
                sdkCallback.onResult(1, result);
            }
        });
    }

    @Override
    public void sharePhoto(final Activity activity, String title, Uri imgUri, final SDKCallback sdkCallback) {
        final Context appContext = activity.getApplicationContext();
        // The image Uri goes to the platform action directly, with no upload step like the one
        // KakaoSimpleShare uses.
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
                // As in shareLink, a missing postId key leaves null in the map.
                String postId = extras.getString("postId");
                result.put("postId", postId);
                result.put("msg", "success");
                sdkCallback.onResult(1, result);
            }
        });
    }
}
